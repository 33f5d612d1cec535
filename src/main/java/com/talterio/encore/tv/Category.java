package com.talterio.encore.tv;

/**
 * A genre card of the home screen; its key names the genre's list in the layout.
 */
public class Category {
	private final String name;
	private final String subtitle;
	private final String key;

	public Category(String name, String subtitle, String key) {
		this.name = name;
		this.subtitle = subtitle;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}
}
