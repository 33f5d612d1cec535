/*
 * Sends tracking beacons as HTTP GET requests on an AsyncTask and reports the outcome through an
 * SSAICallback. track hands the events to GetTrackingResource, whose doInBackground requests every
 * event's URI and sorts the events into succeeded and failed lists. onPostExecute then reports the
 * failures before the successes. One batch can therefore produce both an onError and an onSuccess
 * call, or neither.
 */
package com.brightcove.ssai.tracking;

import android.os.AsyncTask;

import com.brightcove.player.logging.Log;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.util.ArrayList;
import java.util.List;

public class RemoteTrackerDatasource implements TrackerDatasource {
    private final static String TAG = RemoteTrackerDatasource.class.getSimpleName();

    public static TrackerDatasource create(HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    private final HttpService mHttpService;

    private RemoteTrackerDatasource(HttpService httpService) {
        mHttpService = httpService;
    }

    @Override
    public void track(List<TrackingEvent> trackingEventList, SSAICallback<List<TrackingEvent>> ssaiCallback) {
        // AsyncTask.execute takes varargs, so the list is copied into an array; a new task
        // instance is needed per call because an AsyncTask can be executed only once.
        new GetTrackingResource(mHttpService, ssaiCallback)
                .execute(trackingEventList.toArray(new TrackingEvent[0]));
    }

    private static class GetTrackingResource extends AsyncTask<TrackingEvent,
            Void, AsyncTaskResult<List<TrackingEvent>, TrackingException>> {
        private final HttpService httpService;
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(HttpService httpService, SSAICallback<List<TrackingEvent>> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<List<TrackingEvent>, TrackingException>
        doInBackground(TrackingEvent... endpoints) {
            List<TrackingEvent> failedTrackingEvents = new ArrayList<>();
            List<TrackingEvent> successTrackingEvents = new ArrayList<>();
            // Each request has its own try block, so one failing URI is logged and recorded
            // without stopping the rest of the batch.
            for (TrackingEvent trackingEvent : endpoints) {
                try {
                    httpService.doGetRequest(trackingEvent.getUri());
                    successTrackingEvents.add(trackingEvent);
                } catch (Exception e) {
                    Log.e(TAG, "Error tracking uri: " + trackingEvent.getUri(), e);
                    failedTrackingEvents.add(trackingEvent);
                }
            }

            // A TrackingException is created even when nothing failed; onPostExecute uses
            // hasFailedUris to decide whether it counts as an error.
            return AsyncTaskResult.create(successTrackingEvents, new TrackingException(failedTrackingEvents));
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<TrackingEvent>, TrackingException> it) {
            TrackingException exception = it.getError();
            List<TrackingEvent> trackingEvents = it.getResult();
            if (exception != null && exception.hasFailedUris()) {
                callback.onError(exception);
            }

            // For an empty input list or a batch where every request failed, onSuccess is never
            // called.
            if (trackingEvents != null && !trackingEvents.isEmpty()) {
                callback.onSuccess(trackingEvents);
            }
        }
    }
}
