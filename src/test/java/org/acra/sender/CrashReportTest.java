package org.acra.sender;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import spidserver.SpidServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.acra.ACRA;
import org.acra.ReportField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reports reach the crash-report URL of the app's resources (logcrash_url, port 8080), where the stand-in server stores them under ./logcrash. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
	@Test
	public void aWebServiceConnectionErrorIsReportedSilentlyWithItsFields() throws Exception
	{
		// Robolectric gives android.os.Build a public instance field, which ACRA's BUILD collector reads as a
		// constant: the NullPointerException would drop every field collected after it, so BUILD is left out here
		List<ReportField> content = new ArrayList<>(Arrays.asList(ACRA.getConfig().customReportContent()));
		content.remove(ReportField.BUILD);
		ACRA.getConfig().setCustomReportContent(content.toArray(new ReportField[0]));
		File dir = new File("logcrash");
		Set<String> before = new HashSet<>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
		// the app's root URL then names a closed port
		new AppTestSupport().stop();
		SpidServer crashServer = new SpidServer(8080, Paths.get("stubs"));
		try
		{
			SelfcareIdentActivity ident = launch(null);
			logIn(ident, "0612345678", "secret1");
			assertEquals(ident.getString(R.string.common_network_error), waitFor(() -> dialogMessage(ident)));

			// the server stores the report before it answers, and ACRA's send worker ends on the answer
			File report = waitFor(() ->
			{
				for (String name : dir.exists() ? dir.list() : new String[0])
				{
					if (!before.contains(name) && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals("org.acra.SendWorker")))
					{
						return new File(dir, name);
					}
				}
				return null;
			});
			String fields = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
			assertTrue(fields, fields.contains("LEVEL=WARNING\n"));
			assertTrue(fields, fields.contains("DESCRIPTION=IDEService "));
			assertTrue(fields, fields.contains("APP_NAME=Selfcare(com.ei.selfcare)\n"));
			assertTrue(fields, fields.contains("OS=AN\n"));
			assertTrue(fields, fields.contains("IS_SILENT=true\n"));
			assertTrue(fields, fields.contains("APP_VERSION_NAME=V3.2.1\n"));
			assertTrue(fields, fields.contains("STACK_TRACE=java.net.ConnectException"));
		}
		finally
		{
			crashServer.stop();
			for (String name : dir.exists() ? dir.list() : new String[0])
			{
				if (!before.contains(name))
				{
					new File(dir, name).delete();
				}
			}
			dir.delete();
		}
	}
}
