// Stand-in for the player SDK's source selector interface.
package com.brightcove.player.controller;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

public interface SourceSelector {
    Source selectSource(Video video) throws NoSourceFoundException;
}
