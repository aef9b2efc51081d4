/*
 * Wraps an int mode code; two constants exist, but any int is stored unchecked.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

public class FilterMode {
	
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	
	private int mode;

	public FilterMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
