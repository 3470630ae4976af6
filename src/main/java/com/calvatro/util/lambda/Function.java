/*
 * Provides static collection helpers that drive FuncIOE and FuncLROE callbacks and rethrow the
 * callback's exception type T. Most overloads that take a Map cast it to its exact generic type
 * and delegate to the collection version over its entrySet, so each callback receives the map's
 * own entries. The grouping methods collect values into lists under LinkedHashMap keys, so keys
 * keep their first-seen order. Null inputs mostly yield the immutable Collections.emptyList or
 * emptyMap, while non-null inputs yield new mutable collections. The join methods read each
 * element's key through a reflectasm MethodAccess getter and match the two sides through a hash
 * index.
 */
package com.calvatro.util.lambda;

import com.esotericsoftware.reflectasm.MethodAccess;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class Function {
    private Function() {
    }

    /**
     * Returns a mutable AbstractMap.SimpleEntry, the kind of entry FuncIKVE callbacks hand back to
     * map(Collection, FuncIKVE).
     */
    public static <K, V> Map.Entry<K, V> entry(K key, V value){
        return new AbstractMap.SimpleEntry<>(key, value);
    }

    /**
     * Groups values by key in first-seen key order, and drops null entries, keys and values. For
     * example, [(a,1),(b,2),(a,3)] becomes {a=[1,3], b=[2]}.
     */
    public static <K, V> Map<K, List<V>> entries(Collection<? extends Map.Entry<? extends K,? extends V>> collection){
        Map<K, List<V>> ret = new LinkedHashMap<>();
        for(Map.Entry<? extends K, ? extends V> entry : collection){
            if(entry != null && entry.getKey() != null && entry.getValue() != null){
                List<V> list = ret.get(entry.getKey());
                if(list == null){
                    list = new ArrayList<>();
                    ret.put(entry.getKey(), list);
                }
                list.add(entry.getValue());
            }
        }
        return ret;
    }

    /**
     * Calls the function with 0 through n-1 in order, so n=3 gives [f(0), f(1), f(2)]; zero or
     * negative n gives an empty list.
     */
    public static <O,T extends Exception> List<O> generate(int n, FuncIOE<Integer, O, T> function) throws T{
        List<O> ret = new ArrayList<>();
        for(int i = 0 ; i < n ; i++){
            ret.add(function.call(i));
        }
        return ret;
    }

    /**
     * Concatenates each returned collection in iteration order; a null result from the callback
     * adds nothing.
     */
    public static <I,O,T extends Exception> List<O> flatMap(Collection<? extends I> collection, FuncIOE<I, ? extends Collection<O>, T> function) throws T{
        if(collection == null){return Collections.emptyList();}
        List<O> ret = new ArrayList<>();
        for(I obj : collection){
            Collection<O> flats = function.call(obj);
            if(flats != null){
                ret.addAll(flats);
            }
        }
        return ret;
    }

    public static <K,V,O,T extends Exception> List<O> flatMap(Map<? extends K, ? extends V> map, FuncIOE<Map.Entry<K, V>, ? extends Collection<O>, T> function) throws T{
        if(map == null){return Collections.emptyList();}
        // The unchecked cast only narrows the wildcards so the entry set matches the callback's
        // Map.Entry<K, V> parameter. Generics are erased, so the entries are passed through
        // unchanged.
        Map<K, V> converted = (Map<K, V>) map;
        return flatMap(converted.entrySet(), function);
    }

    /**
     * Each input yields exactly one output, including null outputs, so the result size always
     * equals the input size.
     */
    public static <I,O,T extends Exception> List<O> map(Collection<? extends I> collection, FuncIOE<I, O, T> function) throws T{
        if(collection == null){return Collections.emptyList();}
        List<O> ret = new ArrayList<>();
        for(I obj : collection){
            ret.add(function.call(obj));
        }
        return ret;
    }

    public static <K,V,O,T extends Exception> List<O> map(Map<? extends K,? extends V> map,  FuncIOE<Map.Entry<K, V>, O, T> function) throws T{
        if(map == null){return Collections.emptyList();}
        Map<K, V> converted = (Map<K, V>) map;
        return map(converted.entrySet(), function);
    }

    /**
     * The grouping rules match entries(). For example, ["ab","c","de"] with w -> entry(w.length(),
     * w) gives {2=[ab,de], 1=[c]}.
     */
    public static <I,K,V,T extends Exception> Map<K, List<V>> map(Collection<? extends I> collection, FuncIKVE<I, K, V, T> function) throws T{
        if(collection == null){return Collections.emptyMap();}
        Map<K, List<V>> ret = new LinkedHashMap<>();
        for(I obj : collection){
            Map.Entry<K, V> entry = function.call(obj);
            if(entry != null && entry.getKey() != null && entry.getValue() != null){
                List<V> list = ret.get(entry.getKey());
                if(list == null){
                    list = new ArrayList<>();
                    ret.put(entry.getKey(), list);
                }
                list.add(entry.getValue());
            }
        }
        return ret;
    }

    public static <KIn,VIn,KOut,VOut,T extends Exception> Map<KOut,List<VOut>> map(Map<? extends KIn,? extends VIn> map,  FuncIKVE<Map.Entry<KIn, VIn>,KOut,VOut, T> function) throws T{
        if(map == null){return Collections.emptyMap();}
        Map<KIn, VIn> converted = (Map<KIn, VIn>) map;
        return map(converted.entrySet(), function);
    }

    /**
     * Only Boolean.TRUE keeps an element; a null callback result counts as rejection instead of
     * failing on unboxing.
     */
    public static <E, T extends Exception> List<E> filter(Collection<? extends E> collection, FuncIOE<E, Boolean, T> function) throws T{
        if(collection == null){return Collections.emptyList();}
        List<E> ret = new ArrayList<>(collection.size());
        for(E obj : collection){
            if(Boolean.TRUE.equals(function.call(obj))){
                ret.add(obj);
            }
        }
        return ret;
    }

    /**
     * Unlike the list overload, this returns a new mutable LinkedHashMap even for a null map. Kept
     * entries follow the source map's iteration order.
     */
    public static <K,V,T extends Exception> Map<K,V> filter(Map<? extends K,? extends V> map,  FuncIOE<Map.Entry<K, V>, Boolean, T> function) throws T{
        Map<K, V> ret = new LinkedHashMap<>();
        if(map == null){return ret;}
        for(Map.Entry<? extends K, ? extends V> entry : map.entrySet()){
            Map.Entry<K, V> converted = (Map.Entry<K, V>) entry;
            if(Boolean.TRUE.equals(function.call(converted))){
                ret.put(entry.getKey(), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * The first non-null element seeds the accumulator, and the function is never called for a
     * single element. A null accumulator re-seeds from the next element, so [null,2,3] summed
     * gives 5. An empty or null collection returns null.
     */
    public static <E, T extends Exception> E reduce(Collection<? extends E> collection, FuncLROE<E, E, E, T> function) throws T{
        E last = null;
        if(collection != null){
            for(E obj : collection){
                if(last == null){
                    last = obj;
                }else{
                    last = function.call(last, obj);
                }
            }
        }
        return last;
    }

    /**
     * Keys whose collection reduces to null, such as an empty or null list, are left out of the
     * result.
     */
    public static <K, V, T extends Exception> Map<K, V> reduce(Map<? extends K, ? extends Collection<? extends V>> map, FuncLROE<V, V, V, T> function) throws T{
        if(map == null){return Collections.emptyMap();}
        Map<K, V> ret = new LinkedHashMap<>();
        for(Map.Entry<? extends K, ? extends Collection<? extends V>> entry : map.entrySet()){
            V value = reduce(entry.getValue(), function);
            if(value != null){
                ret.put(entry.getKey(), value);
            }
        }
        return ret;
    }

    /**
     * Starts from initValue and calls the function for every element, nulls included. For example,
     * [1,2,3] with 0 and addition goes 0→1→3→6, and an empty collection returns initValue itself.
     */
    public static <L,R,T extends Exception> L foldLeft(Collection<? extends R> collection, L initValue, FuncLROE<L, R, L, T> function) throws T{
        L last = initValue;
        if(collection != null){
            for(R obj : collection){
                last = function.call(last, obj);
            }
        }
        return last;
    }

    /**
     * The same initValue object seeds every key's fold, so a mutable seed changed by the function
     * is shared across all keys. Keys whose fold ends as null are dropped.
     */
    public static <K,L,R,T extends Exception> Map<K, L> foldLeft(Map<? extends K,? extends Collection<? extends R>> map, L initValue,  FuncLROE<L, R, L, T> function) throws T{
        if(map == null){return Collections.emptyMap();}
        Map<K, L> ret = new LinkedHashMap<>();
        for(Map.Entry<? extends K, ? extends Collection<? extends R>> entry : map.entrySet()){
            L value = foldLeft(entry.getValue(), initValue, function);
            if(value != null){
                ret.put(entry.getKey(), value);
            }
        }
        return ret;
    }

    /**
     * Each element lands in the list of the key the function returns, in first-seen key order;
     * elements mapped to a null key are discarded.
     */
    public static <P, V, T extends Exception> Map<P, List<V>> partation(Collection<? extends V> collection, FuncIOE<V, P, T> function) throws T{
        if(collection == null){return Collections.emptyMap();}
        Map<P, List<V>> map = new LinkedHashMap<>();
        P part;
        for(V obj : collection){
            part = function.call(obj);
            if(part != null){
                List<V> list = map.get(part);
                if(list == null){
                    list = new ArrayList<>();
                    map.put(part, list);
                }
                list.add(obj);
            }
        }
        return map;
    }

    /**
     * @deprecated instead by {@link #partation(Collection, FuncIOE)}
     */
    @Deprecated
    public static <P, V, T extends Exception> Map<P, List<V>> partationByLink(Collection<? extends V> collection, FuncIOE<V, P, T> function) throws T{
        return partation(collection, function);
    }

    /**
     * Inner join: only pairs of elements whose getter values are equal reach the callback.
     */
    public static <L,R,O, T extends Exception> List<O> join(Collection<? extends L> cLeft, String fLeft, Collection<? extends R> cRight, String fRight, FuncLROE<L, R, O, T> function) throws T{
        return join(cLeft, fLeft, cRight, fRight, false, function);
    }

    /**
     * Each non-null left element with no match, or with a null key, is passed once with a null
     * right.
     */
    public static <L,R,O, T extends Exception> List<O> leftJoin(Collection<? extends L> cLeft, String fLeft, Collection<? extends R> cRight, String fRight, FuncLROE<L, R, O, T> function) throws T{
        return join(cLeft, fLeft, cRight, fRight, true, function);
    }

    // Joins by comparing the values of the named getters; the right side is indexed by its getter value first.
    private static <L,R,O, T extends Exception> List<O> join(Collection<? extends L> cLeft, String fLeft, Collection<? extends R> cRight, String fRight, boolean leftJoin, FuncLROE<L, R, O, T> function) throws T{
        if(StringUtils.isBlank(fLeft)){throw new IllegalArgumentException("c1Field is blank.");}
        if(StringUtils.isBlank(fRight)){throw new IllegalArgumentException("c2Field is blank.");}
        // A null right collection leaves the index empty, so an inner join returns nothing and a
        // left join pairs every left element with null.
        if(cLeft == null){return Collections.emptyList();}
        // The getter name comes from capitalising the first character of the field name, so
        // "userId" becomes getUserId and "x" becomes getX.
        final String c2Method = "get" + fRight.substring(0, 1).toUpperCase() + fRight.substring(1);
        final String c1Method = "get" + fLeft.substring(0, 1).toUpperCase() + fLeft.substring(1);

        // Matching uses the key values' equals and hashCode, so Integer 1 and Long 1 never match.
        Map<Object, List<R>> c2Index = new HashMap<>();
        Object v2;
        List<R> idx2;
        if(cRight != null){
            MethodAccess ma2 = null;
            int mi2 = 0;
            for(R obj2 : cRight){
                if(obj2 == null){continue;}
                // The getter index is resolved once, from the class of the first non-null element,
                // and reused for every later element on this side.
                if(ma2 == null){
                    ma2 = MethodAccess.get(obj2.getClass());
                    mi2 = ma2.getIndex(c2Method);
                }
                v2 = ma2.invoke(obj2, mi2);
                // Right elements with a null key are never indexed, so they never match.
                if(v2 != null){
                    idx2 = c2Index.get(v2);
                    if(idx2 == null){
                        idx2 = new ArrayList<>();
                        c2Index.put(v2, idx2);
                    }
                    idx2.add(obj2);
                }
            }
        }

        List<O> ret = new ArrayList<>();
        Object v1;
        MethodAccess ma1 = null;
        int mi1 = 0;
        for(L obj1 : cLeft){
            // Null left elements are skipped even in a left join, so they produce no output.
            if(obj1 == null){continue;}
            if(ma1 == null){
                ma1 = MethodAccess.get(obj1.getClass());
                mi1 = ma1.getIndex(c1Method);
            }
            v1 = ma1.invoke(obj1, mi1);
            if(v1 != null){
                idx2 = c2Index.get(v1);
                // One left element with three matching right elements gives three outputs. Output
                // order follows the left order, then the right collection's order within each key.
                if(idx2 != null && idx2.size() > 0){
                    for(R obj2 : idx2){
                        ret.add(function.call(obj1, obj2));
                    }
                }else if(leftJoin){
                    ret.add(function.call(obj1, null));
                }
            }else if(leftJoin){
                ret.add(function.call(obj1, null));
            }
        }
        return ret;
    }
}
