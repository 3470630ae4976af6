/*
 * Two-argument callback that produces a Map.Entry and may throw exception type E.
 */
package com.calvatro.util.lambda;

import java.util.Map;

public interface FuncLRKVE<L, R, K, V, E extends Exception> extends FuncLROE<L, R, Map.Entry<K, V>, E>{
}
