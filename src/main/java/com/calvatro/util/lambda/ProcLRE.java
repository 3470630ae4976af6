/*
 * Adapts a void process callback that throws E to FuncLROE, returning null. Here call is not
 * final.
 */
package com.calvatro.util.lambda;

public abstract class ProcLRE<L, R, E extends Exception> implements FuncLROE<L, R, Void, E>{
    @Override
    public Void call(L left, R right) throws E {
        process(left, right);
        return null;
    }

    public abstract void process(L left, R right) throws E;
}
