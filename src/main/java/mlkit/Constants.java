/*
 * Declares a final class with no members and a private constructor.
 */
package mlkit;

public final class Constants {

    private Constants() {
    }
}
