package com.talterio.encore.tv;

/**
 * A programme of the top banner row; it opens the series page like a Series, but shows its banner.
 */
public class TopBannerSeries {
	private final String name;
	private final String subtitle;
	private final String id;
	private final String thumb;
	private final String banner;
	private final String info;

	public TopBannerSeries(String name, String subtitle, String id, String thumb, String banner, String info) {
		this.name = name;
		this.subtitle = subtitle;
		this.id = id;
		this.thumb = thumb;
		this.banner = banner;
		this.info = info;
	}

	public String getId() {
		return id;
	}

	public String getBanner() {
		return banner;
	}
}
