/*
 * Declares a generic yes-or-no test on a non-null value of type T.
 */
package support;

import annotation.NonNull;
import sdk.Keep;

@Keep
public interface Predicate<T> {
    @Keep
    boolean test(@NonNull T p);
}
