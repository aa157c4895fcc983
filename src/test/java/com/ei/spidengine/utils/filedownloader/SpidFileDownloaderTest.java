/*
 * Starts downloads with SpidFileDownloader against a MockWebServer rule and records every listener
 * callback as a string in a Recorder. The tests count these events: one start, fifty progress
 * reports and one finish, with the file's size then checked on disk. The id returned by
 * newDownload is later used to attach another listener and to free the downloader.
 */
package com.ei.spidengine.utils.filedownloader;

import android.os.Looper;

import java.io.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Background file downloads through the app's client: progress, replay of the state to a late listener, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class SpidFileDownloaderTest
{
	@Rule
	public final MockWebServer server = new MockWebServer();

	@Test
	public void downloadReportsItsProgressAndItsEnd() throws Exception
	{
		// 100 KiB of zeros, that is 102400 bytes, so the start event reports 102400 as the size.
		server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100 * 1024])));
		// Queued second, it answers the later /none.pdf request, since the mock server hands out
		// responses in order.
		server.enqueue(new MockResponse().setResponseCode(404));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.pdf");

		Recorder recorder = new Recorder();
		int id = SpidFileDownloader.newDownload(server.url("/bill.pdf").toString(), file, recorder);
		waitFor(() -> recorder.events.contains("finished " + file.getName()));
		assertEquals("start 102400", recorder.events.get(0));
		// 52 events: start at index 0, progress at 1 to 50, finished at 51, so there are exactly
		// fifty progress reports and the last one reports the full size.
		assertEquals(52, recorder.events.size());
		assertEquals("progress 102400/102400", recorder.events.get(50));
		assertEquals(102400, file.length());
		// No callback of the download ran on the main looper.
		assertFalse(recorder.onMainThread);

		// a listener set later learns the end
		Recorder late = new Recorder();
		SpidFileDownloader.setListener(id, late);
		// The replay happens within setListener, since the check follows at once, and the new
		// listener receives only the finish.
		assertEquals("[finished bill.pdf]", late.events.toString());
		SpidFileDownloader.freeDownloader(id);

		Recorder failed = new Recorder();
		SpidFileDownloader.newDownload(server.url("/none.pdf").toString(), new File(file.getParent(), "none.pdf"), failed);
		waitFor(() -> !failed.events.isEmpty());
		// The 404 surfaces through onDownloadError with a message containing the status code.
		assertTrue(failed.events.get(0), failed.events.get(0).startsWith("error") && failed.events.get(0).contains("404"));
	}

	@Test
	public void downloadOverFortyThreeMegabytesReportsItsProgressToTheEnd() throws Exception
	{
		// 44 MiB is 46137344 bytes; at this size progress must still count fifty steps and reach
		// the full size.
		server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[44 * 1024 * 1024])));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");

		Recorder recorder = new Recorder();
		SpidFileDownloader.newDownload(server.url("/video.mp4").toString(), file, recorder);
		waitFor(() -> recorder.events.contains("finished " + file.getName()));
		assertEquals(52, recorder.events.size());
		assertEquals("progress 46137344/46137344", recorder.events.get(50));
	}

	static class Recorder implements SpidDownloadListener
	{
		/**
		 * Synchronized because callbacks add from the download thread while the test thread reads.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Only ever set, never cleared: it becomes true if any single callback ran on the main
		 * looper.
		 */
		volatile boolean onMainThread;

		private void note(String event)
		{
			onMainThread |= Looper.myLooper() == Looper.getMainLooper();
			events.add(event);
		}

		@Override
		public void onDownloadStart(int maxSize)
		{
			note("start " + maxSize);
		}

		@Override
		public void onDownloadProgress(long currentProgress, long maxSize)
		{
			note("progress " + currentProgress + "/" + maxSize);
		}

		@Override
		public void onDownloadError(Throwable exception)
		{
			note("error " + exception.getMessage());
		}

		@Override
		public void onDownloadInterrupted()
		{
			note("interrupted");
		}

		@Override
		public void onDownloadFinished(File file)
		{
			note("finished " + file.getName());
		}
	}
}
