/*
 * Base two-argument callback. Left is the accumulator in reduce and foldLeft, or the left element
 * in join.
 */
package com.calvatro.util.lambda;

public interface FuncLROE<L,R,O, E extends Exception> {

    O call (L left, R right) throws E;
}
