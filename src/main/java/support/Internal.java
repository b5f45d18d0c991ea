/*
 * Declares Internal, an annotation with no members; with no @Retention it is kept in class files
 * only.
 */
package support;

import sdk.Keep;

@Keep
public @interface Internal {
}
