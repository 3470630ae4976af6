/*
 * Fluent setup for a Tree: each call sets one property name or the callback on a single Tree
 * instance and returns the builder, so calls can be chained before build.
 */
package com.calvatro.util.tree;

public class TreeBuilder {
    
    private Tree tree = new Tree();
    
    public TreeBuilder id(String idProp) {
        tree.setIdProp(idProp);
        return this;
    }
    
    public TreeBuilder parentId(String parentIdProp) {
        tree.setParentIdProp(parentIdProp);
        return this;
    }
    
    public TreeBuilder children(String childrenProp) {
        tree.setChildrenProp(childrenProp);
        return this;
    }
    
    public TreeBuilder sort(String sortProp) {
        tree.setSortProp(sortProp);
        return this;
    }
    
    public TreeBuilder level(String levelProp) {
        tree.setLevelProp(levelProp);
        return this;
    }
    
    public TreeBuilder leaf(String leafProp) {
        tree.setLeafProp(leafProp);
        return this;
    }
    
    public TreeBuilder callback(TreeCallback callback) {
        tree.setCallback(callback);
        return this;
    }
    
    /**
     * Returns the same instance on every call, so later builder calls also change any Tree already
     * returned.
     */
    public Tree build() {
        return tree;
    }
    
}
