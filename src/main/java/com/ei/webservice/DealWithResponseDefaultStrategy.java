/*
 * Handles an HTTP response for a WebService in one of two ways, chosen by getStrategy from the
 * Content-Type header. LEGACY parses the body as an XML InputSource through the service's
 * parseResponse. FILE_DOWNLOAD streams the body into a file under the application's files
 * directory and reports start, progress and finish to a WebServiceDownloadListener on the UI
 * thread. Both paths end by calling serviceFinished with whether the handling failed, which is how
 * the service learns the outcome.
 */
package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.xml.sax.InputSource;

/**
 * Default strategy to handle webservice response: try to set the response as xml document, or if the content type is in {application/pdf}
 * download the file into the application files directory, under the downloaded file provider path.
 */
enum DealWithResponseDefaultStrategy implements DealWithResponseStrategyInterface
{
    /**
     * Used for every response whose media type is not in SUPPORTED_FILE_TYPE, including responses
     * without a Content-Type.
     */
    LEGACY
            {
                @Override
                public void onResponse(WebService ws, Call call, Response response)
                {
                    boolean inError = false;
                    // try to get the xml
                    InputSource isource = new InputSource(new BufferedInputStream(response.body().byteStream()));
                    // Encoding precedence: the encoding set on the service wins, then the charset
                    // of the response Content-Type (for example "text/xml; charset=ISO-8859-1"
                    // gives ISO-8859-1), and UTF-8 otherwise.
                    if (ws.getEncoding() != null)
                    {
                        isource.setEncoding(ws.getEncoding());
                    }
                    else if (response.body().contentType() != null && response.body().contentType().charset() != null)
                    {
                        isource.setEncoding(response.body().contentType().charset().name());
                    }
                    else
                    {
                        isource.setEncoding("UTF-8");
                    }
                    // parse the response
                    if (!ws.isDisconnected())
                    {
                        // A disconnected service skips parsing, so inError stays false and the
                        // call is still reported as a success.
                        inError = !ws.parseResponse(isource);
                    }
                    ws.serviceFinished(inError);
                }
            },
    /**
     * Writes the body to disk in NETWORK_BUFFER_SIZE chunks; callbacks are posted to the UI thread
     * only when the service's listener is a WebServiceDownloadListener.
     */
    FILE_DOWNLOAD
            {
                private static final String CONTENT_TYPE = "Content-Type";
                private static final String CONTENT_LENGTH = "Content-Length";
                private static final String CONTENT_FILE_NAME = "Filename";

                private static final int NETWORK_BUFFER_SIZE = 1024;
                // Progress is measured in fiftieths of the file size, so the listener hears at
                // most one update per 2% step.
                private static final int UPDATE_PROGRESS_FREQUENCY = 50;

                @Override
                public void onResponse(final WebService ws, Call call, Response response) throws Exception
                {
                    boolean inError = false;
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    try
                    {
                        String contentType = response.header(CONTENT_TYPE);
                        // Strips parameters, so "application/pdf; charset=binary" becomes
                        // "application/pdf"; a ';' at index 0 is left in place.
                        int index = contentType.indexOf(";");
                        if (index > 0)
                        {
                            contentType = contentType.substring(0, index);
                        }
                        // Stays -1 when Content-Length is missing or not a number; the value is
                        // handed to onDownloadStart and used as the divisor for progress.
                        int fileSize = -1;
                        try
                        {
                            fileSize = Integer.valueOf(response.header(CONTENT_LENGTH));
                        }
                        catch (Exception e)
                        {
                            // if can't get content size, not a big deal
                        }
                        // Copy that the anonymous Runnables below can capture.
                        final int filesize = fileSize;
                        final WebServiceDownloadListener listener = ws.getWsListener() instanceof WebServiceDownloadListener ? (WebServiceDownloadListener) ws.getWsListener() : null;
                        String filename = response.header(CONTENT_FILE_NAME);
                        // Without a Filename header the file gets a random name: "temp" followed
                        // by a UUID.
                        if (filename == null || filename.isEmpty())
                        {
                            filename = "temp" + UUID.randomUUID();// random name with a 'temp' prefix
                        }
                        // Joins the provider path and the file name with a single '/' when the
                        // path has no trailing one, so "downloads" and "a.pdf" give
                        // "downloads/a.pdf".
                        String fileLocation = (EIApplication.getApplication().getFileDownloadedProviderPath().endsWith("/") ? EIApplication.getApplication().getFileDownloadedProviderPath() + filename : EIApplication
                                .getApplication()
                                .getFileDownloadedProviderPath() + "/" + filename);
                        // PDF content always ends in ".pdf", so a header name "report" is stored
                        // as "report.pdf".
                        if ("application/pdf".equals(contentType) && !fileLocation.endsWith(".pdf"))
                        {
                            fileLocation += ".pdf";
                        }
                        final File file = new File(EIApplication.getResourcesContext().getFilesDir(), fileLocation);
                        File downloadDir = new File(EIApplication.getResourcesContext().getFilesDir(), EIApplication.getApplication().getFileDownloadedProviderPath());
                        // Comparing canonical paths rejects a file name such as "../x" that would
                        // resolve outside the download directory before anything is written; the
                        // appended separator also rejects a sibling directory whose name merely
                        // starts with the download directory's name.
                        if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator))
                        {
                            throw new IOException("file name outside of download directory: " + filename);
                        }
                        File f = file.getParentFile();
                        if (f != null)
                        {
                            // Creates the download directory and any subdirectories the file name
                            // introduces.
                            f.mkdirs();
                        }
                        if (listener != null)
                        {
                            // Posted before the streams are opened, so the listener gets the
                            // expected size before any progress.
                            ThreadUtils.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.onDownloadStart(ws ,filesize);
                                }
                            });
                        }
                        bis = new BufferedInputStream(response.body().byteStream());
                        fos = new FileOutputStream(file);

                        // Download the data.
                        int currentProgress = 0, count = 0, lastPercentProgress = 0;
                        byte data[] = new byte[NETWORK_BUFFER_SIZE];
                        // Thread.interrupted() clears the interrupt flag; leaving the loop this
                        // way keeps count at the last read size (0 if nothing was read yet), which
                        // the branch after the loop treats as an interruption.
                        while (!Thread.interrupted())
                        {
                            count = bis.read(data);
                            if (count == -1)
                            {
                                break;
                            }
                            currentProgress += count;
                            fos.write(data, 0, count);

                            if (listener != null)
                            {
                                // Notifies only when the fiftieth bucket advances: with filesize
                                // 100000, 1024 bytes give 1024*50/100000 = 0 and no update, while
                                // 2048 bytes give 1 and an update. The long cast keeps
                                // currentProgress*50 from overflowing int past about 42 MB. With
                                // filesize -1 the quotient is never positive, so no progress is
                                // reported.
                                if (lastPercentProgress < (long) currentProgress * UPDATE_PROGRESS_FREQUENCY / filesize)
                                {
                                    final int finalCurrentProgress = currentProgress;
                                    ThreadUtils.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listener.onDownloadProgress(ws ,finalCurrentProgress, filesize);
                                        }
                                    });
                                    // Stores the bucket just reached rather than the previous one
                                    // plus one, so a read that jumps several buckets triggers a
                                    // single update.
                                    lastPercentProgress = (int) ((long) currentProgress * UPDATE_PROGRESS_FREQUENCY / filesize);
                                }
                            }

                        }
                        // -1 means the end of the stream was reached rather than the loop being
                        // interrupted.
                        if (count == -1)
                        {// download complete
                            try
                            {
                                // Closed before onDownloadFinished is posted so every byte is
                                // written when the listener opens the file; the close in finally
                                // then has nothing left to do.
                                fos.close();
                            }
                            catch (IOException e)
                            {
                            }

                            if (listener != null)
                            {
                                final String mimeType = contentType;
                                ThreadUtils.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        listener.onDownloadFinished(ws ,file, mimeType);
                                    }
                                });
                            }
                        }
                        else
                        {// download interupted
                            // The partial file is removed and the interruption goes through the
                            // catch below.
                            file.delete();
                            throw new InterruptedIOException("download thread interrupted");
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure, including the interruption and the path check above,
                        // cancels the call, marks the service in error and is rethrown once the
                        // finally block has run.
                        call.cancel();
                        inError = true;
                        throw e;// rethrow to the caller
                    }
                    finally
                    {
                        if (bis != null)
                        {
                            try
                            {
                                bis.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                        if (fos != null)
                        {
                            try
                            {
                                fos.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                        // Runs on both paths, so serviceFinished is called before an exception
                        // reaches the caller.
                        ws.serviceFinished(inError);
                    }
                }
            },
    ;

    /**
     * Media types that select FILE_DOWNLOAD; only application/pdf is listed.
     */
    private static final HashSet<String> SUPPORTED_FILE_TYPE = new HashSet<>(Arrays.asList("application/pdf"));

    /**
     * Chooses from the media type without parameters: "application/pdf; name=x" gives
     * FILE_DOWNLOAD, while a missing, empty or other type gives LEGACY.
     */
    static DealWithResponseDefaultStrategy getStrategy(Headers headers)
    {
        //getContentType
        String mimeType = headers.get("Content-Type");
        if (mimeType != null && !mimeType.isEmpty())
        {
            int index = mimeType.indexOf(";");
            if (index > 0)
            {
                mimeType = mimeType.substring(0, index);
            }

            // file download
            if (SUPPORTED_FILE_TYPE.contains(mimeType))
            {
                return DealWithResponseDefaultStrategy.FILE_DOWNLOAD;
            }
        }

        // default
        return DealWithResponseDefaultStrategy.LEGACY;
    }

}
