/*
 * Copies properties through reflection: from a bean's public getters into a map, or from map
 * entries or another bean's getters into public one-argument setters. Each candidate name is
 * paired with a setter from setters and filtered by accepts. It is then handed to set, which skips
 * nulls bound for primitives, converts or skips mismatched types, and passes the value through
 * value for deep cloning.
 */
package com.calvatro.util;

import com.calvatro.util.exception.ExceptionUtils;
import com.calvatro.util.reflect.ReflectUtils;
import com.calvatro.util.value.ValueUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Copies properties between beans and maps through getters and setters. The settings are fixed
 * before use; a copy keeps no state here, so one mapper may be shared across threads.
 */
public class BeanMapper {

    /**
     * Null means no name filter; a null or empty array yields null, so every property passes.
     */
    private List<String> includeProperties;

    /**
     * An empty array gives an empty list, which skips nothing.
     */
    private List<String> excludeProperties;

    /**
     * When set, a property passes only if its field, found in the class or a superclass, carries
     * this annotation; a property with no field is dropped.
     */
    private Class<? extends Annotation> includeAnnotation;

    /**
     * Drops properties whose field carries it; a property with no field is not dropped by this
     * setting alone.
     */
    private Class<? extends Annotation> excludeAnnotation;

    /**
     * Read by copyMapToBean and copy; copyAuto and copyListAuto always convert.
     */
    private boolean autoType;

    private boolean deepClone;

    public static BeanMapper create() {
        return new BeanMapper();
    }

    public BeanMapper includeProperties(String... properties) {
        this.includeProperties = properties == null || properties.length == 0 ? null : Arrays.asList(properties);
        return this;
    }

    public BeanMapper excludeProperties(String... properties) {
        this.excludeProperties = properties == null ? null : Arrays.asList(properties);
        return this;
    }

    public BeanMapper includeAnnotation(Class<? extends Annotation> annotation) {
        this.includeAnnotation = annotation;
        return this;
    }

    public BeanMapper excludeAnnotation(Class<? extends Annotation> annotation) {
        this.excludeAnnotation = annotation;
        return this;
    }

    /**
     * Values the target property cannot take are converted with ValueUtils.convert.
     */
    public BeanMapper autoType() {
        this.autoType = true;
        return this;
    }

    /**
     * Beans, collections, maps and arrays are copied anew, all the way down.
     */
    public BeanMapper deepClone() {
        this.deepClone = true;
        return this;
    }

    public Map<String, Object> copyBeanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        copyBeanToMap(bean, map);
        return map;
    }

    /**
     * Existing keys are replaced and other keys kept; a null getter result becomes a null entry,
     * and no type conversion applies.
     */
    public void copyBeanToMap(Object bean, Map<String, Object> map) {
        for (String property : ReflectUtils.getterNames(bean.getClass())) {
            if (accepts(bean.getClass(), property)) {
                map.put(property, value(ReflectUtils.callGetMethod(bean, property)));
            }
        }
    }

    public List<Map<String, Object>> copyBeansToMaps(List<?> beans) {
        List<Map<String, Object>> maps = new ArrayList<>(beans.size());
        for (Object bean : beans) {
            maps.add(copyBeanToMap(bean));
        }
        return maps;
    }

    public <T> T copyMapToBean(Map<String, Object> map, Class<T> beanClass) {
        T bean = newInstance(beanClass);
        copyMapToBean(map, bean);
        return bean;
    }

    /**
     * Keys with no matching setter are skipped silently.
     */
    public void copyMapToBean(Map<String, Object> map, Object bean) {
        Map<String, Method> setters = setters(bean.getClass());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Method setter = setters.get(entry.getKey());
            // Annotation filters read fields of the target bean's class, since a map has none.
            if (setter != null && accepts(bean.getClass(), entry.getKey())) {
                set(bean, setter, entry.getValue(), autoType);
            }
        }
    }

    public <T> T copy(Object source, Class<T> targetClass) {
        T target = newInstance(targetClass);
        copyProperties(source, target, autoType);
        return target;
    }

    public void copyAuto(Object source, Object target) {
        copyProperties(source, target, true);
    }

    public <T> List<T> copyListAuto(List<?> source, Class<T> targetClass) {
        List<T> list = new ArrayList<>(source.size());
        for (Object element : source) {
            T target = newInstance(targetClass);
            copyProperties(element, target, true);
            list.add(target);
        }
        return list;
    }

    /**
     * Copies only names that have both a source getter and a target setter, in getter order, and
     * filters on fields of the source class. Example: source getName and getAge into a target with
     * only setName copies name and ignores age.
     */
    private void copyProperties(Object source, Object target, boolean convert) {
        Map<String, Method> setters = setters(target.getClass());
        for (String property : ReflectUtils.getterNames(source.getClass())) {
            Method setter = setters.get(property);
            if (setter != null && accepts(source.getClass(), property)) {
                set(target, setter, ReflectUtils.callGetMethod(source, property), convert);
            }
        }
    }

    private boolean accepts(Class<?> clazz, String property) {
        if (includeProperties != null && !includeProperties.contains(property)) {
            return false;
        }
        if (excludeProperties != null && excludeProperties.contains(property)) {
            return false;
        }
        // With no annotation filter there is no field lookup, so getters without a backing field
        // pass.
        if (includeAnnotation == null && excludeAnnotation == null) {
            return true;
        }
        Field field;
        try {
            field = ReflectUtils.getDeclaredField(clazz, property, true);
        } catch (IllegalArgumentException e) {
            // getDeclaredField threw because no class up the chain declares the field, as for a
            // computed getter; such a property passes only when no include annotation is required.
            return includeAnnotation == null;
        }
        return (includeAnnotation == null || field.isAnnotationPresent(includeAnnotation))
                && (excludeAnnotation == null || !field.isAnnotationPresent(excludeAnnotation));
    }

    private void set(Object target, Method setter, Object value, boolean convert) {
        Class<?> type = setter.getParameterTypes()[0];
        // Null cannot reach a primitive parameter, so the property keeps its value instead of
        // invoke failing.
        if (value == null && type.isPrimitive()) {
            return;
        }
        // isAssignable allows autoboxing, so an Integer fits an int setter without conversion.
        if (value != null && !ClassUtils.isAssignable(value.getClass(), type)) {
            if (!convert) {
                return;
            }
            // Example: "42" for an int setter becomes Integer 42; a failed conversion throws
            // NotSupportedTypeException out of the copy.
            value = ValueUtils.convert(value, type);
        }
        try {
            // Cloning follows conversion; an exception from inside the setter is unwrapped from
            // InvocationTargetException by wrap2Runtime.
            setter.invoke(target, value(value));
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }

    /**
     * The value as it is, or with deepClone a new copy of a bean, collection, map or array.
     */
    @SuppressWarnings("unchecked")
    private Object value(Object value) {
        if (!deepClone || value == null) {
            return value;
        }
        Class<?> clazz = value.getClass();
        // Keeps the component type; for primitive arrays Array.get boxes and Array.set unboxes
        // each element.
        if (clazz.isArray()) {
            int length = Array.getLength(value);
            Object array = Array.newInstance(clazz.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, value(Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Collection) {
            Collection<Object> copy;
            try {
                copy = (Collection<Object>) newInstance(clazz);
            } catch (RuntimeException e) {
                // When the value's own class cannot be created through a no-argument constructor,
                // sets fall back to LinkedHashSet and other collections to ArrayList.
                copy = value instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            }
            for (Object element : (Collection<?>) value) {
                copy.add(value(element));
            }
            return copy;
        } else if (value instanceof Map) {
            Map<Object, Object> copy;
            try {
                copy = (Map<Object, Object>) newInstance(clazz);
            } catch (RuntimeException e) {
                copy = new LinkedHashMap<>();
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(value(entry.getKey()), value(entry.getValue()));
            }
            return copy;
        } else if (!BeanUtils.isNotDefinedBean(clazz)) {
            // Nested beans become new instances of the same class through copy, whose set calls
            // pass their properties through value again, so cloning reaches every level.
            return copy(value, clazz);
        }
        return value;
    }

    private static Map<String, Method> setters(Class<?> clazz) {
        Map<String, Method> setters = new HashMap<>();
        // The return type is not checked, so fluent setters count; setUserName(String) is keyed as
        // userName.
        for (Method method : clazz.getMethods()) {
            if (method.getName().startsWith("set") && method.getName().length() > 3
                    && method.getParameterCount() == 1 && !method.isBridge()) {
                setters.put(StringUtils.uncapitalize(method.getName().substring(3)), method);
            }
        }
        return setters;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            // Any failure, including one thrown by the constructor itself, surfaces as a
            // RuntimeException via wrap2Runtime.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }
}
