/*
 * Converts an object to a target reflected type, guided by a ConvertParam, returning a value of V.
 */
package com.calvatro.util.value.converter;

import com.calvatro.util.value.ConvertParam;

import java.lang.reflect.Type;

public interface ValueConverter<V> {

    V convert(Object obj, Type toType, ConvertParam param) throws Exception;

}
