package com.talterio.encore.tv;

import java.io.Serializable;

/**
 * A programme on a card: its name, a second line (an English name or a duration), its id, the poster, a banner and more information.
 */
public class Series implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String subtitle;
	private final String id;
	private final String thumb;
	private final String banner;
	private final String info;

	public Series(String name, String subtitle, String id, String thumb, String banner, String info) {
		this.name = name;
		this.subtitle = subtitle;
		this.id = id;
		this.thumb = thumb;
		this.banner = banner;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getBanner() {
		return banner;
	}

	public String getInfo() {
		return info;
	}
}
