/*
 * Runs HTTP downloads to a file, each on its own background thread, and tracks each one by an
 * integer id. newDownload builds a downloader, stores it in a shared id-to-downloader table and
 * starts its thread. The worker writes to the file, moves through State and notifies the current
 * listener. setListener and cancel look a downloader up by id from other threads, which is why the
 * fields they read are volatile. freeDownloader both cancels and forgets an id, so later calls
 * with that id do nothing.
 */
package com.ei.spidengine.utils.filedownloader;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.ei.spidengine.SpidApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpidFileDownloader
{
    private static final int NETWORK_BUFFER_SIZE = 1024;

    /**
     * With a known size, progress is reported about this many times per download, once per 1/50th
     * of maxSize.
     */
    private static final int UPDATE_PROGRESS_FREQUENCY = 50; // number of progress steps over the whole download

    /**
     * Every download that has not been freed, keyed by the id returned from newDownload, and read
     * and written only from synchronized static methods.
     */
    private static final SparseArray<SpidFileDownloader> downloadList = new SparseArray<>();

    /**
     * Grows by one for each download; the first id is 1.
     */
    public static int lastUsedKey = 0;

    @NonNull
    private String url;

    @NonNull
    private File    file;

    @NonNull
    private final OkHttpClient client;

    /**
     * Replaced by setListener from other threads while the worker thread reads it before each
     * callback.
     */
    private volatile SpidDownloadListener listener;

    private volatile State state    = State.NOT_STARTED;
    /**
     * Stays -1 when the response has no usable content-length header.
     */
    private volatile int   maxSize  = -1;
    private volatile int   currentProgress = 0;
    private volatile Throwable error = null;
    /**
     * Assigned in start before the thread runs; cancel interrupts it to stop the read loop.
     */
    private Thread thread;

    private SpidFileDownloader(String url, File file, OkHttpClient client, SpidDownloadListener listener)
    {
        this.url = url;
        this.file = file;
        this.client = client;
        this.listener = listener;
    }

    /**
     * Starts a new download.
     *
     * @param url      url of the file to be downloaded
     * @param file     file where to store what is downloaded
     * @param listener listener called on download's events (start, progress, error, finish)
     * @return download id
     */
    public static synchronized int newDownload(@NonNull String url, @NonNull File file, @NonNull SpidDownloadListener listener)
    {
        // Uses the application-wide OkHttp client.
        return newDownload(url, file, SpidApplication.getSpidApplication().getOkHttpClient(), listener);
    }

    /**
     * Starts a new download.
     *
     * @param url      url of the file to be downloaded
     * @param file     file where to store what is downloaded
     * @param client   network client to download the file
     * @param listener listener called on download's events (start, progress, error, finish)
     * @return download id
     */
    public static synchronized int newDownload(@NonNull String url, @NonNull File file, @NonNull OkHttpClient client, @NonNull SpidDownloadListener listener)
    {
        SpidFileDownloader downloader = new SpidFileDownloader(url, file, client, listener);
        // Math.max keeps ids at least 1, so if lastUsedKey was 0 the new id is 1, and an int
        // overflow to a negative value restarts the ids at 1.
        int newDownloaderKey = Math.max(1, lastUsedKey + 1);
        lastUsedKey = newDownloaderKey;
        downloadList.put(newDownloaderKey, downloader);
        // The download begins before the id is returned, so early events reach only the listener
        // passed in here.
        downloader.start();
        return newDownloaderKey;
    }

    /**
     * Retrieves a SpidFileDownloader associated with an id.
     *
     * @param downloaderId download id
     * @return associated SpidFileDownloader
     */
    private static synchronized SpidFileDownloader retrieveDownloader(int downloaderId)
    {
        return downloadList.get(downloaderId);
    }

    public static synchronized void freeDownloader(int id)
    {
        // Unknown or already freed ids are ignored.
        SpidFileDownloader downloader = downloadList.get(id);
        if (downloader != null)
        {
            cancel(id);
            // After removal, setListener and cancel can no longer reach this downloader, though
            // its thread may still be running.
            downloadList.delete(id);
        }
    }

    /**
     * Ensure SpidFileDownloader has not been started already. Starts downloading the file distantly.
     */
    private void start()
    {
        // Each instance can be started only once; newDownload calls this right after construction.
        if (this.state != State.NOT_STARTED)
        {
            throw new IllegalStateException("Download is already started");
        }
        else
        {
            this.thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    startDownload();
                }
            });
            this.thread.start();
        }
    }

    /**
     * Updates a listener on a downloader. If downloader has already started or finished, calls at least one of the
     * listener's callbacks.
     *
     * @param id       download id
     * @param listener listener
     */
    public static void setListener(int id, SpidDownloadListener listener)
    {
        SpidFileDownloader downloader = retrieveDownloader(id);
        if (downloader != null)
        {
            downloader.listener = listener;
            if (listener != null)
            {
                switch (downloader.state)
                {
                    case STARTED:
                        if (downloader.maxSize > 0)
                        {
                            listener.onDownloadProgress(downloader.currentProgress, downloader.maxSize);
                        }
                        else
                        {
                            listener.onDownloadStart(downloader.maxSize);
                        }
                        break;
                    case ERROR:
                        listener.onDownloadError(downloader.error);
                        break;
                    case INTERRUPTED:
                        listener.onDownloadInterrupted();
                        break;
                    case FINISHED:
                        listener.onDownloadFinished(downloader.file);
                        break;
                    case NOT_STARTED:
                    default:
                        break;
                }
            }
        }
    }

    public static void cancel(int downloaderId){
        SpidFileDownloader downloader = retrieveDownloader(downloaderId);
        if (downloader != null)
        {
            // The download stops only when the read loop checks the interrupt flag before its next
            // read.
            downloader.thread.interrupt();
        }
    }

    @WorkerThread
    private void startDownload()
    {
        Call call = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try
        {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            call = this.client.newCall(request);
            // Blocks until response headers arrive.
            Response response = call.execute();

            // A non-2xx response closes the body and ends in ERROR; the error is kept so
            // setListener can replay it.
            if (!response.isSuccessful())
            {
                response.close();
                this.error = new IOException("http response code is not 200: " + response);
                this.state = State.ERROR;
                if (this.listener != null)
                {
                    this.listener.onDownloadError(this.error);
                }
                return;
            }

            this.state = State.STARTED;
            try
            {
                // A missing header makes Integer.valueOf throw, which the catch turns into -1.
                this.maxSize = Integer.valueOf(response.header("content-length"));
            }
            catch (Exception e)
            {
                this.maxSize = -1;
            }
            if (this.listener != null)
            {
                this.listener.onDownloadStart(this.maxSize);
            }

            bis = new BufferedInputStream(response.body().byteStream());
            fos = new FileOutputStream(this.file);
            this.currentProgress = 0;
            long lastProgress = 0;
            int read = 0;
            byte[] buffer = new byte[NETWORK_BUFFER_SIZE];
            // Thread.interrupted clears the flag as it tests it, so an interrupt set by cancel is
            // seen and consumed here.
            while (!Thread.interrupted() && (read = bis.read(buffer)) != -1)
            {
                this.currentProgress += read;
                fos.write(buffer, 0, read);

                // With maxSize 100000, 1024 bytes give 1024*50/100000 = 0 and no callback, while
                // 2048 bytes give 1 and a callback. An unknown size of -1 gives a negative
                // quotient, so no progress is reported.
                if (this.listener != null && lastProgress < (long) this.currentProgress * UPDATE_PROGRESS_FREQUENCY / this.maxSize)
                {
                    this.listener.onDownloadProgress(this.currentProgress, this.maxSize);
                    lastProgress = (long) this.currentProgress * UPDATE_PROGRESS_FREQUENCY / this.maxSize;
                }
            }
            // If the loop stopped on an interrupt, read still holds the last chunk size or its
            // initial 0, never -1.
            if (read != -1){
                this.state = State.INTERRUPTED;
                // Cancelling the call stops the network transfer that the loop no longer reads.
                call.cancel();
                if (this.listener != null)
                {
                    this.listener.onDownloadInterrupted();
                }
            }
            else
            {
                this.state = State.FINISHED;
                if (this.listener != null)
                {
                    this.listener.onDownloadFinished(this.file);
                }
            }
        }
        catch (Exception e)
        {
            this.error = e;
            this.state = State.ERROR;
            if (this.listener != null)
            {
                this.listener.onDownloadError(e);
            }
        }
        finally
        {
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (call != null){
                call.cancel();
            }
        }
    }

    private enum State
    {
        NOT_STARTED,
        STARTED,
        ERROR,
        INTERRUPTED,
        FINISHED
    }
}
