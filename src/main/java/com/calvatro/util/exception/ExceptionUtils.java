package com.calvatro.util.exception;

import java.lang.reflect.InvocationTargetException;

public abstract class ExceptionUtils {

    /**
     * A RuntimeException is returned as it is, an InvocationTargetException is unwrapped to its
     * cause, and anything else is wrapped with the cause kept.
     */
    public static RuntimeException wrap2Runtime(Throwable e) {
        if (e instanceof InvocationTargetException && e.getCause() != null) {
            return wrap2Runtime(e.getCause());
        }
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
}
