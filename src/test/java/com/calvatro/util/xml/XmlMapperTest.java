/*
 * Checks that XmlMapper turns a small bean graph (a User holding a String, an Integer, a nested
 * Addr and a List of Item) into an XML string, comparing each result with an exact expected
 * string. Every test builds a new mapper, chains setters that return the mapper, then calls
 * bean2Xml. Tests vary the input by assigning User's private fields directly.
 */
package com.calvatro.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.core.annotation.Order;

class XmlMapperTest {

    /**
     * Defaults are name "Tom", age 3, one Addr and Items with ids 1 and 2; the fields are not
     * final so tests can reassign them.
     */
    public static class User {
        private String name = "Tom";
        private Integer age = 3;
        private Addr addr = new Addr();
        private List<Item> items = List.of(new Item(1), new Item(2));
        public String getName() { return name; }
        /**
         * Every expected output puts age ahead of name, which is the order the mapper must produce
         * with this annotation on getAge.
         */
        @Order(1)
        public Integer getAge() { return age; }
        public Addr getAddr() { return addr; }
        public List<Item> getItems() { return items; }
    }

    public static class Addr {
        public String getCity() { return "Rome"; }
    }

    public static class Item {
        private final Integer id;
        Item(Integer id) { this.id = id; }
        public Integer getId() { return id; }
    }

    @Test
    void writesBeanWithNestedBeanAndCollection() {
        // The list becomes a wrapper tag named after the property, and each element is written
        // under its class's simple name.
        assertEquals("<User><age>3</age><name>Tom</name><addr><city>Rome</city></addr>"
                + "<items><Item><id>1</id></Item><Item><id>2</id></Item></items></User>",
                new XmlMapper().bean2Xml(new User()));
    }

    @Test
    void appliesSettings() {
        User u = new User();
        // A null value still produces an empty element pair, as the expected <Age></Age> shows.
        u.age = null;
        XmlMapper m = new XmlMapper().setWriteXmlHead(true).setWrapStringWithCdata(true)
                .alias(User.class, "Person").ignoreProperties(User.class, "items").ignoreProperties(User.class, "addr")
                .setCapitalizeField(true);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Person><Age></Age><Name><![CDATA[Tom]]></Name></Person>", m.bean2Xml(u));
        // ignored tags drop the wrapper but keep the value
        m = new XmlMapper().ignoreFieldTags(User.class, "name", "items").ignoreProperties(User.class, "age", "addr");
        u.items = List.of(new Item(7));
        // Ignoring the name tag leaves the bare text Tom, and ignoring the items tag leaves the
        // Item elements with no wrapper.
        assertEquals("<User>Tom<Item><id>7</id></Item></User>", m.bean2Xml(u));
    }

    @Test
    void whitelistBeatsBlacklistBeatsFlag() {
        XmlMapper m = new XmlMapper().ignoreProperties(User.class, "addr", "items")
                .setUncapitalizeClass(true).add2UncapitalizeClassBlackList(User.class)
                .setCapitalizeField(true).add2CapitalizeFieldBlackList(User.class, "name");
        // The class blacklist keeps User capitalized despite the uncapitalize flag, and the field
        // blacklist keeps name lowercase while Age is capitalized.
        assertEquals("<User><Age>3</Age><name>Tom</name></User>", m.bean2Xml(new User()));
        m.add2UncapitalizeClassWhiteList(User.class).add2CapitalizeFieldWhiteList(User.class, "name")
                .setCapitalizeField(false).alias(User.class, "Person");
        // Whitelist entries win over the blacklists and the flag: the alias Person is written as
        // person, and name is written as Name even with capitalizing off.
        assertEquals("<person><age>3</age><Name>Tom</Name></person>", m.bean2Xml(new User()));
        // field lists are per class
        m = new XmlMapper().add2CapitalizeFieldWhiteList(User.class, "city").ignoreProperties(User.class, "age", "name", "items");
        // A whitelist entry for "city" under User leaves Addr's city lowercase.
        assertEquals("<User><addr><city>Rome</city></addr></User>", m.bean2Xml(new User()));
    }

    @Test
    void leavesOutNullElements() {
        User u = new User();
        // Arrays.asList is used because List.of rejects null elements.
        u.items = Arrays.asList(new Item(1), null);
        assertEquals("<User><items><Item><id>1</id></Item></items></User>",
                new XmlMapper().ignoreProperties(User.class, "age", "name", "addr").bean2Xml(u));
    }

    @Test
    void prettyFormatIndentsEachLevel() {
        User u = new User();
        u.items = List.of(new Item(1));
        // Pretty output starts with CRLF and indents two spaces per nesting level.
        assertEquals("\r\n<User>\r\n  <age>3</age>\r\n  <name>Tom</name>"
                + "\r\n  <addr>\r\n    <city>Rome</city>\r\n  </addr>"
                + "\r\n  <items>\r\n    <Item>\r\n      <id>1</id>\r\n    </Item>\r\n  </items>\r\n</User>",
                new XmlMapper().setPrettyFormat().bean2Xml(u));
    }
}
