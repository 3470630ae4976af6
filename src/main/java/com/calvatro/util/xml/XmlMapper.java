/*
 * Serializes an object graph to an XML string by reflection: each object becomes a class-named
 * element, and each of its getters becomes a nested field element. Setters configure the output
 * once and return this for chaining: XML head, CDATA wrapping, line feeds and indent, per-class
 * aliases, ignored properties, tagless fields, and capitalization rules with per-class whitelists
 * and blacklists. bean2Xml starts the recursion: doBean2Xml writes a class element and getElements
 * writes its fields, calling back into doBean2Xml for array and collection elements and into
 * itself for nested beans. All configuration lives in instance maps and flags that every call
 * reads.
 */
package com.calvatro.util.xml;

import com.calvatro.util.BeanUtils;
import com.calvatro.util.exception.ExceptionUtils;
import com.calvatro.util.reflect.ReflectUtils;
import com.calvatro.util.value.ValueUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.annotation.Order;

public class XmlMapper {
    
    /**
     * Only written into the XML head; it does not affect how the string is built.
     */
    private String encoding = "utf-8";
    
    private boolean writeXmlHead;
    
    private boolean wrapStringWithCdata;
    
    private boolean capitalizeField;
    
    private boolean uncapitalizeClass;
    
    private boolean indent;
    
    private boolean lineFeed;
    
    /**
     * Per-class element name that replaces the class's simple name, matched by exact runtime
     * class.
     */
    private Map<Class<?>, String> aliasMap = new HashMap<Class<?>, String>();
    
    /**
     * Per-class property names whose getters are left out entirely.
     */
    private Map<Class<?>, Set<String>> ignoreMap = new HashMap<Class<?>, Set<String>>();
    
    /**
     * Per-class property names whose value is written without its own start and end tags.
     */
    private Map<Class<?>, Set<String>> ignoreTagMap = new HashMap<Class<?>, Set<String>>();
    
    /**
     * Classes always written with a lowercase first letter, whatever the global flag says; this
     * set is checked before the blacklist.
     */
    private Set<Class<?>> uncapitalizeClassWhitelist = new HashSet<Class<?>>();
    
    private Set<Class<?>> uncapitalizeClassBlacklist = new HashSet<Class<?>>();
    
    /**
     * Per-class field names always capitalized; this map is checked before the blacklist.
     */
    private Map<Class<?>, Set<String>> capitalizeFieldWhitelist = new HashMap<Class<?>, Set<String>>();
    
    private Map<Class<?>, Set<String>> capitalizeFieldBlacklist = new HashMap<Class<?>, Set<String>>();
    
    public boolean isWriteXmlHead() {
        return writeXmlHead;
    }
    
    public XmlMapper setWriteXmlHead(boolean writeXmlHead) {
        this.writeXmlHead = writeXmlHead;
        return this;
    }
    
    public boolean isIndent() {
        return indent;
    }
    
    public XmlMapper setIndent(boolean indent) {
        this.indent = indent;
        return this;
    }
    
    public boolean isLineFeed() {
        return lineFeed;
    }
    
    public XmlMapper setLineFeed(boolean lineFeed) {
        this.lineFeed = lineFeed;
        return this;
    }
    
    /**
     * Turns on both line feeds and two-space-per-level indent.
     */
    public XmlMapper setPrettyFormat() {
        this.lineFeed = true;
        this.indent = true;
        return this;
    }
    
    public String getEncoding() {
        return encoding;
    }
    
    public XmlMapper setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public boolean isWrapStringWithCdata() {
        return wrapStringWithCdata;
    }
    
    public XmlMapper setWrapStringWithCdata(boolean wrapStringWithCdata) {
        this.wrapStringWithCdata = wrapStringWithCdata;
        return this;
    }
    
    public boolean isCapitalizeField() {
        return capitalizeField;
    }
    
    public XmlMapper setCapitalizeField(boolean capitalizeField) {
        this.capitalizeField = capitalizeField;
        return this;
    }
    
    public boolean isUncapitalizeClass() {
        return uncapitalizeClass;
    }
    
    public XmlMapper setUncapitalizeClass(boolean uncapitalizeClass) {
        this.uncapitalizeClass = uncapitalizeClass;
        return this;
    }
    
    /**
     * Adds to the class's ignore set and creates it on first use; passing no names leaves the map
     * unchanged.
     */
    public XmlMapper ignoreProperties(Class<?> clazz, String... ignoreProps) {
        for (String ignoreProp : ignoreProps) {
            Set<String> ignoreSet = ignoreMap.get(clazz);
            if (ignoreSet == null) {
                ignoreSet = new HashSet<String>();
                ignoreMap.put(clazz, ignoreSet);
            }
            ignoreSet.add(ignoreProp);
        }
        return this;
    }
    
    public XmlMapper ignoreFieldTags(Class<?> clazz, String... ignoreFieldTags) {
        for (String ignoreFieldTag : ignoreFieldTags) {
            Set<String> ignoreFieldTagSet = ignoreTagMap.get(clazz);
            if (ignoreFieldTagSet == null) {
                ignoreFieldTagSet = new HashSet<String>();
                ignoreTagMap.put(clazz, ignoreFieldTagSet);
            }
            ignoreFieldTagSet.add(ignoreFieldTag);
        }
        return this;
    }
    
    public XmlMapper alias(Class<?> clazz, String alias) {
        aliasMap.put(clazz, alias);
        return this;
    }
    
    public XmlMapper add2UncapitalizeClassWhiteList(Class<?> clazz) {
        uncapitalizeClassWhitelist.add(clazz);
        return this;
    }
    
    public XmlMapper add2UncapitalizeClassBlackList(Class<?> clazz) {
        uncapitalizeClassBlacklist.add(clazz);
        return this;
    }
    
    public XmlMapper add2CapitalizeFieldWhiteList(Class<?> clazz, String... fields) {
        for (String field : fields) {
            Set<String> whiteList = capitalizeFieldWhitelist.get(clazz);
            if (whiteList == null) {
                whiteList = new HashSet<String>();
                capitalizeFieldWhitelist.put(clazz, whiteList);
            }
            whiteList.add(field);
        }
        return this;
    }
    
    public XmlMapper add2CapitalizeFieldBlackList(Class<?> clazz, String... fields) {
        for (String field : fields) {
            Set<String> blackList = capitalizeFieldBlacklist.get(clazz);
            if (blackList == null) {
                blackList = new HashSet<String>();
                capitalizeFieldBlacklist.put(clazz, blackList);
            }
            blackList.add(field);
        }
        return this;
    }

    /**
     * Prepends the XML head when enabled and starts at depth 0; any failure is rethrown unchecked
     * through ExceptionUtils.
     */
    public String bean2Xml(Object obj) {
        try {
            String xmlHead = "";
            if (isWriteXmlHead()) {
                xmlHead = getXmlHead();
            }
            return xmlHead + doBean2Xml(obj, 0);
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }
    
    /**
     * With line feeds on, each class element starts on a new line, so the first line break comes
     * right after the head, or at the very start when no head is written.
     */
    private String doBean2Xml(Object obj, int deep) throws Exception {
        StringBuilder xml = new StringBuilder();
        Class<?> clazz = obj.getClass();
        String alias = getAlias(obj);
        if (lineFeed) {
            xml.append("\r\n");
        }
        if (indent) {
            xml.append(getIndent(deep));
        }
        xml.append(getClassTagStart(clazz, alias));
        xml.append(getElements(obj, deep));
        if (lineFeed) {
            xml.append("\r\n");
        }
        if (indent) {
            xml.append(getIndent(deep));
        }
        xml.append(getClassTagEnd(clazz, alias));
        return xml.toString();
    }
    
    /**
     * At depth 0, field tags sit at depth 1, which is two spaces with indent on, and array or
     * collection elements inside them sit at depth 2.
     */
    private String getElements(Object obj, int deep) throws Exception {
        StringBuilder xml = new StringBuilder();
        Class<?> clazz = obj.getClass();
        Method[] getters = ReflectUtils.getters4ExcludedNames(obj.getClass(), getIgnoreProps(obj));
        // Getters annotated with Order come first, in ascending value order. Unannotated getters
        // follow and keep the order ReflectUtils returned, because Arrays.sort on objects is
        // stable.
        Arrays.sort(getters, new Comparator<Method>() {
            public int compare(Method m1, Method m2) {
                Order o1 = m1.getAnnotation(Order.class);
                Order o2 = m2.getAnnotation(Order.class);
                if (o1 != null) {
                    if (o2 != null) {
                        return Integer.compare(o1.value(), o2.value());
                    } else {
                        return -1;
                    }
                } else if (o2 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        int sdeep = deep + 1;
        for (Method getter : getters) {
            // Drops the first three characters of the getter name and lowercases the next one, so
            // "getUserName" gives the tag "userName".
            String name = StringUtils.uncapitalize(getter.getName().substring(3));
            int eleDeep = sdeep;
            // For a tagless field, no tag is written and nested elements stay at the field's own
            // depth instead of one level deeper.
            boolean isIgnoreFieldTag = isIgnoreFieldTag(clazz, name);
            if (!isIgnoreFieldTag) {
                if (lineFeed) {
                    xml.append("\r\n");
                }
                if (indent) {
                    xml.append(getIndent(sdeep));
                }
                xml.append(getTagStart(clazz, name));
                eleDeep = sdeep + 1;
            }
            Object value = getter.invoke(obj);
            if (value != null) {
                // Strings are written unchanged, optionally wrapped in a CDATA section.
                if (String.class.isAssignableFrom(value.getClass())) {
                    if (isWrapStringWithCdata()) {
                        xml.append("<![CDATA[");
                    }
                    xml.append(value);
                    if (isWrapStringWithCdata()) {
                        xml.append("]]>");
                    }
                } else if (BeanUtils.isNotDefinedBean(value.getClass())) {
                    if (value.getClass().isArray()) {
                        // Each non-null element becomes a full class element through doBean2Xml,
                        // named by its own class or alias.
                        for (int i = 0; i < Array.getLength(value); i++) {
                            // Null elements are left out.
                            if (Array.get(value, i) != null) {
                                xml.append(doBean2Xml(Array.get(value, i), eleDeep));
                            }
                        }
                        // Puts the field's end tag on its own indented line, after the nested
                        // elements.
                        if (!isIgnoreFieldTag) {
                            if (lineFeed) {
                                xml.append("\r\n");
                            }
                            if (indent) {
                                xml.append(getIndent(sdeep));
                            }
                        }
                    } else if (Collection.class.isAssignableFrom(value.getClass())) {
                        for (Object ele : (Collection<?>)value) {
                            if (ele != null) {
                                xml.append(doBean2Xml(ele, eleDeep));
                            }
                        }
                        if (!isIgnoreFieldTag) {
                            if (lineFeed) {
                                xml.append("\r\n");
                            }
                            if (indent) {
                                xml.append(getIndent(sdeep));
                            }
                        }
                    } else {
                        // Other values of these types are written as their ValueUtils conversion
                        // to String.
                        xml.append(ValueUtils.convert(value, String.class));
                    }
                } else {
                    // A nested bean writes its properties directly inside the field tag, with no
                    // class tag of its own, so its properties sit one level below that tag.
                    xml.append(getElements(value, eleDeep - 1));
                    if (lineFeed) {
                        xml.append("\r\n");
                    }
                    if (indent) {
                        xml.append(getIndent(sdeep));
                    }
                }
            }
            // A null value still gets an empty start and end tag pair unless the field is tagless.
            if (!isIgnoreFieldTag) {
                xml.append(getTagEnd(clazz, name));
            }
        }
        return xml.toString();
    }
    
    /**
     * Looked up by exact runtime class, so a subclass does not inherit its parent's ignored
     * properties; null means nothing is excluded.
     */
    private String[] getIgnoreProps(Object obj) {
        Set<String> ignoreSet = ignoreMap.get(obj.getClass());
        return ignoreSet != null ? ignoreSet.toArray(new String[ignoreSet.size()]) : null;
    }
    
    private boolean isIgnoreFieldTag(Class<?> clazz, String field) {
        Set<String> set = ignoreTagMap.get(clazz);
        if (set != null) {
            return set.contains(field);
        }
        return false;
    }
    
    private String getAlias(Object obj) {
        String alias = aliasMap.get(obj.getClass());
        if (alias != null) {
            return alias;
        }
        return obj.getClass().getSimpleName();
    }
    
    /**
     * Two spaces per depth level: depth 0 gives "", depth 2 gives four spaces.
     */
    private String getIndent(int deep) {
        String[] str = new String[deep * 2];
        Arrays.fill(str, " ");
        return StringUtils.join(str);
    }
    
    private String getClassTagStart(Class<?> clazz, String className) {
        if (isUncapitalizeClass(clazz)) {
            return "<" + StringUtils.uncapitalize(className) + ">";
        }
        return "<" + className + ">";
    }
    
    private String getClassTagEnd(Class<?> clazz, String className) {
        if (isUncapitalizeClass(clazz)) {
            return "</" + StringUtils.uncapitalize(className) + ">";
        }
        return "</" + className + ">";
    }
    
    private String getTagStart(Class<?> clazz, String fieldName) {
        if (isCapitalizeField(clazz, fieldName)) {
            return "<" + StringUtils.capitalize(fieldName) + ">";
        }
        return "<" + fieldName + ">";
    }
    
    private String getTagEnd(Class<?> clazz, String fieldName) {
        if (isCapitalizeField(clazz, fieldName)) {
            return "</" + StringUtils.capitalize(fieldName) + ">";
        }
        return "</" + fieldName + ">";
    }
    
    /**
     * Whitelist wins over blacklist, and both win over the global flag.
     */
    private boolean isUncapitalizeClass(Class<?> clazz) {
        if (uncapitalizeClassWhitelist.contains(clazz)) {
            return true;
        } else if (uncapitalizeClassBlacklist.contains(clazz)) {
            return false;
        }
        return uncapitalizeClass;
    }
    
    /**
     * Same precedence as for classes: a field on both lists of a class is capitalized.
     */
    private boolean isCapitalizeField(Class<?> clazz, String field) {
        Set<String> whiteList = capitalizeFieldWhitelist.get(clazz);
        if (whiteList != null && whiteList.contains(field)) {
            return true;
        }
        Set<String> blackList = capitalizeFieldBlacklist.get(clazz);
        if (blackList != null && blackList.contains(field)) {
            return false;
        }
        return capitalizeField;
    }
    
    private String getXmlHead() {
        return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
    }

}
