/*
 * Base one-argument callback. Function's helpers rethrow its declared exception type E unchanged.
 */
package com.calvatro.util.lambda;

public interface FuncIOE<I, O, E extends Exception> {
    O call(I input) throws E;
}
