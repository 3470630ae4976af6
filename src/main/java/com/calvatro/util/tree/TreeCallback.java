/*
 * Hook that Tree.toTree calls with each non-root node and its parent before linking them.
 */
package com.calvatro.util.tree;

public interface TreeCallback {
    
    <T> void execute(T node, T parentNode);
    
}
