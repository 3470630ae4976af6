/*
 * Reflection helpers for properties: getters are found among a class's public methods and ordered
 * by where their fields are declared, and setters and fields are looked up by property name.
 * Failed lookups throw IllegalArgumentException; callGetMethod unwraps or wraps invocation
 * failures through ExceptionUtils.
 */
package com.calvatro.util.reflect;

import com.calvatro.util.exception.ExceptionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ReflectUtils {

    /**
     * The property names of the class's public getters (getX / isX, not getClass), in the order
     * their fields are declared.
     */
    public static String[] getterNames(Class<?> clazz) {
        List<String> names = new ArrayList<>();
        for (Method getter : getters(clazz)) {
            names.add(propertyName(getter));
        }
        return names.toArray(new String[0]);
    }

    public static Object callGetMethod(Object obj, String property) {
        try {
            // Tries getX then isX; a missing getter's IllegalArgumentException passes through, and
            // one thrown by the getter is unwrapped.
            return getter(obj.getClass(), property).invoke(obj);
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }

    /**
     * Declared fields, with the superclasses' when containsParent, less a field whose modifiers
     * share a bit with filterModifierSet and a field named in excludes (null means none).
     */
    public static Field[] getDeclaredFields(Class<?> clazz, String[] excludes, boolean containsParent, int filterModifierSet) {
        List<String> excluded = excludes == null ? List.of() : Arrays.asList(excludes);
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first; without containsParent only clazz is read, and Object's
        // fields are never included.
        for (Class<?> c = clazz; c != null && c != Object.class; c = containsParent ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                // A filterModifierSet of Modifier.STATIC drops static fields; 0 keeps all, since
                // any value ANDed with 0 is 0.
                if ((field.getModifiers() & filterModifierSet) == 0 && !excluded.contains(field.getName())) {
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * The public no-argument getX getters, less getClass and those whose property is named in
     * excludedNames (null means none), in the order their fields are declared.
     */
    public static Method[] getters4ExcludedNames(Class<?> clazz, String[] excludedNames) {
        List<String> excluded = excludedNames == null ? List.of() : Arrays.asList(excludedNames);
        List<Method> getters = new ArrayList<>();
        for (Method getter : getters(clazz)) {
            // Only get-prefixed getters qualify, so isX getters are left out.
            if (getter.getName().startsWith("get") && !excluded.contains(propertyName(getter))) {
                getters.add(getter);
            }
        }
        return getters.toArray(new Method[0]);
    }

    public static Method getter(Class<?> clazz, String property) {
        // getX wins when both exist; capitalize turns name into getName; only public methods,
        // inherited ones included, are found.
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return clazz.getMethod(prefix + StringUtils.capitalize(property));
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        throw new IllegalArgumentException("No getter for " + property + " in " + clazz.getName());
    }

    public static Method setter(Class<?> clazz, String property, Class<?> paramType) {
        try {
            // The parameter type must match exactly, so setAge(int) is not found with
            // Integer.class.
            return clazz.getMethod("set" + StringUtils.capitalize(property), paramType);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No setter for " + property + " in " + clazz.getName(), e);
        }
    }

    public static Field getDeclaredField(Class<?> clazz, String name, boolean containsParent) {
        // Finds fields of any visibility; without containsParent only clazz is checked.
        for (Class<?> c = clazz; c != null; c = containsParent ? c.getSuperclass() : null) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    private static List<Method> getters(Class<?> clazz) {
        List<Method> getters = new ArrayList<>();
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            // The name must be longer than its prefix, so methods named get or is are excluded;
            // any non-void return type is accepted, for isX too.
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix > 0 && name.length() > prefix && method.getParameterCount() == 0 && !method.isBridge()
                    && method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())
                    && !name.equals("getClass")) {
                getters.add(method);
            }
        }
        List<String> fieldNames = new ArrayList<>();
        for (Field field : getDeclaredFields(clazz, null, true, Modifier.STATIC)) {
            fieldNames.add(field.getName());
        }
        // Getters without a field come last, by name.
        getters.sort(Comparator.comparingInt((Method m) -> {
            // Each getter takes its field's index; fieldless getters get MAX_VALUE and fall last,
            // with ties broken by method name. Example: fields id and name with getters getName,
            // getId and getFullName order as getId, getName, getFullName.
            int idx = fieldNames.indexOf(propertyName(m));
            return idx < 0 ? Integer.MAX_VALUE : idx;
        }).thenComparing(Method::getName));
        return getters;
    }

    private static String propertyName(Method getter) {
        String name = getter.getName();
        // uncapitalize lowers only the first letter, so getURL gives uRL.
        return StringUtils.uncapitalize(name.substring(name.startsWith("is") ? 2 : 3));
    }
}
