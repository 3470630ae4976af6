/*
 * Single-input callback with one output that throws only unchecked exceptions.
 */
package com.calvatro.util.lambda;

public interface FuncIO<I, O> extends FuncIOE<I, O, RuntimeException>{

}
