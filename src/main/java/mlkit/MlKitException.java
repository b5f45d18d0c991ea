package mlkit;

import annotation.NonNull;
import annotation.MaybeNull;

import com.google.android.gms.common.internal.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import sdk.Keep;

/**
 * Checked exception that pairs a non-empty message with an integer error code from the ERROR_CODE
 * constants.
 */
public class MlKitException extends Exception {
    /**
     * Error Code 1
     */
    public static final int ERROR_CODE_1 = 1;
    /**
     * Error Code 2
     */
    public static final int ERROR_CODE_2 = 2;
    /**
     * Error Code 3
     */
    public static final int ERROR_CODE_3 = 3;
    /**
     * Error Code 4
     */
    public static final int ERROR_CODE_4 = 4;
    /**
     * Error Code 5
     */
    public static final int ERROR_CODE_5 = 5;
    /**
     * Error Code 6
     */
    public static final int ERROR_CODE_6 = 6;
    /**
     * Error Code 7
     */
    public static final int ERROR_CODE_7 = 7;
    /**
     * Error Code 8
     */
    public static final int ERROR_CODE_8 = 8;
    /**
     * Error Code 9
     */
    public static final int ERROR_CODE_9 = 9;
    /**
     * Error Code 10
     */
    public static final int ERROR_CODE_10 = 10;
    /**
     * Error Code 11
     */
    public static final int ERROR_CODE_11 = 11;
    /**
     * Error Code 12
     */
    public static final int ERROR_CODE_12 = 12;
    /**
     * Error Code 13
     */
    public static final int ERROR_CODE_13 = 13;
    /**
     * Error Code 14
     */
    public static final int ERROR_CODE_14 = 14;
    /**
     * Error Code 15
     */
    public static final int ERROR_CODE_15 = 15;
    /**
     * Error Code 16
     */
    public static final int ERROR_CODE_16 = 16;
    /**
     * Error Code 17
     */
    public static final int ERROR_CODE_17 = 17;
    /**
     * Error Code 100
     */
    public static final int ERROR_CODE_100 = 100;
    /**
     * Error Code 101
     */
    public static final int ERROR_CODE_101 = 101;
    /**
     * Error Code 102
     */
    public static final int ERROR_CODE_102 = 102;
    /**
     * Error Code 200
     */
    @Keep
    public static final int ERROR_CODE_200 = 200;
    /**
     * Error Code 201
     */
    @Keep
    public static final int ERROR_CODE_201 = 201;
    /**
     * Error Code 202
     */
    @Keep
    public static final int ERROR_CODE_202 = 202;
    /**
     * Error Code 203
     */
    @Keep
    public static final int ERROR_CODE_203 = 203;
    /**
     * Error Code 204
     */
    @Keep
    public static final int ERROR_CODE_204 = 204;
    /**
     * Error Code 205
     */
    @Keep
    public static final int ERROR_CODE_205 = 205;
    /**
     * Error Code 206
     */
    @Keep
    public static final int ERROR_CODE_206 = 206;
    /**
     * Error Code 207
     */
    @Keep
    public static final int ERROR_CODE_207 = 207;

    @ErrorCode
    private final int errorCode;

    /**
     * Creates a mlkit exception with the given message and error code.
     */
    @Keep
    public MlKitException(@NonNull String message, @ErrorCode int errorCode) {
        // The check runs inside the super call because nothing may come before it, so a null or
        // empty message throws before the field is set.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));

        this.errorCode = errorCode;
    }

    /**
     * Creates a mlkit exception with the given message, error code and cause.
     */
    @Keep
    public MlKitException(@NonNull String message, @ErrorCode int errorCode,
                          @MaybeNull Throwable cause) {
        // Same message check as the two-argument constructor. The cause may be null, and getCause
        // then returns null.
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);

        this.errorCode = errorCode;
    }

    /**
     * Returns the error code associated with this exception.
     */
    @ErrorCode
    public int getErrorCode() {
        // Returns exactly the value given to the constructor, unvalidated.
        return errorCode;
    }

    /**
     * The set of error codes for a mlkit exception.
     * <ul>
     * <li>{@link #ERROR_CODE_1}
     * <li>{@link #ERROR_CODE_2}
     * <li>{@link #ERROR_CODE_3}
     * <li>{@link #ERROR_CODE_4}
     * <li>{@link #ERROR_CODE_5}
     * <li>{@link #ERROR_CODE_6}
     * <li>{@link #ERROR_CODE_7}
     * <li>{@link #ERROR_CODE_8}
     * <li>{@link #ERROR_CODE_9}
     * <li>{@link #ERROR_CODE_10}
     * <li>{@link #ERROR_CODE_11}
     * <li>{@link #ERROR_CODE_12}
     * <li>{@link #ERROR_CODE_13}
     * <li>{@link #ERROR_CODE_14}
     * <li>{@link #ERROR_CODE_15}
     * <li>{@link #ERROR_CODE_16}
     * <li>{@link #ERROR_CODE_17}
     * <li>{@link #ERROR_CODE_100}
     * <li>{@link #ERROR_CODE_101}
     * <li>{@link #ERROR_CODE_102}
     * <li>{@link #ERROR_CODE_200}
     * <li>{@link #ERROR_CODE_201}
     * <li>{@link #ERROR_CODE_202}
     * <li>{@link #ERROR_CODE_203}
     * <li>{@link #ERROR_CODE_204}
     * <li>{@link #ERROR_CODE_205}
     * <li>{@link #ERROR_CODE_206}
     * <li>{@link #ERROR_CODE_207}
     * </ul>
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ErrorCode {
    }
}
