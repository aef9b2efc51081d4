/*
 * Mutable name/value holder for one preference; only classes in this package can construct it.
 */
package com.quarilix.rmaserver.preferences;

public class NdUIPreference {
	private String name = null;
	private Object value = null;

	NdUIPreference() {
	}

	public String getPreferenceName() {
		return name;
	}

	public void setPreferenceName(String name) {
		this.name = name;
	}


	public Object getPreferenceValue() {
		return value;
	}

	public void setPreferenceValue(Object value) {
		this.value = value;
	}
}
