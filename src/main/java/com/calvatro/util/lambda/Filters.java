/*
 * Builds Boolean-returning FuncIO predicates that test an input for membership in a collection, or
 * compare it with one fixed value. They can be passed to Function.filter, which keeps an element
 * only when the result is Boolean.TRUE. The value is checked for null once, when the predicate is
 * built, and is then captured for every later call.
 */
package com.calvatro.util.lambda;

import java.util.Collection;

public class Filters {

    public static <T> FuncIO<T, Boolean> in(final Collection<T> set) {
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // A null collection matches nothing, so every input gives false.
                return set != null && set.contains(input);
            }
        };
    }

    public static <T> FuncIO<T, Boolean> ni(final Collection<T> set) {
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This is the exact negation of in: a null collection excludes nothing, so every
                // input gives true.
                return set == null || set.contains(input) == false;
            }
        };
    }

    public static <T> FuncIO<T, Boolean> eq(final T value) {
        // Null is rejected when the filter is built, not when it is called.
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // Comparable values are matched by compareTo rather than equals, so eq(new
                // BigDecimal("1.0")) accepts 1.00 even though equals would say they differ.
                if(value instanceof Comparable<?>){
                    return ((Comparable<T>)value).compareTo(input) == 0;
                }
                return value.equals(input);
            }
        };
    }

    public static <T> FuncIO<T, Boolean> ne(final T value) {
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This uses the same Comparable-first rule as eq, so ne is always the negation of
                // eq for the same value.
                if(value instanceof Comparable<?>){
                    return ((Comparable<T>)value).compareTo(input) != 0;
                }
                return value.equals(input) == false;
            }
        };
    }

    public static <T extends Comparable<? super T>> FuncIO<T, Boolean> lt(final T value) {
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This reads as input < value: for lt(5) with input 3, 5.compareTo(3) > 0 gives
                // true.
                return value.compareTo(input) > 0;
            }
        };
    }

    public static <T extends Comparable<? super T>> FuncIO<T, Boolean> le(final T value) {
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This reads as input <= value.
                return value.compareTo(input) >= 0;
            }
        };
    }

    public static <T extends Comparable<? super T>> FuncIO<T, Boolean> gt(final T value) {
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This reads as input > value: for gt(5) with input 7, 5.compareTo(7) < 0 gives
                // true.
                return value.compareTo(input) < 0;
            }
        };
    }

    public static <T extends Comparable<? super T>> FuncIO<T, Boolean> ge(final T value) {
        if(value == null){throw new IllegalArgumentException("argument:value can not be null.");}
        return new FuncIO<T, Boolean>() {
            @Override
            public Boolean call(T input) throws RuntimeException {
                // This reads as input >= value.
                return value.compareTo(input) <= 0;
            }
        };
    }
}
