/*
 * Declares an empty class, marked Keep and Hidden, that cannot be instantiated.
 */
package support;

import sdk.Keep;

@Keep
@Hidden
public class Util {

    private Util() {
    }
}
