/*
 * Immutable holder of a programme's titles, id, thumbnail and search keywords. It is Serializable,
 * so it can be passed between screens.
 */
package com.talterio.encore.tv;

import java.io.Serializable;

/**
 * A programme of the search catalogue, with the keywords that a search matches.
 */
public class SearchSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String title;
	private final String eng;
	private final String id;
	private final String thumb;
	private final String keyword;

	/**
	 * The five parameters are all Strings in a fixed order, so arguments passed in the wrong order
	 * still compile.
	 */
	public SearchSeries(String title, String eng, String id, String thumb, String keyword) {
		this.title = title;
		this.eng = eng;
		this.id = id;
		this.thumb = thumb;
		this.keyword = keyword;
	}

	public String getId() {
		return id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getKeyword() {
		return keyword;
	}
}
