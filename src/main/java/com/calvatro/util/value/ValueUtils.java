/*
 * Converts a value to a requested type by trying cases in a fixed order: null and already-matching
 * values first, then String, Date, enum, Boolean and Character targets, then a numeric path
 * through BigDecimal. Every failure, and every pair of types no case handles, ends in
 * NotSupportedTypeException.
 */
package com.calvatro.util.value;

import com.calvatro.util.date.DateFormat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.ClassUtils;

public abstract class ValueUtils {

    /**
     * Converts between String, the primitive types and their wrappers, BigDecimal, BigInteger,
     * Date (text in DateFormat.DEFAULT's pattern, numbers as epoch milliseconds) and enums (by
     * name). Null stays null; a value already of the type is returned as it is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // Primitive targets become wrappers, so int.class accepts an Integer.
        Class<?> target = ClassUtils.primitiveToWrapper(type);
        if (target.isInstance(value)) {
            return (T) value;
        }
        try {
            if (target == String.class) {
                // Example: Double 25.0 becomes "25.0".
                return (T) (value instanceof Date ? DateFormat.DEFAULT.format((Date) value) : value.toString());
            }
            if (target == Date.class) {
                if (value instanceof Number) {
                    return (T) new Date(((Number) value).longValue());
                }
                if (value instanceof String) {
                    // A new SimpleDateFormat is made per call; text that cannot be parsed raises
                    // ParseException, wrapped below.
                    return (T) new SimpleDateFormat(DateFormat.DEFAULT.getFormat()).parse((String) value);
                }
            }
            if (target.isEnum() && value instanceof String) {
                // Case-sensitive after trimming; an unknown name throws IllegalArgumentException,
                // wrapped below.
                return (T) Enum.valueOf((Class<? extends Enum>) target, ((String) value).trim());
            }
            if (target == Boolean.class && value instanceof String) {
                // Never fails: only "true" in any case gives true, so "yes" gives false.
                return (T) Boolean.valueOf(((String) value).trim());
            }
            // Longer strings fall through and end in NotSupportedTypeException.
            if (target == Character.class && value instanceof String && ((String) value).length() == 1) {
                return (T) Character.valueOf(((String) value).charAt(0));
            }
            // A non-numeric String throws NumberFormatException here, an IllegalArgumentException
            // caught below.
            BigDecimal number = toBigDecimal(value);
            if (number != null) {
                if (target == BigDecimal.class) {
                    return (T) number;
                } else if (target == BigInteger.class) {
                    // The exact conversions throw ArithmeticException on a fractional part or
                    // overflow: 25.5 to Integer or 300 to Byte fails, while "1e3" to Integer gives
                    // 1000.
                    return (T) number.toBigIntegerExact();
                } else if (target == Long.class) {
                    return (T) Long.valueOf(number.longValueExact());
                } else if (target == Integer.class) {
                    return (T) Integer.valueOf(number.intValueExact());
                } else if (target == Short.class) {
                    return (T) Short.valueOf(number.shortValueExact());
                } else if (target == Byte.class) {
                    return (T) Byte.valueOf(number.byteValueExact());
                } else if (target == Double.class) {
                    // Double and Float round instead of failing.
                    return (T) Double.valueOf(number.doubleValue());
                } else if (target == Float.class) {
                    return (T) Float.valueOf(number.floatValue());
                }
            }
        } catch (ArithmeticException | IllegalArgumentException | ParseException e) {
            throw new NotSupportedTypeException("Cannot convert " + value + " to " + type.getName(), e);
        }
        // Reached when no case fits, such as a Boolean value for a Date target.
        throw new NotSupportedTypeException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    public static <T> T ifNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        } else if (value instanceof Double || value instanceof Float) {
            // Goes through toString so 0.1 stays 0.1 instead of its binary expansion.
            return new BigDecimal(value.toString());
        } else if (value instanceof Number) {
            // Other Number types are read through longValue, dropping any fraction.
            return BigDecimal.valueOf(((Number) value).longValue());
        } else if (value instanceof String) {
            return new BigDecimal(((String) value).trim());
        } else if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        } else if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (value instanceof Character) {
            // A Character gives its char code, so 'A' converted to Integer is 65.
            return BigDecimal.valueOf((Character) value);
        }
        return null;
    }
}
