/*
 * Immutable holder of an episode's name, description, image and id. Each field is set once, and it
 * is Serializable so it can go into an Intent or Bundle.
 */
package com.talterio.encore.tv;

import java.io.Serializable;

/**
 * An episode of a programme's playlist.
 */
public class Episode implements Serializable {
	/**
	 * Keeping this id fixed lets copies that were already serialized still be read after
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final String image;
	private final String id;

	public Episode(String name, String description, String image, String id) {
		this.name = name;
		this.description = description;
		this.image = image;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getId() {
		return id;
	}
}
