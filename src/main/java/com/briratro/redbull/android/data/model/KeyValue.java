/*
 * Holds one mutable string key and string value, both null until set, with no validation.
 */
package com.briratro.redbull.android.data.model;

public final class KeyValue {
	private String key;
	private String value;

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
