/*
 * Exercises BeanUtils on small beans: P has one annotated and one plain property, C extends P with
 * nested, collection and array properties, and Q holds two of those names with other types. Tests
 * cover map conversion under include and exclude filters, copies between like and unlike classes,
 * skipping parent fields, deep cloning, field listing and generating an interface implementation
 * at run time. The expected values pin down field order, which copy paths convert types, and when
 * a null source value is left unset.
 */
package com.calvatro.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BeanUtilsTest {

    /**
     * Runtime retention is what lets the annotation filters find Mark through reflection; with the
     * default class retention they would see no annotated fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Mark {}

    public interface Greeter { String greet(String who); }

    public static class P {
        @Mark private String a;
        private Integer b;
        public String getA() { return a; }
        public void setA(String a) { this.a = a; }
        public Integer getB() { return b; }
        public void setB(Integer b) { this.b = b; }
    }

    /**
     * Extending P makes a and b parent fields, which getFields lists after C's own and the
     * IgnoreParents copies skip.
     */
    public static class C extends P {
        private String c;
        private P p;
        private List<P> list;
        private Map<String, P> map;
        private int[] arr;
        public String getC() { return c; }
        public void setC(String c) { this.c = c; }
        public P getP() { return p; }
        public void setP(P p) { this.p = p; }
        public List<P> getList() { return list; }
        public void setList(List<P> list) { this.list = list; }
        public Map<String, P> getMap() { return map; }
        public void setMap(Map<String, P> map) { this.map = map; }
        public int[] getArr() { return arr; }
        public void setArr(int[] arr) { this.arr = arr; }
    }

    /**
     * b is Long where P has Integer, and c is int where C has String, so copying from C into Q
     * fills them only when a copy converts types.
     */
    public static class Q {
        private Long b;
        private int c;
        public Long getB() { return b; }
        public void setB(Long b) { this.b = b; }
        public int getC() { return c; }
        public void setC(int c) { this.c = c; }
    }

    static P p(String a, Integer b) {
        P p = new P();
        p.setA(a);
        p.setB(b);
        return p;
    }

    static C c(String a, Integer b, String c) {
        C x = new C();
        x.setA(a);
        x.setB(b);
        x.setC(c);
        return x;
    }

    @Test
    void beanToMapAndBack() {
        P src = p("x", 3);
        assertEquals(Map.of("a", "x", "b", 3), BeanUtils.bean2Map(src));
        assertEquals(Map.of("a", "x"), BeanUtils.bean2Map(src, "b"));
        assertEquals(Map.of("b", 3), BeanUtils.bean2MapByIncludeGetters(src, "b"));
        // The key zz matches no property and b is excluded, so map2Bean is expected to set only a
        // and leave b null.
        Map<String, Object> m = new HashMap<>(Map.of("a", "y", "b", 4, "zz", 1));
        P back = BeanUtils.map2Bean(m, P.class, "b");
        assertEquals("y", back.getA());
        assertNull(back.getB());
    }

    @Test
    void beansToMapsByGettersAndAnnotations() {
        List<P> beans = List.of(p("x", 1), p("y", 2));
        assertEquals(List.of(Map.of("a", "x"), Map.of("a", "y")), BeanUtils.beans2MapsByIncludeGetters(beans, "a"));
        assertEquals(List.of(Map.of("b", 1), Map.of("b", 2)), BeanUtils.beans2MapsByExcludeGetters(beans, "a"));
        // Only a carries Mark, so including by annotation keeps a and excluding by it keeps b.
        assertEquals(List.of(Map.of("a", "x"), Map.of("a", "y")), BeanUtils.beans2MapsByIncludedAnnotation(beans, Mark.class));
        assertEquals(List.of(Map.of("b", 1), Map.of("b", 2)), BeanUtils.beans2MapsByExcludedAnnotation(beans, Mark.class));
    }

    @Test
    void copiesProperties() {
        P src = p("x", 3);
        P copy = BeanUtils.copyProperties(src, P.class);
        assertNotSame(src, copy);
        assertEquals(BeanUtils.bean2Map(src), BeanUtils.bean2Map(copy));
        assertNull(BeanUtils.copyProperties(src, P.class, new String[] {"a"}).getA());
        P target = new P();
        // Copying into an existing target with b excluded leaves b null; the next unfiltered copy
        // then fills it.
        BeanUtils.copyProperties(src, target, new String[] {"b"});
        assertEquals(Map.of("a", "x"), BeanUtils.bean2Map(target, "b"));
        assertNull(target.getB());
        BeanUtils.copyProperties(src, target);
        assertEquals(3, target.getB());
        List<P> list = BeanUtils.copyList(List.of(src, p("y", 4)), P.class);
        assertEquals("y", list.get(1).getA());
        assertEquals(3, list.get(0).getB());
    }

    @Test
    void copyConvertsTypesOnlyWhenAutoAndNeverSetsNullIntoPrimitive() {
        C src = c("x", 7, "12");
        // The class-target overload does not convert: Integer 7 cannot fill the Long and the
        // String cannot fill the int, so they stay null and 0.
        Q q = BeanUtils.copyProperties(src, Q.class);
        assertNull(q.getB());
        assertEquals(0, q.getC());
        // Copying into an existing instance converts, turning Integer 7 into 7L and the text 12
        // into int 12.
        BeanUtils.copyProperties(src, q);
        assertEquals(7L, q.getB());
        assertEquals(12, q.getC());
        Q first = BeanUtils.copyList(List.of(src), Q.class).get(0);
        assertEquals(7L, first.getB());
        assertEquals(12, first.getC());
        assertEquals(0, BeanUtils.copyList(List.of(src), Q.class, new String[] {"c"}).get(0).getC());
        // The source has null b and null c: the Long is overwritten with null, but the int keeps
        // 12 rather than receiving a null.
        BeanUtils.copyProperties(c("x", null, null), q);
        assertEquals(12, q.getC());
        assertNull(q.getB());
    }

    @Test
    void ignoreParentsSkipsParentFieldsExceptNamed() {
        C src = c("a", 1, "c");
        C t = new C();
        // Only C's own field c is copied; a and b, declared on P, stay null unless named as
        // trailing arguments.
        BeanUtils.copyPropertiesIgnoreParents(src, t);
        assertNull(t.getA());
        assertNull(t.getB());
        assertEquals("c", t.getC());
        t = BeanUtils.copyPropertiesIgnoreParents(src, C.class, "a");
        assertEquals("a", t.getA());
        assertNull(t.getB());
        assertEquals("c", t.getC());
        t = BeanUtils.copyListIgnoreParents(List.of(src), C.class, "b").get(0);
        assertNull(t.getA());
        assertEquals(1, t.getB());
        assertEquals("c", t.getC());
        assertTrue(BeanUtils.copyListIgnoreParents(List.of(), C.class).isEmpty());
    }

    @Test
    void deepCloneSharesNothingNested() {
        C src = c("a", 1, "c");
        src.setP(p("n", 2));
        src.setList(List.of(p("l", 3)));
        src.setMap(Map.of("k", p("m", 4)));
        src.setArr(new int[] {5, 6});
        // Every nested bean, the list, the map and the int array must come back as new instances
        // holding equal values, while null input yields null.
        C cl = (C) BeanUtils.deepClone(src);
        assertNotSame(src, cl);
        assertEquals("c", cl.getC());
        assertNotSame(src.getP(), cl.getP());
        assertEquals("n", cl.getP().getA());
        assertNotSame(src.getList(), cl.getList());
        assertNotSame(src.getList().get(0), cl.getList().get(0));
        assertEquals(3, cl.getList().get(0).getB());
        assertNotSame(src.getMap(), cl.getMap());
        assertNotSame(src.getMap().get("k"), cl.getMap().get("k"));
        assertEquals("m", cl.getMap().get("k").getA());
        assertNotSame(src.getArr(), cl.getArr());
        assertArrayEquals(new int[] {5, 6}, cl.getArr());
        assertNull(BeanUtils.deepClone(null));
    }

    static List<String> names(Field[] fs) {
        return Arrays.stream(fs).map(Field::getName).toList();
    }

    @Test
    void fieldsAndNonNullFields() {
        // C's own fields come first in declaration order, then P's.
        assertEquals(List.of("c", "p", "list", "map", "arr", "a", "b"), names(BeanUtils.getFields(C.class)));
        assertEquals(List.of("c", "p", "list", "map", "arr"), names(BeanUtils.getFields(C.class, false)));
        // Names in either comma-separated argument are dropped: a, b and c all vanish here, and x
        // and y, which match nothing, are ignored.
        assertEquals(List.of("p", "list", "map", "arr"), names(BeanUtils.getFields(C.class, "a,b", "c")));
        assertEquals(List.of("c", "p", "list", "map", "arr"), names(BeanUtils.getFields(C.class, "x,y", "a,b")));
        C x = c("a", null, "c");
        // Only non-null fields are named, subclass fields first: b and every field of C except c
        // are null.
        assertEquals(List.of("c", "a"), BeanUtils.getNonNullFields(x));
        assertEquals(List.of("a"), BeanUtils.getNonNullFields(x, "c"));
        // With the array a, b and a null second array, only b is returned because a is null.
        assertEquals(List.of("b"), BeanUtils.getNonNullFields(p(null, 1), new String[] {"a", "b"}, (String[]) null));
    }

    @Test
    void isNotDefinedBean() {
        // Primitives, wrappers, String, arrays and Date all count as not defined beans, unlike the
        // user class P.
        for (Class<?> c : List.of(int.class, Integer.class, String.class, int[].class, java.util.Date.class)) {
            assertTrue(BeanUtils.isNotDefinedBean(c), c.getName());
        }
        assertFalse(BeanUtils.isNotDefinedBean(P.class));
    }

    @Test
    void implementsInterfaceAtRunTime() throws Exception {
        // The generated class gets an int field n and the given method source; each greet call
        // increments n on the same instance, giving hi bo1 and then hi bo2.
        Class<?> cls = BeanUtils.implInterfaces("com.calvatro.util.GenGreeter", null, new Class<?>[] {Greeter.class},
                Map.of("n", int.class), new String[] {"public String greet(String w) { n++; return \"hi \" + w + n; }"}, false);
        Greeter g = (Greeter) cls.getDeclaredConstructor().newInstance();
        assertEquals("hi bo1", g.greet("bo"));
        assertEquals("hi bo2", g.greet("bo"));
        // A second call with the same class name and no fields or methods returns the very same
        // Class object.
        assertSame(cls, BeanUtils.implInterfaces("com.calvatro.util.GenGreeter", null, new Class<?>[] {Greeter.class}, null, null, false));
    }
}
