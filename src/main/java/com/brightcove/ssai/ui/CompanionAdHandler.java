package com.brightcove.ssai.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brightcove.iab.vast.Companion;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles Companion Ad functionality.  It enables 
 * clients to add a companion ad container, which can house one
 * companion ad.  A container is marked as in use while a companion
 * is attached to it.  When the companion ad is no longer rendered,
 * the container's visibility is set to INVISIBLE.
 * Companion ads aren't filtered based upon size so clients
 * are responsible for sizing.
 * 
 */
@Emits(events = {"renderedCompanion"})
@ListensFor(events = {
        "startCompanion",
        "endCompanion",
        "skipAd"
})
public class CompanionAdHandler extends AbstractComponent {

    private static final String TAG = CompanionAdHandler.class.getSimpleName();

    private Context mContext;
    // Maps each container to the companion it currently shows. A null value means the container is
    // free.
    private Map<ViewGroup, Companion> mContainerMap = new HashMap<ViewGroup, Companion>();
    
    public CompanionAdHandler(Context context, EventEmitter eventEmitter) {
        super(eventEmitter, CompanionAdHandler.class);
        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        mContext = context;
        addListener("startCompanion", new StartCompanionListener());
        addListener("endCompanion", new EndCompanionListener());
    }

    /**
     * Adds an ad container that represents a companion ad view, replacing any
     * previously added container.  A container can only hold one companion ad view.
     * 
     * @param adContainer An empty ViewGroup.
     */
    public void addCompanionContainer(ViewGroup adContainer) {
        // Only one container is kept at a time. A companion still shown in a replaced container is
        // dropped from the map as well, so a later endCompanion no longer hides it.
        if (!mContainerMap.isEmpty()) {
            clearCompanionContainers();
        }
        mContainerMap.put(adContainer, null);
    }

    /**
     * Clears the companion ad container Map.
     */
    public void clearCompanionContainers() {
        mContainerMap.clear();
    }

    /**
     * Finds the first ImageView in the companion ad container.
     * @param container the companion ad container
     * @return the ImageView, or null if the container has none
     */
    private ImageView getImageView(ViewGroup container) {
        // Returns the first ImageView among the direct children only; nested views are not
        // searched. The count check keeps the do-while from reading child 0 of an empty group.
        int childCounter = 0;
        if (container.getChildCount() > 0) {
            do {
                View child = container.getChildAt(childCounter);
                if (child instanceof ImageView) {
                    return (ImageView) child;
                }
                childCounter++;
            } while (childCounter < container.getChildCount());
        }
        return null;
    }
    
    /**
     * This method searches for an open container and if found, populates it with the companion ad's resource.
     * 
     * @param event the event holding the companion
     * @param eventEmitter the emitter passed to the image loading task
     */
    private void setupCompanion(Event event, EventEmitter eventEmitter) {
        boolean found = false;
        // Only the first free container is used; one companion per event.
        for (ViewGroup container : mContainerMap.keySet()) {
            // Check if a companion is currently attached to the container
            if (mContainerMap.get(container) == null) {
                // Set as soon as a free container exists, even if loading then fails. The "all
                // used" warning therefore means no container was free.
                found = true;
                // Get the next companion
                Companion companion = getCompanion(event);                
                
                // Find an ImageView in the container
                ImageView imageView = getImageView(container);
                // Create an ImageView if none exists
                if (imageView == null) {
                    // Created even when no companion loads, and left in the container for reuse by
                    // later companions.
                    imageView = new ImageView(mContext);
                    container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                
                // Check that we were able to load the companion otherwise don't do anything 
                if (companion != null && loadCompanionResource(imageView, companion, eventEmitter)) {
                    setupClickThroughHandler(companion, imageView);
                    container.setVisibility(View.VISIBLE);
                    mContainerMap.put(container, companion);
                    // renderedCompanion is emitted only when the event carries the SSAI ad.
                    Ad ad = event.getProperty("ssaiAd", Ad.class);
                    if (ad != null) {
                        emitRenderedCompanion(ad);
                    }
                } else {
                    Log.e(TAG, "Either no suitable companion ad exists or it could not be loaded. Ignoring.");
                }
                break;
            }
        }
        
        // Warn that no container was open to hold the companion ad.
        if (!found) {
            Log.w(TAG, "All containers are being used.  Ignoring.");
        }
    }

    /**
     * Gets the companion object out of the provided Event object. If no companion is available,
     * null will be returned.
     * @param event The Event object that contains the Companion object.
     * @return A companion object or null.
     */
    private Companion getCompanion(Event event) {
        Companion companion = null;
        // Null is returned when the property is missing or of another type, and both cases are
        // logged.
        Object propObj = event.properties.get("vastCompanion");
        if (propObj instanceof  Companion) {
            companion = (Companion) propObj;
        } else if (propObj != null) {
            Log.e(TAG, "Was expecting a Companion object and found the type: " + propObj.getClass().getSimpleName());
        } else {
            Log.e(TAG, "Found a null companion ad!");
        }
        return companion;
    }

    /**
     * Takes the ImageView in the container and adds the rendered companion ad to it.
     * @param imageView The view that will be placed in container.
     * @param companion The companion configuration object.
     * @param eventEmitter The emitter used to monitor completion of the loading task.
     * @return True if the method was successful.
     */
    private boolean loadCompanionResource(ImageView imageView, Companion companion, EventEmitter eventEmitter) {
        boolean retVal = false;
        // Async load the companion image into the container
        LoadImageTask loadImageTask = new LoadImageTask(imageView, eventEmitter);
        URI staticResource = getStaticResource(companion);
        if (staticResource != null) {
            // The thread pool lets image loads run in parallel instead of queueing on AsyncTask's
            // serial default executor.
            loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, staticResource);
            // True as soon as a static resource URI exists, whatever the later download result.
            retVal = true;
        }
        return retVal;
    }

    /**
     * The static resource is the rendering of the companion ad.
     * @param companion the companion ad
     * @return Returns the companion ad resource as a URI
     */
    private URI getStaticResource(Companion companion) {
        // Null when the companion has no static resource, in which case nothing is loaded.
        URI url = null;
        if (companion.getStaticResource() != null) {
            url = companion.getStaticResource().getTextAsUri();
        }
        return url;
    }

    /**
     * Sets up the click handler that opens the companion's click-through URL in the browser.
     * @param companion the companion ad
     * @param imageView the view showing the companion ad
     */
    private void setupClickThroughHandler(Companion companion, ImageView imageView) {
        // Without a click-through URL, no click listener is attached.
        if (companion.getCompanionClickThrough() != null) {
            CompanionClickHandler clickHandler = new CompanionClickHandler(companion);
            imageView.setOnClickListener(clickHandler);
        }
    }

    private void emitRenderedCompanion(Ad ad) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("ssaiAd", ad);
        eventEmitter.emit("renderedCompanion", properties);
    }

    /**
     * Click handler for companion ads.
     */
    private class CompanionClickHandler implements View.OnClickListener {
        /**
         * Shadows the outer TAG, so click errors are logged under this inner class name.
         */
        private final String TAG = getClass().getSimpleName();
        private Companion companion;

        CompanionClickHandler(Companion companion) {
            this.companion = companion;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(companion.getCompanionClickThrough()));
                // Needed because mContext may not be an Activity, and starting an activity from
                // another context requires a new task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            } catch (Exception exc) {
                // Placeholders keep the log message readable when the id or the URL is null.
                String id = "<none>";
                if (companion.getId() != null) {
                    id = companion.getId();
                }

                String url = "<none>";
                if (companion.getCompanionClickThrough() != null) {
                    url = companion.getCompanionClickThrough();
                }

                String msg = String.format("Could not start the browser on URL: %s, for " +
                        "<CompanionClickThrough> with identifier '%s'.", url, id);
                Log.e(TAG, msg, exc);
            }
        }
    }

    /**
     * Handles the Companion Ad start event
     */
    private class StartCompanionListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            setupCompanion(event, eventEmitter);
        }
    }

    /**
     * Handles End Companion Ad event
     */
    private class EndCompanionListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            Companion companion = getCompanion(event);
            if (companion != null) {
                for (ViewGroup container : mContainerMap.keySet()) {
                    // Find the container that needs to be shut down
                    if (mContainerMap.get(container) == companion) {
                        mContainerMap.put(container, null);
                        // INVISIBLE keeps the container's layout space while it is empty.
                        container.setVisibility(View.INVISIBLE);
                        // Get the ImageView and clear the image (resource)
                        ImageView imageView = getImageView(container);
                        if (imageView != null) {
                            // Clearing the bitmap keeps the old image from briefly showing when
                            // the container is reused.
                            imageView.setImageBitmap(null);
                        }
                        break;
                    }
                }
            }
        }
    }
}
