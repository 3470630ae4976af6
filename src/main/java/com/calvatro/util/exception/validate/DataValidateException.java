package com.calvatro.util.exception.validate;

/**
 * Thrown by a validator when data fails its check.
 */
public class DataValidateException extends Exception {

    public DataValidateException(String message) {
        super(message);
    }

    public DataValidateException(String message, Throwable cause) {
        super(message, cause);
    }
}
