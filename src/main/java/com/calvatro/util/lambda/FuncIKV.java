/*
 * Single-input callback that returns an entry and throws only unchecked exceptions.
 */
package com.calvatro.util.lambda;

public interface FuncIKV<I, K, V> extends FuncIKVE<I, K, V, RuntimeException>{

}
