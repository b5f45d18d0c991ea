package support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class that is kept out of the library's public documentation.
 */
@Target(ElementType.TYPE)
public @interface Hidden {
}
