/*
 * Read-only positional access to a fixed number of values.
 */
package com.calvatro.util.warp;

public interface Tuple {
    
    int size();
    
    Object get(int index);
    
}
