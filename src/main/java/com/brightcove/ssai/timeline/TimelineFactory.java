/*
 * Chooses the timeline implementation from the wrapper's type. DYNAMIC gets a dynamic timeline and
 * every other type gets a static one, whose construction parses the VMAP and may throw.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.ssai.data.model.SSAIWrapper;

public final class TimelineFactory {

    private TimelineFactory() {
    }

    public static Timeline create(SSAIWrapper ssaiWrapper) throws Exception {

        Timeline timeline;
        Timeline.Type timelineType = ssaiWrapper.getTimelineType();
        switch (timelineType) {
            case DYNAMIC:
                timeline = new DynamicTimeline(ssaiWrapper);
                break;
            default:
                timeline = new StaticTimeline(ssaiWrapper);
                break;
        }

        return timeline;
    }

}
