/*
 * Turns a flat collection of objects linked by id and parent id into a nested tree, and renders
 * such a tree as indented text, reading and writing the objects' properties through reflected
 * getters and setters. The property names are held on the instance, normally set through
 * TreeBuilder, and toTree needs at least the id, parent id and children names set before it is
 * called. toTree indexes nodes by id, attaches each node to its parent's children collection, then
 * walks the result once to sort each list branch and fill the optional level and leaf properties.
 */
package com.calvatro.util.tree;

import com.calvatro.util.exception.ExceptionUtils;
import com.calvatro.util.reflect.ReflectUtils;
import com.calvatro.util.value.ValueUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tree {
    
    private String idProp;
    
    private String parentIdProp;
    
    /**
     * Property holding each node's children collection; it must have both a getter and a setter,
     * because toTree creates the collection when it is null.
     */
    private String childrenProp;
    
    /**
     * Optional; when null, branches keep their input order.
     */
    private String sortProp;
    
    private String levelProp;
    
    private String leafProp;
    
    /**
     * Optional hook called for each node just before it is attached to its parent.
     */
    private TreeCallback callback;
    
    public String getIdProp() {
        return idProp;
    }
    
    public void setIdProp(String idProp) {
        this.idProp = idProp;
    }
    
    public String getParentIdProp() {
        return parentIdProp;
    }
    
    public void setParentIdProp(String parentIdProp) {
        this.parentIdProp = parentIdProp;
    }
    
    public String getChildrenProp() {
        return childrenProp;
    }
    
    public void setChildrenProp(String childrenProp) {
        this.childrenProp = childrenProp;
    }
    
    public String getSortProp() {
        return sortProp;
    }
    
    public void setSortProp(String sortProp) {
        this.sortProp = sortProp;
    }
    
    public String getLevelProp() {
        return levelProp;
    }
    
    public void setLevelProp(String levelProp) {
        this.levelProp = levelProp;
    }
    
    public String getLeafProp() {
        return leafProp;
    }
    
    public void setLeafProp(String leafProp) {
        this.leafProp = leafProp;
    }
    
    public TreeCallback getCallback() {
        return callback;
    }
    
    public void setCallback(TreeCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Writes one node name per line. Nested nodes get two spaces per level below the first, then
     * "|--", so a root "A" with a child "B" gives "A\n  |--B\n". A null or empty collection gives
     * "".
     */
    public static <T> String getTreeString(Collection<T> tree, String nameProp, String childrenProp) {
        return doGetTreeString(tree, nameProp, childrenProp, 1);
    }
    
    private static <T> String doGetTreeString(Collection<T> tree, 
            String nameProp, String childrenProp, int level) {
        if (tree != null && !tree.isEmpty()) {
            StringBuilder buff = new StringBuilder();
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>)tree.iterator().next().getClass();
            try {
                Method nameMethod = ReflectUtils.getter(clazz, nameProp);
                Method childrenMethod = ReflectUtils.getter(clazz, childrenProp);
                for (T node : tree) {
                    int c = level;
                    // At level 3, c starts at 3 and the loop runs twice, giving four spaces before
                    // "|--".
                    while (c-- > 1) {
                        buff.append("  ");
                    }
                    if (level > 1) {
                        buff.append("|--");
                    }
                    buff.append(nameMethod.invoke(node) + "\n");
                    Collection<T> children = (Collection<T>)childrenMethod.invoke(node);
                    if (children != null && !children.isEmpty()) {
                        buff.append(doGetTreeString(children, nameProp, childrenProp, level + 1));
                    }
                }
            } catch (Exception e) {
                throw ExceptionUtils.wrap2Runtime(e);
            }
            return buff.toString();
        }
        return "";
    }
    
    @SuppressWarnings("unchecked")
    public <T> List<T> toTree(Collection<T> list) {
        // An empty input gives a new empty list; otherwise the getters are looked up on the first
        // element's class and reused for all nodes.
        if (list.isEmpty()) {
            return new ArrayList<T>();
        }
        try {
            Class<T> clazz = (Class<T>)list.iterator().next().getClass();
            Method idGetter = ReflectUtils.getter(clazz, getIdProp());
            Method parentIdGetter = ReflectUtils.getter(clazz, getParentIdProp());
            Method childrenGetter = ReflectUtils.getter(clazz, getChildrenProp());
            Method childrenSetter = ReflectUtils.setter(clazz, getChildrenProp(), childrenGetter.getReturnType());
            Method sortGetter = null;
            if (getSortProp() != null) {
                sortGetter = ReflectUtils.getter(clazz, getSortProp());
            }
            Method levelSetter = null;
            if (getLevelProp() != null) {
                // The level setter's parameter type comes from the declared field; if that lookup
                // throws, the setter is looked up for int instead. The leaf property below falls
                // back to boolean in the same way.
                Class<?> thisType = null;
                try {
                    Field field = ReflectUtils.getDeclaredField(clazz, getLevelProp(), true);
                    thisType = field.getType();
                } catch (Exception e) {
                    
                }
                thisType = ValueUtils.ifNull(thisType, int.class);
                levelSetter = ReflectUtils.setter(clazz, getLevelProp(), thisType);
            }
            Method leafPropSetter = null;
            if (getLeafProp() != null) {
                Class<?> thisType = null;
                try {
                    Field field = ReflectUtils.getDeclaredField(clazz, getLeafProp(), true);
                    thisType = field.getType();
                } catch (Exception e) {
                    
                }
                thisType = ValueUtils.ifNull(thisType, boolean.class); 
                leafPropSetter = ReflectUtils.setter(clazz, getLeafProp(), thisType);
            }
            // Indexes every node by id. With duplicate ids the later node wins, so children whose
            // parent id matches attach only to that node.
            Map<Object, T> map = new HashMap<Object, T>(list.size());
            for (T data : list) {
                Object id = idGetter.invoke(data);
                map.put(id, data);
            }
            List<T> tree = new LinkedList<T>();
            for (T node : list) {
                Object parentId = parentIdGetter.invoke(node);
                // A node whose parent id is null, or names an id not in the input, becomes a root,
                // so a partial list can give several roots, kept in input order until sorting.
                if (parentId == null || !map.containsKey(parentId)) {
                    tree.add(node);
                } else {
                    T parentNode = map.get(parentId);
                    if (getCallback() != null) {
                        getCallback().execute(node, parentNode);
                    }
                    Collection<T> children = (Collection<T>)childrenGetter.invoke(parentNode);
                    // A missing children collection is created to match the getter's declared
                    // type: List gives ArrayList, Set gives LinkedHashSet, and any other type
                    // fails. An existing collection is reused, so running toTree again on the same
                    // objects adds children again.
                    if (children == null) {
                        Class<?> returnType = childrenGetter.getReturnType();
                        if (List.class.isAssignableFrom(childrenGetter.getReturnType())) {
                            children = new ArrayList<T>();
                        } else if (Set.class.isAssignableFrom(childrenGetter.getReturnType())) {
                            children = new LinkedHashSet<T>();
                        } else {
                            throw new RuntimeException("Not supported type : " + returnType);
                        }
                        childrenSetter.invoke(parentNode, children);
                    }
                    children.add(node);
                }
            }
            // Roots are level 1, their children level 2, and so on.
            assignTreeLevelAndSort(tree, 1, childrenGetter, sortGetter, levelSetter, leafPropSetter);
            return tree;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }
    
    @SuppressWarnings("unchecked")
    private <T> void assignTreeLevelAndSort(Collection<T> tree, int level, Method childrenGetter, 
            Method sortGetter, Method levelSetter, Method leafSetter) 
            throws Exception {
        // Only List branches are sorted, so Set children keep their insertion order. The
        // LinkedList of roots qualifies.
        if (sortGetter != null && List.class.isAssignableFrom(tree.getClass())) {
            sortBranch((List<T>)tree, sortGetter);
        }
        for (T node : tree) {
            if (levelSetter != null) {
                levelSetter.invoke(node, level);
            }
            Collection<T> children = (Collection<T>)childrenGetter.invoke(node);
            // A node counts as a leaf when its children collection is null or empty; recursion
            // goes only into non-empty branches.
            if (children == null || children.isEmpty()) {
                if (leafSetter != null) {
                    leafSetter.invoke(node, true);
                }
            } else {
                if (leafSetter != null) {
                    leafSetter.invoke(node, false);
                }
                assignTreeLevelAndSort(children, level + 1, childrenGetter, sortGetter, levelSetter, leafSetter);
            }
        }
    }
    
    private <T> void sortBranch(List<T> tree, final Method sortGetter) {
        // Collections.sort is stable, so nodes with equal sort values keep their relative order.
        Collections.sort(tree, new Comparator<T>() {
            @SuppressWarnings("unchecked")
            public int compare(T n1, T n2) {
                try {
                    Object sortObj1 = sortGetter.invoke(n1);
                    Object sortObj2 = sortGetter.invoke(n2);
                    // Null sort values come first: the keys (null, 2, 1) sort to null, 1, 2.
                    // Non-null values must be mutually Comparable.
                    if (sortObj1 == sortObj2) {
                        return 0;
                    } else if (sortObj1 == null) {
                        return -1;
                    } else if (sortObj2 == null) {
                        return 1;
                    }
                    Comparable cpr1 = (Comparable)sortObj1;
                    Comparable cpr2 = (Comparable)sortObj2;
                    return cpr1.compareTo(cpr2);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    
}
