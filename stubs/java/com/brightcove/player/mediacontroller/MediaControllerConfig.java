// Stand-in for the player SDK's media controller configuration.
package com.brightcove.player.mediacontroller;

public class MediaControllerConfig {

    private final Builder builder;

    private MediaControllerConfig(Builder builder) {
        this.builder = builder;
    }

    /** The layout to show, or 0 for the controller's default layout. */
    public int getLayoutId() {
        return builder.layoutId;
    }

    public int getInitialDuration() {
        return builder.initialDuration;
    }

    public int getInitialPlayheadPosition() {
        return builder.initialPlayheadPosition;
    }

    public boolean isShowControlsOnCreation() {
        return builder.showControlsOnCreation;
    }

    public boolean isShowControlsWhenAdIsPlaying() {
        return builder.showControlsWhenAdIsPlaying;
    }

    public MediaControllerKeyDispatcher getMediaControllerKeyDispatcher() {
        return builder.keyDispatcher;
    }

    public static class Builder {
        private int layoutId;
        private int initialDuration;
        private int initialPlayheadPosition;
        private boolean showControlsOnCreation;
        private boolean showControlsWhenAdIsPlaying;
        private MediaControllerKeyDispatcher keyDispatcher;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setInitialDuration(int initialDuration) {
            this.initialDuration = initialDuration;
            return this;
        }

        public Builder setInitialPlayheadPosition(int initialPlayheadPosition) {
            this.initialPlayheadPosition = initialPlayheadPosition;
            return this;
        }

        public Builder setShowControlsOnCreation(boolean showControlsOnCreation) {
            this.showControlsOnCreation = showControlsOnCreation;
            return this;
        }

        public Builder setShowControlsWhenAdIsPlaying(boolean showControlsWhenAdIsPlaying) {
            this.showControlsWhenAdIsPlaying = showControlsWhenAdIsPlaying;
            return this;
        }

        public Builder setMediaControllerKeyDispatcher(MediaControllerKeyDispatcher keyDispatcher) {
            this.keyDispatcher = keyDispatcher;
            return this;
        }

        public MediaControllerConfig build() {
            return new MediaControllerConfig(this);
        }
    }
}
