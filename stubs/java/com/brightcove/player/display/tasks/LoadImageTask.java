// Stand-in for the player SDK's image loader: GETs the image off the main thread and shows it.
package com.brightcove.player.display.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brightcove.player.event.EventEmitter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

public class LoadImageTask extends AsyncTask<URI, Void, Bitmap> {

    private final ImageView imageView;
    private final EventEmitter eventEmitter;

    public LoadImageTask(ImageView imageView, EventEmitter eventEmitter) {
        this.imageView = imageView;
        this.eventEmitter = eventEmitter;
    }

    @Override
    protected Bitmap doInBackground(URI... uris) {
        try (InputStream in = uris[0].toURL().openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
            android.util.Log.w("LoadImageTask", "Could not load " + uris[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
