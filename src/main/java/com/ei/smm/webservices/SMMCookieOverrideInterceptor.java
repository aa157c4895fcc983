package com.ei.smm.webservices;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Custom interceptor that will add/override the cookie of the request.
 *
 */
public class SMMCookieOverrideInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //get previously set cookie for that URL
        CookieManager cm = CookieManager.getInstance();
        // Null or empty when the cookie manager holds nothing for this URL.
        String cookie = cm.getCookie(request.url().toString());

        //get additional cookie for dev and append
        try
        {
            // Read on every request, so a change to the stored value applies from the next call
            // on. A missing activity or preferences leaves the cookie as it was.
            String additionnalCookie = EIApplication.getApplication().getCurrentActivity().getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", null);
            if (!TextUtils.isEmpty(additionnalCookie) && !TextUtils.isEmpty(cookie))
            {
                // Both present: joined the way a browser joins cookies, e.g. "a=1" and "b=2" give
                // "a=1; b=2".
                cookie = cookie + "; " + additionnalCookie;
            }
            else if (!TextUtils.isEmpty(additionnalCookie))
            {
                cookie = additionnalCookie;
            }
        }
        catch (NullPreferencesException e){
            // no preferences available, keep the current cookie
        } catch (NullPointerException e){
            // no current activity, keep the current cookie
        }

        // With no cookie the request goes out untouched; otherwise this replaces any Cookie header
        // already on it.
        if (cookie != null){
            request = request.newBuilder().header("Cookie", cookie).build();
        }

        return chain.proceed(request);
    }

}
