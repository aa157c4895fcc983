/*
 * Runs the app's UserInfosService and IDEService, plus two small subclasses of JsonWebService and
 * MultipartWebService, against a MockWebServer whose URL under /selfcare/ becomes the app's root.
 * Each call clears the shared Recorder, starts the service and waits until onServiceFinished is
 * recorded. Results, errors and the finish are then checked in the order the listener received
 * them, and the recorded requests show path, query, body and headers. setUp must run before any
 * call, and tearDown resets the override so it does not carry into other tests.
 */
package com.ei.webservice;

import com.ei.containers.Date;
import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.IDE.IDEService;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Calls to a local server through the app's own services (JSON and XML) and minimal services as an
 * app would write them (multipart, JSON body): results, error mapping, and what the server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest
{
	/**
	 * A fresh server for each test instance, started in setUp rather than as a rule.
	 */
	private final MockWebServer server = new MockWebServer();
	/**
	 * Shared by every call in a test; call() clears it first.
	 */
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception
	{
		server.start();
		// The root ends in /selfcare/, so a service named infos_utilisateur is sent to
		// /selfcare/infos_utilisateur.
		SelfcarePreferences.setOverrideRootUrl(server.url("/selfcare/").toString());
	}

	@After
	public void tearDown() throws Exception
	{
		SelfcarePreferences.setOverrideRootUrl(null);
		server.shutdown();
	}

	@Test
	public void jsonServiceGivesResultOrSessionServiceOrConnectionError() throws Exception
	{
		// Four replies, used by the four calls below in order: success, returnCode 1, returnCode
		// 7, then HTTP 500.
		server.enqueue(json("{\"returnCode\":0,\"message\":\"\",\"user\":{\"userName\":\"Alice Martin\",\"login\":\"alice\"}}"));
		server.enqueue(json("{\"returnCode\":1,\"message\":\"Session expir\u00e9e\"}"));
		server.enqueue(json("{\"returnCode\":7,\"message\":\"Service indisponible\"}"));
		server.enqueue(new MockResponse().setResponseCode(500));

		call(new UserInfosService("infos_utilisateur", recorder));
		// A success reports the user, then the finish.
		assertEquals(Arrays.asList("user Alice Martin/alice", "finished"), recorder.take());
		HttpUrl sent = server.takeRequest().getRequestUrl();
		// relative to the root, GET parameters in the query; the null device id is left out
		assertEquals("/selfcare/infos_utilisateur", sent.encodedPath());
		// queryParameterNames keeps insertion order, so this also checks the order in which the
		// service added its parameters.
		assertEquals("[_wsversion, appVersion, _media]", sent.queryParameterNames().toString());
		assertEquals("3.2.1", sent.queryParameter("appVersion"));
		assertEquals("AN", sent.queryParameter("_media"));

		call(new UserInfosService("infos_utilisateur", recorder));
		// returnCode 1 maps to SessionException carrying the server message, and the finish still
		// follows the error.
		assertEquals(Arrays.asList("SessionException Session expir\u00e9e", "finished"), recorder.take());
		call(new UserInfosService("infos_utilisateur", recorder));
		// Another non-zero code, here 7, maps to ServiceException carrying that code.
		assertEquals(Arrays.asList("ServiceException 7 Service indisponible", "finished"), recorder.take());
		call(new UserInfosService("infos_utilisateur", recorder));
		// HTTP 500 maps to ConnectionException; only the class name is checked.
		assertEquals("ConnectionException", recorder.take().get(0).split(" ")[0]);
	}

	@Test
	public void xmlServiceGivesResultOrSessionOrServiceError() throws Exception
	{
		// XML replies carry code_retour and msg_retour; the extra ver block holds the three values
		// passed to onIDEResponse.
		server.enqueue(xml(0, "OK", "<ver><ver_status>2</ver_status><ver_msg>Nouvelle version</ver_msg><ver_url>http://x/app</ver_url></ver>"));
		server.enqueue(xml(1, "Session expir\u00e9e", ""));
		server.enqueue(xml(3, "<!-- refus -->Identifiant ou mot de passe incorrect", ""));

		call(new IDEService("ide", "alice", "s3cret", "V3.2.1", recorder));
		assertEquals(Arrays.asList("ide 2 Nouvelle version http://x/app", "finished"), recorder.take());
		RecordedRequest sent = server.takeRequest();
		assertEquals("POST /selfcare/ide", sent.getMethod() + " " + sent.getPath());
		// The IDE service posts a urlencoded form in this fixed order, with _wsversion and _media
		// after its own fields.
		assertEquals("_cm_user=alice&_cm_pwd=s3cret&_appversion=V3.2.1&_wsversion=2&_media=AN", sent.getBody().readUtf8());

		call(new IDEService("ide", "alice", "bad", "V3.2.1", recorder));
		assertEquals(Arrays.asList("SessionException Session expir\u00e9e", "finished"), recorder.take());
		call(new IDEService("ide", "alice", "bad", "V3.2.1", recorder));
		// The leading XML comment is gone: only the text of msg_retour reaches the exception.
		assertEquals(Arrays.asList("ServiceException 3 Identifiant ou mot de passe incorrect", "finished"), recorder.take());
	}

	@Test
	public void multipartCallSendsFilePart() throws Exception
	{
		server.enqueue(new MockResponse().setBody("OK"));
		Upload upload = new Upload(recorder);
		upload.addParameter("comment", "recto");
		// A bytes parameter with a media type and a file name becomes a file part.
		upload.addParameter(new RequestParameter("scan", MediaType.parse("image/jpeg"), new byte[] { 'J', 'P', 'G', '!' }, "photo.jpg"));
		call(upload);
		assertEquals(Arrays.asList("finished"), recorder.take());

		RecordedRequest sent = server.takeRequest();
		String type = sent.getHeader("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after boundary= in the header; splitting the body on
		// --boundary gives one chunk per part, plus the chunks before the first part and after the
		// last.
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		List<String> parts = new ArrayList<>();
		for (String part : sent.getBody().readUtf8().split("--" + boundary))
		{
			// Chunks without a blank line between headers and body, such as the closing one, are
			// skipped.
			int blank = part.indexOf("\r\n\r\n");
			if (blank > 0)
			{
				// Content-Length lines are dropped so the comparison does not depend on sizes;
				// each part reduces to headers | body.
				parts.add(part.substring(0, blank).replaceAll("\r\nContent-Length: \\d+", "").trim() + " | " + part.substring(blank + 4).trim());
			}
		}
		// Parts follow the order in which parameters were added, with _media last.
		assertEquals(Arrays.asList("Content-Disposition: form-data; name=\"comment\" | recto",
				"Content-Disposition: form-data; name=\"scan\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg | JPG!",
				"Content-Disposition: form-data; name=\"_media\" | AN"), parts);
	}

	@Test
	public void getQueryKeepsNonEmptyValuesAndPostSendsJsonBody() throws Exception
	{
		server.enqueue(new MockResponse().setBody("OK"));
		server.enqueue(new MockResponse().setBody("OK"));
		// GET: parameters go into the query.
		JsonCall get = new JsonCall(WebService.HTTP_METHOD.GET, recorder);
		get.addParameter("q", "prix");
		get.addParameter("empty", "");
		get.addParameter("none", null);
		get.addParameter("page", 2);
		// A Date parameter is sent in the same text form it was parsed from.
		get.addParameter("since", Date.parse("2024-12-25T14:30:00"));
		call(get);
		HttpUrl url = server.takeRequest().getRequestUrl();
		assertEquals("/selfcare/offres", url.encodedPath());
		// The empty and null values are left out of the query, while the int and the Date are
		// kept, followed by _media.
		assertEquals("[q, page, since, _media]", url.queryParameterNames().toString());
		assertEquals("2024-12-25T14:30:00", url.queryParameter("since"));

		JsonCall post = new JsonCall(WebService.HTTP_METHOD.POST, recorder);
		post.addParameter("login", "alice");
		post.addParameter("count", 2);
		call(post);
		RecordedRequest sent = server.takeRequest();
		assertEquals("/selfcare/offres", sent.getPath());
		// A POST from a JsonWebService sends a JSON object body instead of a form.
		assertEquals("application/json; charset=utf-8", sent.getHeader("Content-Type"));
		org.json.JSONObject body = new org.json.JSONObject(sent.getBody().readUtf8());
		// Exactly two keys: the JSON body carries only the given parameters, without _media.
		assertEquals("2 alice 2", body.length() + " " + body.getString("login") + " " + body.get("count"));
	}

	@Test
	public void textNumbersAndEmptyHeadersAreSentAsGiven() throws Exception
	{
		server.enqueue(new MockResponse().setBody("OK"));
		server.enqueue(new MockResponse().setBody("OK"));
		JsonCall post = new JsonCall(WebService.HTTP_METHOD.POST, recorder);
		// Quotes, a newline, a tab and a backslash must survive JSON escaping and come back
		// unchanged.
		post.addParameter("note", "Ligne \"A\"\n\tC:\\docs");
		// A null header value is sent as an empty header rather than dropped.
		post.addHeaderParameters("X-Trace", null);
		call(post);
		assertEquals(Arrays.asList("finished"), recorder.take());
		RecordedRequest sent = server.takeRequest();
		assertEquals("", sent.getHeader("X-Trace"));
		assertEquals("Ligne \"A\"\n\tC:\\docs", new org.json.JSONObject(sent.getBody().readUtf8()).getString("note"));

		Upload upload = new Upload(recorder);
		// Added straight to the parameter list as an int; the multipart part holds it as the text
		// 2, one byte long.
		upload.getRequestParameters().add(new RequestParameter("copies", 2));
		call(upload);
		assertEquals(Arrays.asList("finished"), recorder.take());
		String body = server.takeRequest().getBody().readUtf8();
		assertTrue(body, body.contains("name=\"copies\"\r\nContent-Length: 1\r\n\r\n2\r\n"));
	}

	@Test
	public void synchronousCallRunsOnAWorkerAndCanBeInterrupted() throws Exception
	{
		// The first reply answers the first synchronous call; the second never answers, so the
		// second call hangs until it is interrupted.
		server.enqueue(new MockResponse().setBody("OK"));
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
		final List<String> parsed = Collections.synchronizedList(new ArrayList<String>());
		// parseResponse records that parsing ran; the interrupted call must not reach it.
		final JsonCall service = new JsonCall(WebService.HTTP_METHOD.GET, recorder)
		{
			@Override
			public boolean parseResponse(InputSource inputStream)
			{
				parsed.add("parsed");
				return true;
			}
		};
		// a plain worker thread, without a Looper
		Thread worker = new Thread(service::startSynchronous);
		worker.start();
		// Waits up to five seconds for startSynchronous to return on the worker.
		worker.join(5000);
		assertEquals(Arrays.asList("parsed"), parsed);
		// The finish may reach the recorder after the parse, so it is polled for.
		AppTestSupport.waitFor(() -> recorder.events.contains("finished"));
		assertEquals(Arrays.asList("finished"), recorder.take());

		// no answer: the main thread cancels the call while the worker waits for it
		worker = new Thread(service::startSynchronous);
		worker.start();
		// The first takeRequest returns the first call's request, still unread in the server; the
		// second blocks until the hanging call reaches the server, so the interrupt comes while
		// the worker waits.
		server.takeRequest();
		server.takeRequest();
		// Interrupting from the main thread ends the call; it still reports finished, and parsed
		// keeps its single entry.
		service.interrupt();
		AppTestSupport.waitFor(() -> recorder.events.contains("finished"));
		assertEquals(Arrays.asList("finished"), recorder.take());
		assertEquals(Arrays.asList("parsed"), parsed);
	}

	/**
	 * JSON reply with an explicit UTF-8 content type, so the accented message decodes as sent.
	 */
	private static MockResponse json(String body)
	{
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
	}

	/**
	 * Wraps the code, the message and extra elements in a reponse document that declares UTF-8.
	 */
	private static MockResponse xml(int code, String message, String more)
	{
		return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<reponse><code_retour>" + code + "</code_retour><msg_retour>" + message + "</msg_retour>" + more + "</reponse>");
	}

	/**
	 * Clears earlier events, starts the service and blocks until the finish is recorded; the error
	 * paths above also end with finished, so this returns on failures too.
	 */
	private void call(WebService service) throws Exception
	{
		recorder.events.clear();
		service.start();
		AppTestSupport.waitFor(() -> recorder.events.contains("finished"));
	}

	/** A minimal multipart upload as an app writes one, against the app's root. */
	private static class Upload extends MultipartWebService
	{
		Upload(WebServiceListener listener)
		{
			super("upload", listener);
		}

		@Override
		protected String getBaseUrl()
		{
			// The override root, so the upload reaches the mock server at /selfcare/upload.
			return SelfcarePreferences.getOverrideRootUrl();
		}

		@Override
		public boolean needsAuthentication()
		{
			return false;
		}

		@Override
		public boolean parseResponse(InputSource inputStream)
		{
			return true;
		}
	}

	/** A minimal JSON service whose method is set before its parameters are added. */
	private static class JsonCall extends JsonWebService
	{
		/**
		 * Fixed per instance; the tests build one GET and one POST to see both ways parameters are
		 * sent.
		 */
		private final HTTP_METHOD method;

		JsonCall(HTTP_METHOD method, WebServiceListener listener)
		{
			super("offres", listener);
			this.method = method;
		}

		@Override
		public HTTP_METHOD getHttpMethod()
		{
			return method;
		}

		@Override
		protected String getBaseUrl()
		{
			return SelfcarePreferences.getOverrideRootUrl();
		}

		@Override
		public boolean needsAuthentication()
		{
			return false;
		}

		@Override
		public boolean parseResponse(InputSource inputStream)
		{
			return true;
		}
	}

	/** Records what a service tells its listener, in order. */
	private static class Recorder implements UserInfosListener, IDEListener
	{
		/**
		 * Events in arrival order; take() empties the list.
		 */
		final List<String> events = new ArrayList<>();

		/**
		 * Returns a copy and clears the list, so each assertion sees only the events of the latest
		 * call.
		 */
		List<String> take()
		{
			List<String> taken = new ArrayList<>(events);
			events.clear();
			return taken;
		}

		@Override
		public void onUserInfosResponse(UserInfosService service, UserInfosResponse response)
		{
			events.add("user " + response.getUser().getUserName() + "/" + response.getUser().getLogin());
		}

		@Override
		public void onIDEResponse(int verStatus, String verMsg, String verUrl)
		{
			events.add("ide " + verStatus + " " + verMsg + " " + verUrl);
		}

		@Override
		public void onServiceStarted(WebService webService)
		{
		}

		@Override
		public void onServiceFinished(WebService webService)
		{
			events.add("finished");
		}

		@Override
		public void onError(WebServiceException e, WebService webService)
		{
			// Formats an error as class name, then the result code for a ServiceException, then
			// the message, for example ServiceException 7 Service indisponible.
			events.add(e.getClass().getSimpleName() + (e instanceof ServiceException ? " " + ((ServiceException) e).resultCode : "") + " " + e.getMessage());
		}
	}
}
