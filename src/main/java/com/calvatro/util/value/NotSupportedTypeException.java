/*
 * Unchecked exception type for an unsupported value type, offering the four usual RuntimeException
 * constructors.
 */
package com.calvatro.util.value;

public class NotSupportedTypeException extends RuntimeException {
    public NotSupportedTypeException() {}

    public NotSupportedTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportedTypeException(String message) {
        super(message);
    }

    public NotSupportedTypeException(Throwable cause) {
        super(cause);
    }
}
