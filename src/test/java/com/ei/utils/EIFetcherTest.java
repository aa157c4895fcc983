/*
 * Exercises EIImageFetcher and EIFileFetcher, both AsyncTasks, against a MockWebServer rule whose
 * queued replies are used in order: a PNG and a 404 for the image fetcher, then three small bodies
 * for the file fetcher. The image part checks that the decoded bitmap lands in the ImageView and
 * that a failed fetch leaves it unchanged. The file part checks where the file is written for each
 * external storage state, and that a name leading out of Downloads ends in an error told on the
 * main thread.
 */
package com.ei.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The framework's (deprecated) fetchers: an image into an ImageView, a file into the Downloads folder.
 */
@RunWith(RobolectricTestRunner.class)
public class EIFetcherTest
{
	@Rule
	public final MockWebServer server = new MockWebServer();

	@Test
	public void fetchersPutTheImageInItsViewAndTheFileInDownloads() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 3 RGB image encoded to PNG with the JDK's ImageIO, so the width check can
		// recognise the decoded bitmap.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
		server.enqueue(new MockResponse().setResponseCode(404));
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// This fetch passes a java.net.URL and the failing one below passes a String, so both
		// constructors are used.
		new EIImageFetcher(view, server.url("/logo.png").url()).execute();
		// Polls until the view holds a drawable, then returns that drawable's bitmap.
		Bitmap bitmap = waitFor(() -> view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap());
		assertEquals(4, bitmap.getWidth());
		// an image that can't be had leaves the view as it is
		final EIImageFetcher failing = new EIImageFetcher(view, server.url("/none.png").toString());
		// Waits on the task status because a failed image fetch gives no callback to wait for.
		failing.execute();
		waitFor(() -> failing.getStatus() == AsyncTask.Status.FINISHED);
		// assertSame: the very bitmap from the first fetch is still in place.
		assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());

		// One reply for each of the three file fetches below.
		for (int i = 0; i < 3; i++)
		{
			server.enqueue(new MockResponse().setBody("%PDF"));
		}
		// Synchronized since the listener may be called from a worker thread while the test thread
		// polls.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		EIFileFetcher.FileFetcherListener listener = new EIFileFetcher.FileFetcherListener()
		{
			@Override
			public void onFileFetched(String path)
			{
				events.add(path);
			}

			@Override
			public void onFileFetchError()
			{
				// Records which thread the error was told on, so the last check can require the
				// main thread.
				events.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
			}
		};
		// no external storage: into the app's files
		EIFileFetcher fetcher = new EIFileFetcher(RuntimeEnvironment.getApplication(), listener);
		// The saved file takes the URL's last path segment, cgu.pdf, as its name.
		fetcher.execute(fetcher.setUriToFetch(server.url("/docs/cgu.pdf").toString()));
		waitFor(() -> events.size() == 1);
		// With external storage not mounted, the path reported is inside the app's files
		// directory.
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cgu.pdf").getPath(), events.get(0));
		// external storage: into Downloads
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh fetcher each time, since an AsyncTask runs only once.
		fetcher = new EIFileFetcher(RuntimeEnvironment.getApplication(), listener);
		fetcher.execute(fetcher.setUriToFetch(server.url("/docs/cgu.pdf").toString()));
		waitFor(() -> events.size() == 2);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cgu.pdf");
		assertEquals(file.getAbsolutePath(), events.get(1));
		assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// a name leading out of the Downloads folder is refused, and told on the main thread
		fetcher = new EIFileFetcher(RuntimeEnvironment.getApplication(), listener);
		// %2F is an encoded slash, so the decoded name is ../cgu.pdf, which would resolve outside
		// Downloads; the fetch must end in onFileFetchError instead.
		fetcher.execute(fetcher.setUriToFetch(server.url("/docs/..%2Fcgu.pdf").toString()));
		waitFor(() -> events.size() == 3);
		assertEquals("error", events.get(2));
	}
}
