/*
 * Checks StringPlaceHolderUtils, which finds placeholder names between a prefix and a suffix (by
 * default "${" and "}") and replaces them from a map. It covers unclosed markers, empty names,
 * null and missing values, repeated removal, and custom delimiters.
 */
package com.calvatro.util.string;

import static com.calvatro.util.string.StringPlaceHolderUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StringPlaceHolderUtilsTest {

    @Test
    void findsAndReplacesPlaceholders() {
        String s = "Hi ${name}, ${n} new, ${name}!";
        assertEquals(Set.of("name", "n"), getPlaceHolders(s));
        assertEquals("Hi Ann, 3 new, Ann!", replace(s, Map.of("name", "Ann", "n", 3)));
    }

    @Test
    void edgeCases() {
        // A suffix before any prefix, or a prefix with no suffix after it, yields no name.
        assertEquals(Set.of(), getPlaceHolders("x} ${x"));
        // A name runs from the prefix to the next suffix and may contain spaces; the unclosed
        // "${x" is ignored.
        assertEquals(Set.of("open and "), getPlaceHolders("a ${open and } ${x"));
        assertEquals(Set.of("", "a"), getPlaceHolders("${}${a}"));
        Map<String, Object> m = new HashMap<>();
        m.put("a", null);
        m.put("b", "x");
        // A null value becomes an empty string, while an unknown name is left as written.
        assertEquals("[][${c}][x]", replace("[${a}][${c}][${b}]", m));
        // Removal repeats until no match remains: "aabb" becomes "ab", then empty. A single pass
        // would leave "ab".
        assertEquals("", replaceAll("aabb", "ab", ""));
        // Inserted values are not scanned again, so "x${a}" stays as is.
        assertEquals("x${a}", replace("${a}", Map.of("a", "x${a}")));
    }

    @Test
    void customDelimiters() {
        assertEquals(Set.of("a", "b"), getPlaceHolders("#{a}-#{b}", "#{", "}"));
        assertEquals("1-#{b}", replace("#{a}-#{b}", Map.of("a", 1), "#{", "}"));
        assertEquals("${a}=1", replace("${a}=<<a>>", Map.of("a", 1), "<<", ">>"));
        // the suffix must be searched for after the whole prefix
        assertEquals(Set.of("a"), getPlaceHolders("%%a%", "%%", "%"));
    }
}
