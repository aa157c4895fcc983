/*
 * Shares cookies between OkHttp calls and the Android WebView cookie store: each request picks up
 * the stored cookies for its URL, and each Set-Cookie header in the response is written back under
 * that same URL.
 */
package com.ei.webservice.interceptors;

import android.webkit.CookieManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This Okhttp interceptor add specific behaviour to handle cookies.
 */
public class EICookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(request.url().toString());
        // Null means the store has no cookie for this URL, so the request goes out unchanged;
        // otherwise header() replaces any Cookie header already on it.
        if (cookie != null) {
            request = request.newBuilder()
                    .header("Cookie", cookie)
                    .build();
        }

        Response response = chain.proceed(request);
        List<String> cookiesToSet = response.headers().values("Set-Cookie");
        for (String cookieToSet : cookiesToSet) {
            if (cookieToSet != null) {
                cookieManager.setCookie(request.url().toString(), cookieToSet);
            }
        }

        return response;
    }
}
