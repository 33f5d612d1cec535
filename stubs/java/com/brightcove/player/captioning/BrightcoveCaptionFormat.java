// Stand-in for the player SDK's caption format: a MIME type and a language code.
package com.brightcove.player.captioning;

public class BrightcoveCaptionFormat {

    private final String type;
    private final String language;

    public BrightcoveCaptionFormat(String type, String language) {
        this.type = type;
        this.language = language;
    }

    public String type() {
        return type;
    }

    public String language() {
        return language;
    }

    @Override
    public String toString() {
        return language + " (" + type + ")";
    }
}
