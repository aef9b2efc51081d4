/*
 * Wraps an int type code; five constants name known codes, but the constructor stores any int
 * unchecked.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

public class DataType {
	
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;

	private int type;

	public DataType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
