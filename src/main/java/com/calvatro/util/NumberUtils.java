/*
 * Rounds or floors a double to a given count of decimal digits by scaling with 10^digits.
 */
package com.calvatro.util;

public class NumberUtils {

	public static double round(double f, int digits) {
		double p = Math.pow(10, digits);
		return Math.round(f * p) / p;
	}
	
	public static double floor(double f, int digits) {
		double p = Math.pow(10, digits);
		return Math.floor(f * p) / p;
	}

}
