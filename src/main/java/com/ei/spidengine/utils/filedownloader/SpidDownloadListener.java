package com.ei.spidengine.utils.filedownloader;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.File;

/**
 * Listener underwhich downlod events will be triggered.
 *
 * @see SpidFileDownloader
 *
 */
public interface SpidDownloadListener
{

    /**
     * Event called when the download begins.
     *
     * @param maxSize total size of the file, -1 if unknown.
     */
    @WorkerThread
    void onDownloadStart(int maxSize);

    /**
     * Event called while downloading the file, each time the progress advances by a step of the total size.
     *
     * @param currentProgress current size of the file
     * @param maxSize         total size of the file
     */
    @WorkerThread
    void onDownloadProgress(@NonNull long currentProgress, @NonNull long maxSize);

    /**
     * Event called when the download errors.
     *
     * @param exception exception raised while downloading the file
     */
    @WorkerThread
    void onDownloadError(Throwable exception);

    /**
     * Event called when the donwload is interrupted (SpidFileDownloader.cancel(int)).
     */
    @WorkerThread
    void onDownloadInterrupted();

    /**
     * Event called when the download finishes. The file is accessible from now on.
     *
     * @param file file being downloaded
     */
    @WorkerThread
    void onDownloadFinished(@NonNull File file);
}
