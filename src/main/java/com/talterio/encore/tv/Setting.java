package com.talterio.encore.tv;

/**
 * A card of the member or settings row; its key says which screen it opens.
 */
public class Setting {
	private final String name;
	private final String key;

	public Setting(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}
}
