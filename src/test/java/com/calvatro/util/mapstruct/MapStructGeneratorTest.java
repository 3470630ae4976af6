/*
 * Checks MapStructGenerator, which picks a registered MapStruct mapper by a key made of the source
 * class name followed by the target class name. It uses that mapper for map, for copying into an
 * existing object, and for mapList. A single A-then-B registration serves both directions. A and B
 * differ only in the type of on (Boolean against Integer), which TypeConversionStrategy converts.
 * Unregistered pairs, a null source and an empty list all yield null.
 */
package com.calvatro.util.mapstruct;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

class MapStructGeneratorTest {

    public static class A {
        private String name;
        private Boolean on;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Boolean getOn() { return on; }
        public void setOn(Boolean on) { this.on = on; }
    }

    public static class B {
        private String name;
        private Integer on;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getOn() { return on; }
        public void setOn(Integer on) { this.on = on; }
    }

    public static class AX extends A {
    }

    /**
     * Test values show the conversion rules: true gives 1, false gives 0, 1 gives true, 2 gives
     * false, and null stays null.
     */
    @Mapper(uses = TypeConversionStrategy.class)
    public interface AbMapper extends BaseMapStruct<A, B> {
    }

    /**
     * Registered only in the test below, to show that a mapper keyed on AX does not serve A.
     */
    @Mapper(uses = TypeConversionStrategy.class)
    public interface AxbMapper extends BaseMapStruct<AX, B> {
    }

    /**
     * The key is the plain concatenation of the two fully qualified names.
     */
    private final MapStructGenerator gen = new MapStructGenerator(
            Map.of(A.class.getName() + B.class.getName(), Mappers.getMapper(AbMapper.class)));

    private static A a(String name, Boolean on) {
        A a = new A();
        a.setName(name);
        a.setOn(on);
        return a;
    }

    private static B b(String name, Integer on) {
        B b = new B();
        b.setName(name);
        b.setOn(on);
        return b;
    }

    @Test
    void mapsCopiesAndMapsListsBothWays() {
        B b = gen.map(a("x", true), B.class);
        assertEquals("x", b.getName());
        assertEquals(1, b.getOn());
        A a = gen.map(b("y", 2), A.class);
        assertEquals("y", a.getName());
        // Only 1 maps back to true, so 2 becomes false.
        assertFalse(a.getOn());
        assertTrue(gen.map(b("y", 1), A.class).getOn());
        assertNull(gen.map(b("y", null), A.class).getOn());

        B target = new B();
        // copy fills and returns the given target rather than a new object.
        assertSame(target, gen.copy(a("c", false), target));
        assertEquals(0, target.getOn());
        A back = new A();
        gen.copy(b("d", 1), back);
        assertEquals("d", back.getName());
        assertTrue(back.getOn());

        List<B> bs = gen.mapList(List.of(a("1", true), a("2", false)), B.class);
        assertEquals(List.of(1, 0), bs.stream().map(B::getOn).toList());
        List<A> as = gen.mapList(List.of(b("3", 0)), A.class);
        assertEquals("3", as.get(0).getName());
    }

    @Test
    void sameClassCopyUsesMirrorCopy() {
        A a = new A();
        // Same-class copies work without an A-to-A mapper, but they need a registered key naming
        // the class. The A-B mapper serves both A and B here, while the empty generator returns
        // null.
        assertSame(a, gen.copy(a("m", true), a));
        assertEquals("m", a.getName());
        assertTrue(a.getOn());
        B b = new B();
        assertSame(b, gen.copy(b("n", 5), b));
        assertEquals(5, b.getOn());
        // a mapper for a class whose name only starts with A's is not A's
        MapStructGenerator ax = new MapStructGenerator(Map.of(AX.class.getName() + B.class.getName(), Mappers.getMapper(AxbMapper.class)));
        assertNull(ax.copy(a("m", true), new A()));
    }

    @Test
    void unregisteredPairsAndEmptyInputGiveNull() {
        MapStructGenerator empty = new MapStructGenerator();
        assertNull(empty.map(a("x", true), B.class));
        assertNull(empty.copy(a("x", true), new B()));
        assertNull(empty.copy(a("x", true), new A()));
        assertNull(empty.mapList(List.of(a("x", true)), B.class));
        // Besides unknown pairs, a null source and an empty list also give null, not an empty
        // list.
        assertNull(gen.map(a("x", true), String.class));
        assertNull(gen.map(null, B.class));
        assertNull(gen.mapList(List.of(), B.class));
        // registration adds a mapper after construction, so the empty generator can map from then
        // on.
        empty.registration(A.class.getName() + B.class.getName(), Mappers.getMapper(AbMapper.class));
        assertEquals("r", empty.map(a("r", null), B.class).getName());
    }
}
