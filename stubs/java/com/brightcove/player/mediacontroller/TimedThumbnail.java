// Stand-in for the player SDK's preview thumbnail at a position; the code uses it as a type only.
package com.brightcove.player.mediacontroller;

public class TimedThumbnail {
}
