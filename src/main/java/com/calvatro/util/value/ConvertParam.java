package com.calvatro.util.value;

/**
 * Options passed to a ValueConverter.
 */
public class ConvertParam {
}
