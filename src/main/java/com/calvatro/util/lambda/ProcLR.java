/*
 * Adapts a void process callback to FuncLRO, returning null from the final call. Used with join,
 * this gives a list of nulls.
 */
package com.calvatro.util.lambda;

public abstract class ProcLR<L, R> implements FuncLRO<L, R, Void>{

    @Override
    public final Void call(L left, R right) throws RuntimeException {
        process(left, right);
        return null;
    }

    public abstract void process (L left, R right) throws RuntimeException;

}
