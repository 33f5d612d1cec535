/*
 * Immutable holder of a channel's name, logo, URL, banner, ad configuration id and video id, each
 * set once in the constructor.
 */
package com.talterio.encore.tv;

/**
 * A live channel: its name, logo, feed document URL, banner, ad configuration and video id.
 */
public class LiveChannel {
	private final String name;
	private final String img;
	private final String url;
	private final String banner;
	private final String adConfigId;
	private final String videoId;

	/**
	 * All six parameters are Strings, so arguments passed in the wrong order still compile;
	 * callers must keep this order.
	 */
	public LiveChannel(String name, String img, String url, String banner, String adConfigId, String videoId) {
		this.name = name;
		this.img = img;
		this.url = url;
		this.banner = banner;
		this.adConfigId = adConfigId;
		this.videoId = videoId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getAdConfigId() {
		return adConfigId;
	}

	public String getVideoId() {
		return videoId;
	}
}
