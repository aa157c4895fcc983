package com.ei.spidengine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.interceptor.EIPicassoHeaderInterceptor;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.EIIntentUtils;
import com.ei.webservice.RequestParameter;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Spid application
 * <ul>
 * <li>Spid modules to load</li>
 * </ul>
 *
 */
public abstract class SpidApplication extends EIApplication {

    /**
     * Static access to the Spid application
     *
     * @return the SPid application
     */
    public static SpidApplication getSpidApplication() {
        // Throws ClassCastException if the running application does not extend SpidApplication.
        return (SpidApplication) getApplication();
    }

    /**
     * Get the template map conf
     *
     * @return typle map conf
     */
    public static SpidTemplateMappingConfig getTemplateMapConf() {
        SpidApplication application = SpidApplication.getSpidApplication();
        // Built on the first call through the overridable getTemplateMappingConfig, then reused
        // for the life of the application.
        if (application.templateMappingConfig == null)
            application.templateMappingConfig = application.getTemplateMappingConfig();
        return application.templateMappingConfig;
    }

    /** The template mapping config */
    private SpidTemplateMappingConfig templateMappingConfig;

    /** Size to use for Picasso cache */
    private static final int CACHE_SIZE = 50 * 1024 * 1024;
    /** Name used for cache directory */
    private static final String PICASSO_CACHE = "picasso-cache";

    /**
     * Create spid content applicaiton, prepar httpClient and Picasso image client
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Create the picasso with the actual OkHttpClient
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader((getOkHttpClient())))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    }
                }).build();
        // Picasso accepts a singleton only once and only before its first use, so this must run a
        // single time, here in onCreate. Images then go through the extended client below, with
        // its header interceptor and disk cache.
        Picasso.setSingletonInstance(picasso);
    }

    /**
     * Always use EXTENDED OkHttpClient, it makes more logic when dealing with request/response
     * Create the specific Picasso Client and add the Spid interceptor.
     *
     * @return spid client
     */
    @Override
    public OkHttpClient getOkHttpClient() {
        // A new client is derived on every call; newBuilder leaves the parent's client unchanged.
        OkHttpClient client = super.getOkHttpClient();

        OkHttpClient.Builder clientBuilder = client.newBuilder();

        // Add the interceptor to add common header parameter and add to cache
        clientBuilder.addInterceptor(new EIPicassoHeaderInterceptor());

        // Add real cache
        File cacheDirectory = new File(getCacheDir(), PICASSO_CACHE);
        // The cache directory sits under the app cache dir and is created when absent.
        if (!cacheDirectory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            cacheDirectory.mkdirs();
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes, so the disk cache holds at most 50 MiB.
        clientBuilder.cache(new Cache(cacheDirectory, CACHE_SIZE));

        return clientBuilder.build();
    }

    /**
     * Returns the MultipartSpidWebservices implementation allowing to get POST Images
     *
     * @param link        the spid link
     * @param parameters  the request parameters
     * @param listener    the listener used for callbacks
     * @return the Multipart spid webservice implementation
     */
    public abstract MultipartSpidWebService getMultipartSpidWebservice(SpidLink link, List<RequestParameter> parameters, SpidWebServiceListener listener);

    /**
     * Returns the SpidWebservices implementation
     *
     * @param link        the spid link
     * @param parameters  the request parameters
     * @param listener    the listener used for callbacks
     * @return the spid webservice implementation
     */
    public abstract SpidWebservice getSpidWebservice(SpidLink link, List<RequestParameter> parameters, SpidWebServiceListener listener);

    /**
     * Get the Spid Root Url
     * @return the Spid Root url
     */
    public abstract String getSpidRootUrl();


    /**
     * Get the visibility aware layouts
     *
     * @return list of layout ids
     */
    public abstract int[] getVisibilityAwareLayouts();

    /** List of layout ressource names for visibility */
    private ArrayList<String> visibilityAwareLayoutNames = null;

    /**
     * Get visibility aware layout ressources names
     *
     * @return list of layout ressources names
     */
    public ArrayList<String> getVisibilityAwareLayoutsNames() {
        // Resolved once and cached. Later calls return the same list instance, so changes a caller
        // makes to it persist.
        if (visibilityAwareLayoutNames == null) {
            visibilityAwareLayoutNames = new ArrayList<>();
            // A null array leaves the cached list empty rather than null.
            if (getVisibilityAwareLayouts() != null) {
                for (int resId : getVisibilityAwareLayouts()) {
                    // Only the entry name is kept, e.g. the layout R.layout.foo gives "foo".
                    visibilityAwareLayoutNames.add(getResources().getResourceEntryName(resId));
                }
            }
        }
        return visibilityAwareLayoutNames;
    }

    /**
     * get the activity class for the view. This class will always render tabs.
     * In case of undefined
     *
     * @param tabs                  the tabs
     * @param startingParams        the nex starting params
     * @param triggerView           the view tiggering click (or null)
     * @param options               the start options (or null)
     * @param context               the context making the call
     * @return   the activity class for the view
     */
    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidTabs tabs,
                                                                       HashMap<String, Serializable> startingParams,
                                                                       View triggerView,
                                                                       Bundle options,
                                                                       EIActivity context);

    /**
     * get the activity class for the view. This class will always render tabs.
     * In case of undefined
     *
     * @param fragmentView          the view to render in fragment
     * @param startingParams        the starting params
     * @param triggerView           the view triggering the new activity
     * @param options               the start options
     * @param context               the context making the call
     * @return the activity class for the view
     */
    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidView fragmentView,
                                                                       HashMap<String, Serializable> startingParams,
                                                                       View triggerView,
                                                                       Bundle options,
                                                                       EIActivity context);

    /**
     * Get the class of the fragment to render LIST views
     *
     * @param view           the view for a fragment
     * @param params        the fragment params
     * @return               class of the fragment
     */
    public abstract Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(SpidView view, Bundle params);

    /**
     * Get the class of the fragment to render DETAIL views
     *
     * @param view           the view for a fragment
     * @param params        the fragment params
     * @return               class of the fragment
     */
    public abstract Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(SpidView view, Bundle params);

    /**
     * Get the class of the fragment to render webview views
     *
     * @param view           the view for a fragment
     * @param params        the fragment params
     * @return               class of the fragment
     */
    public abstract Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(SpidView view, Bundle params);

    /**
     * Get the class of the fragment to render FORM views
     *
     * @param view           the view for a fragment
     * @param params        the fragment params
     * @return               class of the fragment
     */
    public abstract Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(SpidView view, Bundle params);

    /**
     * Provide the loading placeholder fragment class for an activity
     *
     * @param tabView  the tab view providing loading layout representation
     * @param params   the list of extra parameters
     * @return the fragment class, or null
     */
    public abstract Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView tabView, Bundle params);


    /**
     * Provide the pager fragment class for tabs
     *
     * @param tabs  the tab view providing layout representation
     * @param params   the list of extra parameters
     * @return the fragment class, or null
     */
    @Nullable
    public abstract Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(SpidTabs tabs, Bundle params);


    /**
     * Get the template mapping config
     *
     * @return the template mapping config
     */
    public SpidTemplateMappingConfig getTemplateMappingConfig() {
        // Returns a fresh default config on each call. getTemplateMapConf calls this once and
        // caches the result.
        return new SpidTemplateMappingConfig();
    }

    /**
     * Callback to send current spid data to the app
     *
     * @param spid       the last processed spid
     */
    public void onSpidViewProcessed(SpidView spid) {
    }

    /**
     * Called when a RAF screen is ready to send to Analytics
     *
     * @param activity activity showing this screen, if it's the main progress or can be null (if screen is opened from a link directly in another screen too)
     * @param analytics the list of analytics to send
     * @param fromLink true if this screen is opened from a link directly in another screen (a SpidLink without activity source), false if this is the main RAF progression
     */
    public void onAnalyticsReceived(@Nullable Activity activity, @NonNull ArrayList<SpidAnalytics> analytics, boolean fromLink) {
    }

    /**
     * An url to a provider, to request for a new spid to be shown
     *
     * @return an url to a new spid screen, or null
     */
    public String getProviderPath() {
        // Null means no provider is configured.
        return null;
    }

    /**
     * Let you handle onRootIntentCreated for specific Intent editing, can return list of parent Intent to add to no Activity context launch
     *
     * @param rootIntent       the root intent already filled, depending on strategy
     * @param rootSpidContent the spid
     * @return a list of intent to launch before rootIntent, from first to last, note that rootIntent will be last one in stack
     */
    public List<Intent> onRootIntentCreated(Intent rootIntent, SpidNavigableContent rootSpidContent) {
        // Null means there are no parent intents to place before rootIntent.
        return null;
    }

    /**
     * Exemple implementation to handle actionCall of native functions
     *
     * @param source              the source activity
     * @param nativeFunctionUrl   the url called
     * @param sender              the view which sent the click (native functions are not bounded to clicking view, but it may wrap it)
     *
     * @see com.ei.spidengine.bo.common.SpidLink.SpidNativeFunction
     */
    public void nativeFunctionHandled(EICommonInterface source, SpidLink nativeFunctionUrl, View sender, SpidLink.SpidNativeFunction nativeFunctionFound) {
        // Each case strips its scheme prefix from the URL, e.g. a scheme S with the URL S + "x"
        // leaves "x". The URL must start with that scheme, which getNativeFunctionSupport checks.
        switch (nativeFunctionFound) {
            case MAIL_TO:
                EIIntentUtils.fireEmailIntent(source.getEIActivity(), nativeFunctionUrl.getUrl().substring(SpidLink.SpidNativeFunction.MAIL_TO.scheme.length()), null, null);
                break;
            case DIAL_PHONE:
                EIIntentUtils.fireDialerIntent(source.getEIActivity(), nativeFunctionUrl.getUrl().substring(SpidLink.SpidNativeFunction.DIAL_PHONE.scheme.length()));
                break;
            case BROWSER:
                EIIntentUtils.fireWebIntent(source.getEIActivity(), nativeFunctionUrl.getUrl().substring(SpidLink.SpidNativeFunction.BROWSER.scheme.length()));
                break;
            case DISCONNECT:
                // Acts on the current activity, not on source.
                getCurrentActivity().disconnect();
                break;
            // Any other native function does nothing here.
            default: {
                // do nothing
            }
        }
    }

    /**
     * Method to detect native functionality and propagate call
     *
     * @param source                the source activity
     * @param nativeFunctionUrl     the url called (contains a native scheme)
     * @param sender                the view which sent the click (native functions are not bounded to clicking view, but it may wrap it)
     *
     * @see com.ei.spidengine.bo.common.SpidLink.SpidNativeFunction
     */
    public abstract void nativeFunctionRequested(EICommonInterface source, SpidLink nativeFunctionUrl, View sender);

    /**
     * Find native function for a link, will not fire the corresponding task
     *
     * @param nativeFunctionUrl     the url called (contains a native scheme)
     *
     * @return null if no native support, or scheme founds
     */
    @Nullable
    public SpidLink.SpidNativeFunction getNativeFunctionSupport(SpidLink nativeFunctionUrl) {
        // Stays null when no scheme matches.
        SpidLink.SpidNativeFunction foundScheme = null;
        for (SpidLink.SpidNativeFunction scheme: SpidLink.SpidNativeFunction.values()) {
            // The first matching scheme in enum declaration order wins. A scheme that is a prefix
            // of a longer one would shadow it if declared earlier.
            if (nativeFunctionUrl.getUrl().startsWith(scheme.scheme)) {
                foundScheme = scheme;
                break;
            }
        }
        return foundScheme;
    }
}
