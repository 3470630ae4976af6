/*
 * Checks TreeBuilder, which is configured with the property names for id, parent id and children,
 * and optionally sort, level, leaf and a callback. It builds a Tree whose toTree links a flat list
 * into root nodes with filled children collections. Tree.getTreeString renders such roots as
 * indented text.
 */
package com.calvatro.util.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class TreeTest {

    public static class N {
        private final Integer id, pid, sort;
        private final String name;
        private int level;
        private boolean leaf;
        private List<N> kids;

        N(Integer id, Integer pid, Integer sort, String name) {
            this.id = id;
            this.pid = pid;
            this.sort = sort;
            this.name = name;
        }

        public Integer getId() { return id; }
        public Integer getPid() { return pid; }
        public Integer getSort() { return sort; }
        public String getName() { return name; }
        public void setLevel(int level) { this.level = level; }
        public void setLeaf(boolean leaf) { this.leaf = leaf; }
        public List<N> getKids() { return kids; }
        public void setKids(List<N> kids) { this.kids = kids; }
    }

    /**
     * Node with a primitive id and a Set of children, used to show that the children collection
     * follows the setter's declared type.
     */
    public static class S {
        private final int id;
        private final Integer pid;
        private Set<S> kids;

        S(int id, Integer pid) {
            this.id = id;
            this.pid = pid;
        }

        public int getId() { return id; }
        public Integer getPid() { return pid; }
        public Set<S> getKids() { return kids; }
        public void setKids(Set<S> kids) { this.kids = kids; }
    }

    /**
     * Reports itself as its own parent and declares its children as a plain Collection; toTree
     * must throw for it.
     */
    public static class C {
        public int getId() { return 1; }
        public Integer getPid() { return 1; }
        public Collection<C> getKids() { return null; }
        public void setKids(Collection<C> kids) { }
    }

    /**
     * Names the id, parent-id and children properties read and written on the nodes.
     */
    private static TreeBuilder builder() {
        return new TreeBuilder().id("id").parentId("pid").children("kids");
    }

    @Test
    void buildsSortedTreeWithLevelsLeavesAndCallback() {
        N a = new N(1, null, 2, "a"), b = new N(2, 1, 2, "b"), c = new N(3, 1, 1, "c");
        N d = new N(4, 3, 1, "d"), e = new N(5, null, 1, "e");
        List<String> calls = new ArrayList<>();
        Tree tree = builder().sort("sort").level("level").leaf("leaf").callback(new TreeCallback() {
            public <T> void execute(T node, T parent) {
                calls.add(((N) node).name + "<" + ((N) parent).name);
            }
        }).build();
        List<N> roots = tree.toTree(List.of(a, b, c, d, e));
        // Roots and children are ordered by sort: e (1) before a (2), and c (1) before b (2).
        assertEquals(List.of(e, a), roots);
        assertEquals(List.of(c, b), a.kids);
        assertEquals(List.of(d), c.kids);
        // Callback calls follow input order, b before c, not the sorted order.
        assertEquals(List.of("b<a", "c<a", "d<c"), calls);
        // Roots are level 1, and each step down adds one.
        assertArrayEquals(new int[] {1, 1, 2, 3, 2}, new int[] {e.level, a.level, c.level, d.level, b.level});
        assertTrue(e.leaf && b.leaf && d.leaf);
        assertFalse(a.leaf || c.leaf);
        // Roots print flush left; each deeper level is indented two more spaces and prefixed with
        // "|--".
        assertEquals("e\na\n  |--c\n    |--d\n  |--b\n", Tree.getTreeString(roots, "name", "kids"));
        // equal sort values keep their order
        N p = new N(6, null, 1, "p"), q = new N(7, null, 1, "q");
        assertEquals(List.of(p, q), builder().sort("sort").build().toTree(List.of(p, q)));
    }

    @Test
    void orphanBecomesRootAndSetChildrenKeepOrder() {
        S r = new S(1, null), x = new S(2, 1), o = new S(3, 99), y = new S(4, 1);
        List<S> roots = builder().build().toTree(List.of(r, x, o, y));
        // o's parent id 99 matches no node, so o becomes a root. Without sort, roots keep input
        // order.
        assertEquals(List.of(r, o), roots);
        assertEquals(LinkedHashSet.class, r.kids.getClass());
        assertEquals(List.of(x, y), new ArrayList<>(r.kids));
        // A node without children keeps a null collection rather than an empty one.
        assertNull(o.kids);
        assertTrue(builder().build().toTree(List.of()).isEmpty());
        assertThrows(RuntimeException.class, () -> builder().build().toTree(List.of(new C())));
    }
}
