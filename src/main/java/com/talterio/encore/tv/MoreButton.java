package com.talterio.encore.tv;

/**
 * The last card of a long row; it opens the whole row in a grid.
 */
public class MoreButton {
	private final String name;
	private final String key;

	public MoreButton(String name, String key) {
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
