/*
 * Two-argument callback that returns an entry and throws only unchecked exceptions.
 */
package com.calvatro.util.lambda;

public interface FuncLRKV<L, R, K, V> extends FuncLRKVE<L, R, K, V, RuntimeException>{

}
