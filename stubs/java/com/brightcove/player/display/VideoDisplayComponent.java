// Stand-in for the player SDK's display component. The renderer is not rebuilt: it decodes no media.
// It plays the selected source on a playhead clock instead: the length comes from the source's HLS
// playlist, read by ExoPlayer's HLS playlist parser (the sum of its segments; a playlist without an
// end tag is live), the audio languages and the in-stream subtitles from the master playlist's
// renditions. While playing it emits progress every second and completed at the end; seekTo is
// performed by a default listener that others can prevent. As it decodes no media, it takes a
// stream's ID3 text frames from its own tag in the media playlist, "#EXT-X-ID3-TEXT:<URL-encoded
// text>", which stands for a frame at the start of the next segment; each goes to the
// TextInformationFrameListener when the playhead reaches it.
package com.brightcove.player.display;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpService;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDisplayComponent {

    public static final int PROGRESS_INTERVAL_MS = 1000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** The scheme of the caption sources that are in the stream rather than files beside it. */
    public static final String IN_STREAM_CAPTIONS = "brightcove://captions/";
    private static final String ID3_TAG = "#EXT-X-ID3-TEXT:";

    protected final EventEmitter eventEmitter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextInformationFrameListener textInformationFrameListener = TextInformationFrameListener.DISABLED;

    private Video video;
    private Source source;
    private boolean ready;
    private boolean live;
    private long durationMs = -1;
    private long liveWindowMs;
    private long basePositionMs;
    private long playStartedAt;
    private boolean playing;
    private boolean playWhenReady;
    private long pendingSeekMs = -1;
    private int loadId;

    private float volume = 100f;
    private String selectedAudioTrack;
    private Map<String, Object> selectedCaption;
    private final List<Object[]> frames = new ArrayList<>();
    private int nextFrame;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long position = getPlayerCurrentPosition();
            while (nextFrame < frames.size() && (long) frames.get(nextFrame)[0] <= position) {
                textInformationFrameListener.onTextInformationFrame(
                        new TextInformationFrame("TXXX", (String) frames.get(nextFrame++)[1]), position);
            }
            if (!live && position >= durationMs) {
                complete();
            } else {
                emitProgress(position);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoDisplayComponent(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
        eventEmitter.on("seekTo", new SeekHandler());
        eventEmitter.on("setVolume", new SettingHandler());
        eventEmitter.on("selectAudioTrack", new SettingHandler());
        eventEmitter.on("selectClosedCaptionTrack", new SettingHandler());
    }

    /** The absolute playhead position in milliseconds. */
    public long getPlayerCurrentPosition() {
        if (!playing) {
            return basePositionMs;
        }
        long position = basePositionMs + SystemClock.uptimeMillis() - playStartedAt;
        return live ? position : Math.min(position, durationMs);
    }

    public void setTextInformationFrameListener(TextInformationFrameListener listener) {
        textInformationFrameListener = listener;
    }

    /** Opens the source: reads its playlist off the main thread, then announces the video. */
    public void open(Video video, Source source) {
        stop();
        this.video = video;
        this.source = source;
        ready = false;
        basePositionMs = 0;
        int id = ++loadId;
        String url = source.getUrl();
        EXECUTOR.execute(() -> {
            try {
                List<String> languages = new ArrayList<>();
                List<String> subtitles = new ArrayList<>();
                List<Object[]> id3 = new ArrayList<>();
                long[] length = readPlaylist(URI.create(url), languages, subtitles, id3);
                handler.post(() -> {
                    if (id == loadId) {
                        frames.clear();
                        frames.addAll(id3);
                        nextFrame = 0;
                        onLoaded(length, languages, subtitles);
                    }
                });
            } catch (Exception e) {
                handler.post(() -> {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("errorMessage", "Could not load " + url + ": " + e);
                    properties.put("error", e);
                    eventEmitter.emit("error", properties);
                });
            }
        });
    }

    /**
     * Returns {length in ms, 1 when it ends}; adds the audio and subtitle languages and the ID3
     * frames it lists. ExoPlayer's HLS parser reads the master and media playlists; only the
     * stand-in's own ID3 tag is read here, as a frame at the start of the segment after it.
     */
    private static long[] readPlaylist(URI uri, List<String> languages, List<String> subtitles, List<Object[]> id3)
            throws Exception {
        String text = new HttpService().doGetRequest(uri);
        HlsPlaylist playlist = new HlsPlaylistParser().parse(Uri.parse(uri.toString()),
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        if (playlist instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist master = (HlsMasterPlaylist) playlist;
            master.audios.forEach(audio -> languages.add(audio.format.language));
            master.subtitles.forEach(subtitle -> subtitles.add(subtitle.format.language));
            return readPlaylist(URI.create(master.variants.get(0).url.toString()), new ArrayList<>(), new ArrayList<>(), id3);
        }
        HlsMediaPlaylist media = (HlsMediaPlaylist) playlist;
        int segment = 0;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith(ID3_TAG)) {
                long startUs = segment < media.segments.size() ? media.segments.get(segment).relativeStartTimeUs : media.durationUs;
                id3.add(new Object[] {startUs / 1000, URLDecoder.decode(line.substring(ID3_TAG.length()), "UTF-8")});
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                segment++;
            }
        }
        return new long[] {media.durationUs / 1000, media.hasEndTag ? 1 : 0};
    }

    @SuppressWarnings("unchecked")
    private void onLoaded(long[] length, List<String> languages, List<String> subtitles) {
        ready = true;
        live = length[1] == 0;
        durationMs = live ? -1 : length[0];
        liveWindowMs = live ? length[0] : 0;
        Map<String, Object> duration = new HashMap<>();
        duration.put("duration", (int) durationMs);
        duration.put("minPosition", 0);
        duration.put("maxPosition", (int) (live ? liveWindowMs : durationMs));
        eventEmitter.emit("videoDurationChanged", duration);
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("source", source);
        eventEmitter.emit("didSetSource", properties);
        eventEmitter.emit("didSetVideo", properties);
        // The stream's own subtitles join the caption sources of the video.
        List<Pair<Uri, BrightcoveCaptionFormat>> captions = (List<Pair<Uri, BrightcoveCaptionFormat>>)
                video.getProperties().computeIfAbsent(Video.Fields.CAPTION_SOURCES, key -> new ArrayList<>());
        for (String language : subtitles) {
            captions.add(Pair.create(Uri.parse(IN_STREAM_CAPTIONS + language), new BrightcoveCaptionFormat("text/vtt", language)));
        }
        List<String> captionLanguages = new ArrayList<>();
        for (Pair<Uri, BrightcoveCaptionFormat> caption : captions) {
            captionLanguages.add(caption.second.language());
        }
        Map<String, Object> languagesEvent = new HashMap<>();
        languagesEvent.put("languages", captionLanguages);
        eventEmitter.emit("captionsLanguages", languagesEvent);
        Map<String, Object> tracks = new HashMap<>();
        tracks.put("tracks", languages);
        eventEmitter.emit("audioTracks", tracks);
        if (pendingSeekMs >= 0) {
            long seek = pendingSeekMs;
            pendingSeekMs = -1;
            performSeek(seek);
        }
        if (playWhenReady) {
            play();
        }
    }

    public void play() {
        if (!ready) {
            playWhenReady = true;
            return;
        }
        if (playing) {
            return;
        }
        if (!live && basePositionMs >= durationMs) {
            basePositionMs = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", (int) basePositionMs);
        eventEmitter.emit("didPlay", properties);
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        playWhenReady = false;
        if (!playing) {
            return;
        }
        basePositionMs = getPlayerCurrentPosition();
        playing = false;
        handler.removeCallbacks(progressTick);
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", (int) basePositionMs);
        eventEmitter.emit("didPause", properties);
    }

    /** Stops without events, as when the view lets go of its video. */
    public void stop() {
        playWhenReady = false;
        if (playing) {
            basePositionMs = getPlayerCurrentPosition();
        }
        playing = false;
        handler.removeCallbacks(progressTick);
        loadId++;
    }

    private void performSeek(long positionMs) {
        if (!ready) {
            pendingSeekMs = positionMs;
            return;
        }
        basePositionMs = live ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        playStartedAt = SystemClock.uptimeMillis();
        nextFrame = 0;
        while (nextFrame < frames.size() && (long) frames.get(nextFrame)[0] < basePositionMs) {
            nextFrame++;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", (int) basePositionMs);
        eventEmitter.emit("didSeekTo", properties);
    }

    private void emitProgress(long position) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", (int) position);
        properties.put("duration", (int) durationMs);
        // A live stream plays from the start of its playlist's window, which moves on with the
        // playhead: the live edge stays one window ahead.
        properties.put("minPosition", live ? (int) position : 0);
        properties.put("maxPosition", (int) (live ? position + liveWindowMs : durationMs));
        eventEmitter.emit("progress", properties);
    }

    private void complete() {
        basePositionMs = durationMs;
        playing = false;
        handler.removeCallbacks(progressTick);
        emitProgress(durationMs);
        Map<String, Object> properties = new HashMap<>();
        properties.put("duration", (int) durationMs);
        properties.put("playheadPosition", (int) durationMs);
        eventEmitter.emit("completed", properties);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLive() {
        return live;
    }

    /** The length in milliseconds, -1 for live or before the source is read. */
    public long getDuration() {
        return durationMs;
    }

    public Source getSource() {
        return source;
    }

    public float getVolume() {
        return volume;
    }

    public String getSelectedAudioTrack() {
        return selectedAudioTrack;
    }

    public Map<String, Object> getSelectedCaption() {
        return selectedCaption;
    }

    private class SeekHandler implements EventListener {
        @Default
        @Override
        public void processEvent(Event event) {
            int position = event.getIntegerProperty("seekPosition");
            if (position >= 0) {
                performSeek(position);
            }
        }
    }

    private class SettingHandler implements EventListener {
        @Default
        @Override
        public void processEvent(Event event) {
            switch (event.getType()) {
                case "setVolume":
                    volume = ((Number) event.properties.get("volume")).floatValue();
                    break;
                case "selectAudioTrack":
                    selectedAudioTrack = String.valueOf(event.properties.get("track"));
                    break;
                default:
                    selectedCaption = new HashMap<>(event.properties);
                    break;
            }
        }
    }
}
