/*
 * Converts Boolean and Integer flags both ways, passing null through unchanged.
 */
package com.calvatro.util.mapstruct;

import org.apache.commons.lang3.BooleanUtils;

public class TypeConversionStrategy {

    public Integer booleanToInteger(Boolean value) {
        if(null == value) {
            return null;
        }
        return BooleanUtils.isTrue(value) ? 1 : 0 ;
    }

    public Boolean integerToBoolean(Integer value) {
        if(null == value) {
            return null;
        }
        // Only exactly 1 gives true; 2 or -1 give false.
        return 1 == value;
    }
}
