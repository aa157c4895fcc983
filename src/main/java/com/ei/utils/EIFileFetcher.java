/*
 * Downloads the first URL given to execute into a file named after the last path segment that
 * setUriToFetch stored. The file goes to the public Downloads folder when external storage is
 * mounted, and otherwise to the app's private files directory. The listener then hears on the main
 * thread either the file's absolute path or an error. setUriToFetch must run before execute so
 * that fileName is set, because doInBackground takes the URL from its arguments and not from
 * urlToFetch.
 */
package com.ei.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class EIFileFetcher extends AsyncTask<URL, Integer, Integer> {
    public interface FileFetcherListener {
        void onFileFetched(String path);

        void onFileFetchError();
    }

    private final Context context;

    private String outputFileName;

    private boolean error = false;

    protected String fileName = null;

    private EIFileFetcher.FileFetcherListener listener = null;

    /**
     * The url to fetch
     */
    public URL urlToFetch = null;

    /**
     * Constructor
     *
     * @param context
     * @param listener
     */
    public EIFileFetcher(Context context, EIFileFetcher.FileFetcherListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Set the url to fetch
     *
     * @param url
     * @return
     */
    public URL setUriToFetch(String url) throws MalformedURLException {
        urlToFetch = new URL(url);
        fileName = Uri.parse(url).getLastPathSegment();
        return urlToFetch;
    }

    @Override
    protected Integer doInBackground(final URL... params) {

        // Only the first URL is used, and any further ones are ignored.
        URL url = params[0];

        InputStream input = null;
        OutputStream output = null;
        try {
            URLConnection conexion = url.openConnection();
            conexion.connect();

            // download the file
            input = new BufferedInputStream(url.openStream());
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File downloadDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File outputFile = new File(downloadDir, fileName);
                // Canonical paths resolve "..", so a name such as "../x" lands outside Downloads
                // and is rejected. The exception sets the error flag.
                if (!isInsideFolder(downloadDir, outputFile)) {
                    throw new FileNotFoundException(fileName);
                }
                outputFileName = outputFile.getAbsolutePath();
                output = new FileOutputStream(outputFileName);

            } else {
                File filesDir = context.getFilesDir();
                if (!isInsideFolder(filesDir, new File(filesDir, fileName))) {
                    throw new FileNotFoundException(fileName);
                }
                // MODE_WORLD_READABLE throws a SecurityException from Android 7 on.
                output = context.openFileOutput(fileName,
                        Context.MODE_PRIVATE);
                // This rebuilds the path that openFileOutput wrote under getFilesDir, so the
                // listener receives the real location.
                outputFileName = context.getFilesDir() + "/" + fileName;
            }

            // The copy works in 1024-byte chunks until read returns -1, writing only the count
            // bytes actually read.
            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (FileNotFoundException ex) {
            // The error flag makes onPostExecute report the error, on the main thread, instead of
            // success.
            error = true;

        } catch (IOException ex) {
            error = true;

        } finally {
            // After a failed read or write the streams are still open. Closing them again after a
            // successful download does nothing.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
            }
        }
        // The return value is always null, and success or failure reaches onPostExecute only
        // through the error flag.
        return null;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator stops a sibling like "/x/files2" from matching the prefix
        // "/x/files".
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener is called without a null check, on the main thread after doInBackground
        // ends.
        if (error == false) {
            listener.onFileFetched(outputFileName);
        } else {
            listener.onFileFetchError();
        }
    }
}
