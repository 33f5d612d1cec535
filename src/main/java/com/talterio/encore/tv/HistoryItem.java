package com.talterio.encore.tv;

/**
 * An entry of the watch history: the episode's name, its programme, the programme id, the episode image and the card image.
 */
public class HistoryItem {
	private final String name;
	private final String parent;
	private final String id;
	private final String thumb;
	private final String banner;

	public HistoryItem(String name, String parent, String id, String thumb, String banner) {
		this.name = name;
		this.parent = parent;
		this.id = id;
		this.thumb = thumb;
		this.banner = banner;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getId() {
		return id;
	}

	public String getBanner() {
		return banner;
	}
}
