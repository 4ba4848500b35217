package com.evberen.ott.utils;

public class Preconditions {
    /**
     * Verifies a boolean expression, throwing an IllegalArgumentException if it is not true.
     *
     * @param expression expression to evaluate
     * @param message    error message to include in thrown IllegalArgumentException
     */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            // String.valueOf turns a null message into "null".
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Throws IllegalArgumentException with no message rather than NullPointerException. Returns
     * the same object so the check can be used inline.
     */
    public static Object checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        return object;
    }

}
