/*
 * Single-input callback that produces a Map.Entry and may throw exception type E.
 */
package com.calvatro.util.lambda;

import java.util.Map;

public interface FuncIKVE<I, K, V, E extends Exception> extends FuncIOE<I, Map.Entry<K, V>, E>{

}
