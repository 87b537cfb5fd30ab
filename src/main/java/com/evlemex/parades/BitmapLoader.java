/*
 * Downloads an image over HTTP on a background thread and shows it in an ImageView, decoded at a
 * reduced sample size that fits the view. The view is held only through a weak reference, so a
 * pending download does not keep it alive; if the view is gone when the bytes arrive, nothing is
 * decoded. onPostExecute shows the bitmap, or shows the fallback drawable when the result is null
 * and a fallback id was given. A cancelled task leaves the view untouched. The URL is the first
 * argument passed to execute.
 */
package com.evlemex.parades;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapLoader extends AsyncTask<String, Integer, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    /**
     * The value -1 means no fallback is shown when the download or decoding fails.
     */
    private int fallbackResId = -1;

    public BitmapLoader(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    public BitmapLoader(ImageView imageView, int fallbackBMResId) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        fallbackResId = fallbackBMResId;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        byte[] content = null;

        String url = params[0];

        HttpClient req = new DefaultHttpClient();
        HttpResponse resp;

        try {
            HttpGet get = new HttpGet(url);

            resp = req.execute(get);

            HttpEntity entity = resp.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();
                try {
                    // A negative content length means the size is unknown. In that case the body
                    // is read in 8 KB chunks into a growing buffer; otherwise an array of the
                    // exact size is allocated and filled until it is full or the stream ends.
                    if (entity.getContentLength() < 0) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream(1024 * 16);

                        byte[] buffer = new byte[8 * 1024];
                        int count;

                        while ((count = instream.read(buffer, 0, buffer.length)) != -1) {
                            output.write(buffer, 0, count);
                        }

                        content = output.toByteArray();
                    } else {
                        content = new byte[(int) entity.getContentLength()];
                        int offset = 0;
                        int count;

                        while (offset < content.length
                                && (count = instream.read(content, offset, content.length - offset)) != -1) {
                            offset += count;
                        }
                    }

                    // The view's size is read on the background thread. It is 0 if the view has
                    // not been laid out, and decodeBitmap replaces 0 with 500.
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        return decodeBitmap(content, imageView.getWidth(), imageView.getHeight());
                    }
                } finally {
                    // This runs on the early return as well, so the stream is closed and the
                    // entity consumed before the bitmap is handed back.
                    if (instream != null) {
                        instream.close();
                    }
                    // Important for reusing the connection.
                    // Flush entity content
                    entity.consumeContent();
                }
            }
        } catch (Exception ex) {
            // Any failure ends in the null return below, which makes onPostExecute show the
            // fallback.
            ex.printStackTrace();
        } finally {
            // The client is shut down on every path, including the successful return.
            req.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        if (!isCancelled()) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                } else {
                    if (fallbackResId != -1)
                        imageView.setImageDrawable(imageView.getResources().getDrawable(fallbackResId));
                }
            }
        }
    }

    /*
    * Compressing & resizing to avoid out-of-memory error
    *
    */
    private static Bitmap decodeBitmap(byte[] data, int width, int height) {
        if (width == 0) width = 500;
        if (height == 0) height = 500;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        int bmWidth = opts.outWidth;
        int bmHeight = opts.outHeight;

        // Find suitable resize factor
        int scale = Math.min(bmWidth / width, bmHeight / height);
        // Integer division gives the factor. For a 1200×900 image and a 300×300 view, min(4, 3) =
        // 3. For an image smaller than the view, such as 400 px wide against 500, the division
        // gives 0, which becomes 1 so the image is decoded at full size.
        if (scale == 0) scale = 1;

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;

        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
