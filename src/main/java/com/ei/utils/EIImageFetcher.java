package com.ei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

@Deprecated
public class EIImageFetcher extends AsyncTask<String, Void, Bitmap> {
    private final ImageView imageView;

    private URL urlToDecode;

    private String urlStringToDecode;

    /**
     * The construtor that takes the imageview and the url of image to load
     *
     * @param iv
     * @param urlToDecodeString
     */
    public EIImageFetcher(ImageView iv, String urlToDecodeString) {
        imageView = iv;
        urlStringToDecode = urlToDecodeString;
    }

    /**
     * The construtor that takes the imageview and the URL object of image to
     * load
     *
     * @param iv
     * @param urlToDecode
     */
    public EIImageFetcher(ImageView iv, URL urlToDecode) {
        imageView = iv;
        this.urlToDecode = urlToDecode;
    }

    /**
     * Call the async execution
     */
    public void execute() {
        // The argument is ignored, because doInBackground reads only the fields set by the
        // constructor.
        execute("");
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try {
            // A URL object takes priority over the string. The string is parsed only when no URL
            // object was given.
            if (urlToDecode == null) {
                urlToDecode = new URL(urlStringToDecode);
            }
            InputStream input = urlToDecode.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            // Closing the stream frees the connection.
            input.close();
        } catch (Exception e) {

        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // On failure, or when the bitmap has no height, the view keeps its current image.
        if (result != null && result.getHeight() > 0) {
            imageView.setImageBitmap(result);
        }
    }
}
