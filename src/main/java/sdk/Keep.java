package sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks code that is part of the library's surface and must keep its name.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR,
        ElementType.PARAMETER})
public @interface Keep {
}
