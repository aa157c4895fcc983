/*
 * Runs one HTTP request through a single OkHttp client shared by every instance, and reports the
 * outcome to a listener and to ObserverService. Subclasses supply the base URL, the HTTP method
 * and response parsing. Callers add parameters, headers and resource identifiers, then call
 * start() or startSynchronous(). start() builds the request and either executes it on the calling
 * thread or enqueues it; in both cases the result comes back through onResponse or onFailure.
 * Errors go through handleConnectionExceptions, and all listener and observer callbacks are posted
 * to publishHandler. The volatile running flag and call are shared with interrupt(), which may run
 * on another thread.
 */
package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ei.EIApplication;
import com.ei.utils.ObserverService;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.interceptors.EICookieInterceptor;
import com.ei.webservice.utils.WebServiceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.acra.ACRA;
import org.xml.sax.InputSource;

/**
 * Implements okhttp3.Callback itself, so an enqueued call delivers its result straight back to
 * this instance's onResponse or onFailure.
 */
public abstract class WebService implements okhttp3.Callback {

    /**
     * start() passes name() as the request method, and the HttpMethod checks use toString(); for
     * this enum both give the constant's name, such as "POST".
     */
    public enum HTTP_METHOD {GET, POST, PUT, DELETE}

    protected static final MediaType MEDIA_TYPE_URL_ENCODED_UTF8 = MediaType.parse(
            "application/x-www-form-urlencoded;charset=utf-8");

    private static final long CONNECT_TIMEOUT = 20000;
    private static final long READ_TIMEOUT = 20000;
    private static final long WRITE_TIMEOUT = 20000;
    /**
     * Built once in the static block below with the cookie interceptor and 20000 ms connect, read
     * and write timeouts. Each request from every subclass goes through this one client unless
     * getOkhttpClient() is overridden.
     */
    private static final OkHttpClient client;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new EICookieInterceptor());
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    public OkHttpClient getOkhttpClient() {
        return client;
    }

    protected String url;
    /**
     * Whether the call is executed on the calling thread instead of being enqueued.
     */
    private boolean synchronousCall = false;
    /**
     * Volatile so that interrupt(), which is not synchronized, sees the call assigned by start()
     * on another thread.
     */
    private volatile Call call;
    private Headers responseHeaderFields;
    private int responseHttpCode;
    /**
     * Only suppresses ObserverService.notifyError in serviceFinished; the listener's onError is
     * still posted.
     */
    protected boolean dontNotifyError;
    private final List<RequestParameter> requestParameters;
    private final List<Pair<String, String>> resourcesIds;
    private final List<Pair<String, String>> optionalUrlParameters;
    /**
     * Null until start() or mockStart() assigns it; serviceStarted, serviceFinished and
     * notifyErrorToListener dereference it.
     */
    protected Handler publishHandler = null;
    protected boolean canBeFile = false;
    private final WebServiceListener wsListener;
    private final List<Pair<String, String>> headerParameters = new ArrayList<>();
    /**
     * set this attribute to true if the service doesn't need to read response.
     */
    private boolean disconnect = false;

    /**
     * With disconnect true, the request carries "connection: close" and handleConnectionExceptions
     * posts no onError to the listener.
     */
    public WebService(String url, WebServiceListener listener, boolean disconnect) {
        dontNotifyError = false;
        wsListener = listener;
        this.url = url;
        this.disconnect = disconnect;
        requestParameters = new ArrayList<>();
        optionalUrlParameters = new ArrayList<>();
        resourcesIds = new ArrayList<>();
    }

    protected List<Pair<String, String>> getResourcesIds() {
        return resourcesIds;
    }

    protected List<RequestParameter> getRequestParameters() {
        return requestParameters;
    }

    protected List<Pair<String, String>> getOptionalUrlParameters() {
        return optionalUrlParameters;
    }

    public WebService(String url, WebServiceListener listener) {
        this(url, listener, false);
    }

    /**
     * Called on every start(). serviceFinished clears the request parameters, so after a finished
     * run this "_media" entry is not duplicated, but parameters the caller added are gone too.
     */
    protected void addDefaultParameters() {
        getRequestParameters().add(new RequestParameter("_media", "AN"));
    }

    /**
     * A null value is kept as a null pair and sent later as an empty header value.
     */
    public void addHeaderParameters(String name, Object value) {
        if (value == null) {
            headerParameters.add(new Pair<>(name, null));
        } else {
            headerParameters.add(new Pair<>(name, value.toString()));
        }
    }

    protected void addDefaultHeaders() {
        headerParameters.add(new Pair<>(
                "Accept", "text/html,application/xml,application/json"));
    }

    protected MediaType getMediaType() {
        return MEDIA_TYPE_URL_ENCODED_UTF8;
    }

    @NonNull
    protected String getUserAgent() {
        // Gives a value such as "AndroidVersion:<release>;Model:<model>" from the device's build
        // fields.
        return "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL;
    }

    abstract protected String getBaseUrl();

    public abstract boolean needsAuthentication();

    public abstract boolean parseResponse(InputSource inputStream);

    /**
     * @return the return code of the web service that signifies that the session has expired
     * null if you are not sure that the WS got a session
     */
    public Integer getExpireReturnCode() {
        // Default session-expired code is 1; subclasses override it, or return null when unsure.
        return 1;
    }

    public boolean isReturnCodeRequestingNewSession(int returnCode) {
        return false;
    }

    public boolean isReturnCodeSuccess(int returnCode) {
        // By default only a return code of 0 counts as success.
        return returnCode == 0;
    }

    /**
     * If the user wants a precise error to be sent, he will needs to override
     * this method.
     */
    public WebServiceException handleCustomWebServiceException(
            WebServiceResponseInterface webServiceResponse) {
        return null;
    }

    /**
     * Parameters without a content type go through the same WebServiceUtils path as name/value
     * pairs; those with one are appended unchanged.
     */
    public void addParameter(RequestParameter parameter) {
        if (parameter.contentType == null) {
            addParameter(parameter.name, parameter.value);
        } else {
            getRequestParameters().add(parameter);
        }
    }

    public void addParameter(String name, Object value) {
        WebServiceUtils.addParameter(getRequestParameters(), name, value);
    }

    public void addOptionalUrlParameter(String name, Object value) {
        WebServiceUtils.addOptionalUrlParameter(getOptionalUrlParameters(), name, value);
    }

    public void addRessourceIdentifier(String identifier, String id) {
        WebServiceUtils.addResourceIdentifier(getResourcesIds(), identifier, id);
    }

    @Nullable
    public HttpUrl getHttpUrl() {
        // HttpUrl.parse returns null for an unparseable URL. In that case null is returned only if
        // no query needs to be added, which is why the method is @Nullable.
        final HttpUrl parsedUrl = HttpUrl.parse(WebServiceUtils.getCompleteURL(getBaseUrl(), url,
                getResourcesIds()));
        List<Pair<String, String>> optionalParam = getOptionalUrlParameters();
        HttpUrl computedUrl = parsedUrl;

        // A builder is needed when the method carries no body, so parameters move into the query,
        // or when optional URL parameters exist. For example, a GET with a="x", b=5 and c="" adds
        // only a=x, because non-String and empty values are skipped. Optional pairs are added for
        // every method.
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())
                || optionalParam != null && !optionalParam.isEmpty()) {
            HttpUrl.Builder urlBuilder = computedUrl.newBuilder();
            if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
                List<RequestParameter> requestParam = getRequestParameters();
                for (RequestParameter param : requestParam) {
                    if (param.name != null && param.name.length() != 0 && param.value != null
                            && param.value instanceof String && ((String) param.value).length() != 0) {
                        urlBuilder.addQueryParameter(param.name, (String) param.value);
                    }
                }
            }
            if (optionalParam != null && !optionalParam.isEmpty()) {
                for (Pair<String, String> pss : optionalParam) {
                    urlBuilder.addQueryParameter(pss.first, pss.second);
                }
            }
            computedUrl = urlBuilder.build();
        }
        return computedUrl;
    }

    private void checkHttpPrefixPresence() throws Exception {
        WebServiceUtils.getCompleteURL(getBaseUrl(), url, getResourcesIds());
    }

    @Nullable
    protected RequestBody getRequestBody() {
        // For methods that allow a body, parameters become a form body wrapped in EIFormBody with
        // getMediaType(). With no parameters, methods that require a body (POST, PUT) get an empty
        // one, because OkHttp rejects a null body for them; DELETE and GET end up with null.
        RequestBody body = null;
        if (HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            List<RequestParameter> requestParam = getRequestParameters();
            if (requestParam != null && !requestParam.isEmpty()) {
                FormBody.Builder formBody = new FormBody.Builder();
                for (RequestParameter param : requestParam) {
                    // Values are sent in their String form. A null value is sent as an empty field.
                    formBody.add(param.name, param.value == null ? "" : String.valueOf(param.value));
                }
                body = new EIFormBody(formBody.build(), getMediaType());
            } else if (HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
                body = RequestBody.create(null, new byte[0]);
            }
        }
        return body;
    }

    public WebServiceListener getWsListener() {
        // Falls back to a new no-op listener on each call, so posted callbacks never need a null
        // check.
        return wsListener == null ? new WebServiceListener() {
            @Override
            public void onServiceStarted(WebService webService) {

            }

            @Override
            public void onServiceFinished(WebService webService) {

            }

            @Override
            public void onError(WebServiceException webServiceException, WebService webService) {

            }
        } : wsListener;
    }

    public Headers getResponseHeaderFields() {
        return responseHeaderFields;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    public boolean allowAllHttpCodes() {
        return false;
    }

    /**
     * Returns false when there is no active network or it is not connected. This uses the
     * application's resources context.
     */
    private boolean hasNetworkConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager) EIApplication.getResourcesContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public void startSynchronous() {
        // A blocking execute() must not run on the main thread. synchronousCall stays true
        // afterwards, so later start() calls on this instance also block.
        if (ThreadUtils.isMainThread()) {
            throw new IllegalThreadStateException(
                    "Cannot run a synchronous WebService in the MainThread");
        }
        if (isRunning()) {
            throw new IllegalStateException(
                    "WebService is already Running, cannot start it twice "
                            + "in a synchronous call");
        }
        synchronousCall = true;
        start();
    }

    public void start(boolean dontNotifyError) {
        this.dontNotifyError = dontNotifyError;
        start();
    }

    /**
     * Synchronized, and a call made while running is silently ignored. startSynchronous throws in
     * that case instead.
     */
    public synchronized void start() {
        try {
            if (!running) {
                // The handler is bound to the Looper of the thread calling start(), or to the main
                // Looper when that thread has none. All listener and observer callbacks are posted
                // there.
                publishHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
                // Must come first: it sets running, so every failure path below reaches
                // handleConnectionExceptions with running true and the listener gets onError.
                serviceStarted();
                addDefaultParameters();
                addDefaultHeaders();
                // Without connectivity no request is built; the error is posted and the service
                // finishes at once.
                if (!hasNetworkConnectivity()) {
                    WebServiceException e =
                            new NetworkException("Device has no network connectivity.", null);
                    notifyErrorToListener(e, this);
                    serviceFinished(true);
                } else {
                    Request.Builder requestBuilder = new Request.Builder().
                            url(getHttpUrl());
                    for (Pair<String, String> header : headerParameters) {
                        // A null value is sent as an empty header value.
                        requestBuilder.addHeader(header.first, header.second == null ? "" : header.second);
                    }
                    if (disconnect) {
                        requestBuilder.addHeader("connection", "close");
                    }
                    requestBuilder.addHeader("User-Agent", getUserAgent());
                    // getRequestBody() is consulted here, after the URL has been built, so the
                    // parameters have already gone to the query or the body depending on the
                    // method.
                    requestBuilder.method(getHttpMethod().name(), getRequestBody());
                    call = getOkhttpClient().newCall(requestBuilder.build());
                    if (synchronousCall) {
                        try {
                            // Both modes share one completion path: a response goes to onResponse
                            // and an IOException to onFailure, on the calling thread.
                            this.onResponse(call, call.execute());
                        } catch (IOException ex) {
                            this.onFailure(call, ex);
                        }
                    } else {
                        call.enqueue(this);
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable raised while building or running the request, for example from a null
            // URL, is turned into the normal error flow.
            handleConnectionExceptions(t, running, getHttpUrl());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // running is read at this moment; after interrupt() it is false, which marks the report
        // CANCELLED and skips onError.
        handleConnectionExceptions(e, running, getHttpUrl());
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        try {
            responseHeaderFields = response.headers();
            responseHttpCode = response.code();

            // For example, a 404 becomes an IOException "Unexpected code: ..." unless
            // allowAllHttpCodes() returns true. It is then caught below, the call is cancelled and
            // it goes through the error path.
            if (!response.isSuccessful() && !allowAllHttpCodes()) {
                throw new IOException("Unexpected code: " + response);
            }
            // The strategy is chosen from the response headers and handles reading and parsing the
            // body.
            DealWithResponseStrategyInterface dwrsi = getDealWithResponseStrategy(response.headers());
            dwrsi.onResponse(this, call, response);

        } catch (Exception e) {
            call.cancel();
            handleConnectionExceptions(e, running, getHttpUrl());
        } finally {
            // Runs even after a failure, so the response body is always released.
            response.body().close();
        }
    }

    protected DealWithResponseStrategyInterface getDealWithResponseStrategy(final Headers headers) {
        return DealWithResponseDefaultStrategy.getStrategy(headers);
    }

    /**
     * Set by serviceStarted and cleared by serviceFinished and interrupt().
     */
    private volatile boolean running = false;

    /**
     * Not synchronized, so another thread can cancel a synchronous call while start() runs it.
     */
    public void interrupt() {
        if (running) {
            // running is cleared before cancel(), so the resulting onFailure sees running ==
            // false. The cancelled call then finishes without an onError. call is null until
            // start() has built the first request.
            running = false;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * running is cleared at once on the calling thread, while the listener and observer callbacks
     * run later on publishHandler's thread. onError selects notifyError, unless dontNotifyError is
     * set, or else notify, keyed by the concrete class name.
     */
    protected void serviceFinished(final boolean onError) {
        running = false;
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onServiceFinished(WebService.this);
                if (onError) {
                    if (!dontNotifyError) {
                        ObserverService.notifyError(WebService.this.getClass().getName());
                    }
                } else {
                    ObserverService.notify(WebService.this.getClass().getName());
                }
            }
        });
        // Clearing here means a second start() sends only the defaults unless the caller adds its
        // parameters again.
        if (requestParameters != null) {
            requestParameters.clear();
        }
    }

    protected void serviceStarted() {
        running = true;
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onServiceStarted(WebService.this);
            }
        });
    }

    public void notifyErrorToListener(final WebServiceException e,
                                      final WebService webService) {
        publishHandler.post(new Runnable() {
            @Override
            public void run() {
                getWsListener().onError(e, webService);
            }
        });
    }

    /**
     * running is a value the caller captured, not the field, so the CANCELLED label and the
     * onError decision reflect the state when the failure was handled.
     */
    protected void handleConnectionExceptions(@NonNull final Throwable t, final boolean running,
                                              final HttpUrl computedUrl) {
        if (shouldReportConnectionException(t, running, computedUrl)) {
            // For a class Foo that was interrupted, with message "Canceled" and no extra info,
            // this gives "-_Foo CANCELLED Canceled _-".
            final String description =
                    "-_" + getClass().getSimpleName()
                            + " " + (!running ? "CANCELLED " : "")
                            + t.getMessage() + " " + getLogcrashAdditionalInfo() + "_-";
            // The silent report is sent on a new thread. The custom data is set just before it and
            // removed just after, so it does not linger on the ErrorReporter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", description);
                    ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_WARNING_-");
                    ACRA.getErrorReporter().handleSilentException(t);
                    ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
                    ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
                }
            }).start();
        }

        if (running && !disconnect) {
            final WebServiceException exception;
            // WebServiceException instances reach the listener unchanged; anything else is wrapped
            // in a ConnectionException that uses the throwable's message, or "Could not connect to
            // <url>" when the message is null.
            if (t instanceof WebServiceException) {
                exception = (WebServiceException) t;
            } else {
                exception = new ConnectionException(t.getMessage() != null ? t.getMessage() :
                        "Could not connect to " + computedUrl, t);
            }
            notifyErrorToListener(exception, this);
        }
        // Called whether or not anything was reported or notified, so every error path ends with
        // onServiceFinished and running cleared.
        serviceFinished(true);
    }

    protected String getLogcrashAdditionalInfo() {
        return "";
    }

    /**
     * Override this method if you have an exception that you don't want to report to Logcrash
     *
     * @param t           The throwable
     * @param running     Was the service interrupted or not ?
     * @param computedUrl The computed URL of the service
     */
    protected boolean shouldReportConnectionException(@NonNull final Throwable t,
                                                      final boolean running,
                                                      @Nullable final HttpUrl computedUrl) {
        return true;
    }

    protected String getEncoding() {
        return null;
    }

    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.POST;
    }

    public final boolean isDisconnected() {
        return disconnect;
    }

    /**
     * Only assigns publishHandler, bound to the calling thread's Looper, without sending a
     * request; that thread must have a Looper.
     */
    public void mockStart() {
        publishHandler = new Handler();
    }
}
