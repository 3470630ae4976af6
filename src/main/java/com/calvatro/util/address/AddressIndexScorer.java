/*
 * Lets callers score an indexed match and map values to numeric ids.
 */
package com.calvatro.util.address;

public interface AddressIndexScorer<T> {

	public double score(Address query, Address indexed, T value);
	
	public long getId(T value);
	
}
