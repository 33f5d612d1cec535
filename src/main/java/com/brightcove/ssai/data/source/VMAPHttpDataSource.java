/*
 * Fetches a VMAP document over HTTP off the main thread. getVMAP stores the callback and starts an
 * AsyncTask. The task's background step downloads and parses the XML, and onPostExecute then hands
 * either the error or the parsed VMAP to the stored callback. The callback lives in one field
 * shared by all tasks, so results are delivered to whichever callback the latest getVMAP call
 * stored.
 */
package com.brightcove.ssai.data.source;

import android.os.AsyncTask;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.tracking.AsyncTaskResult;

import java.net.URI;

/**
 * Retrieves VMAP metadata over HTTP.
 */
public class VMAPHttpDataSource implements VMAPDataSource {

    private SSAICallback<VMAP> mVMAPCallback;

    @Override
    public void getVMAP(URI vmap, SSAICallback<VMAP> callback) {
        // HTTP request - fetch vmap xml data for advertisements
        mVMAPCallback = callback;
        new GetVMAPTask().execute(vmap);
    }

    private class GetVMAPTask extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {

        @Override
        protected AsyncTaskResult<VMAP, Exception> doInBackground(URI... uris) {
            URI vmapUri = null;
            // Only exactly one URI is used; zero or several leave vmapUri null, so no request is
            // made and both vmap and error stay null.
            if (uris != null && uris.length == 1) {
                vmapUri = uris[0];
            }

            VMAP vmap = null;
            Exception error = null;
            if (vmapUri != null) {
                HttpService service = new HttpService();
                String response;
                try {
                    response = service.doGetRequest(vmapUri);
                    vmap = new VMAP(response);
                    vmap.parse();
                } catch (Exception e) {
                    error = e;
                }
            }

            return AsyncTaskResult.create(vmap, error);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<VMAP, Exception> result) {
            if (result.getError() != null) {
                mVMAPCallback.onError(result.getError());
            } else {
                mVMAPCallback.onSuccess(result.getResult());
            }
        }
    }
}
