package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter, field or return value that is never null.
 */
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface NonNull {
}
