/*
 * Two-argument callback that throws only unchecked exceptions, usable wherever FuncLROE is
 * accepted.
 */
package com.calvatro.util.lambda;

public interface FuncLRO<L,R,O> extends FuncLROE<L, R, O, RuntimeException>{

}
