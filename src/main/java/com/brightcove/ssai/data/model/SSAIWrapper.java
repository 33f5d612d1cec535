package com.brightcove.ssai.data.model;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Holds the video, its VMAP and the timeline type to build. Static wrappers carry a VMAP, while
 * dynamic wrappers always have a null VMAP.
 */
public class SSAIWrapper {
    private Video mVideo;
    private VMAP mVMAP;
    private Timeline.Type mType;

    /**
     * Creates a SSAIWrapper with a static timeline.
     *
     * @param vmap  VMAP data
     * @param video Video data
     */
    public static SSAIWrapper createWithStaticTimeline(VMAP vmap, Video video) {
        return new SSAIWrapper(vmap, video, Timeline.Type.STATIC);
    }


    /**
     * Creates a SSAIWrapper with a dynamic timeline.
     *
     * @param video Video data
     */
    public static SSAIWrapper createWithDynamicTimeline(Video video) {
        return new SSAIWrapper(null, video, Timeline.Type.DYNAMIC);
    }

    /**
     * Creates a SSAIWrapper from vmap, video and timeline type data.
     * <p>
     * Use {@link SSAIWrapper#createWithStaticTimeline(VMAP, Video)} or
     * {@link SSAIWrapper#createWithDynamicTimeline(Video)} to create an instance.
     *
     * @param vmap  VMAP data, may be null
     * @param video Video data
     * @param type  the type of timeline that should be created.
     */
    private SSAIWrapper(VMAP vmap, Video video, Timeline.Type type) {
        mVMAP = vmap;
        mVideo = video;
        mType = type;
    }

    public Video getVideo() {
        return mVideo;
    }

    /**
     * Null for wrappers made with createWithDynamicTimeline.
     */
    public VMAP getVMAP() {
        return mVMAP;
    }

    public Timeline.Type getTimelineType() {
        return mType;
    }
}
