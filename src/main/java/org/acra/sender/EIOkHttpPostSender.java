/*
 * Sends an ACRA crash report as a form-encoded POST through the given OkHttp client and blocks
 * until the server replies. Each report field becomes a parameter named after its ReportField, and
 * selected keys parsed out of the custom data are added as extra parameters. Network errors and
 * non-2xx replies both surface as ReportSenderException.
 */
package org.acra.sender;

import android.os.Build;

import com.ei.webservice.WebService;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;

public class EIOkHttpPostSender implements ReportSender {
    private static final String[] LOGCRASH_FIELD = {"LEVEL", "DESCRIPTION",
            "MANUFACTURER", "OS", "APP_NAME"};

    private final OkHttpClient client;
    private final String url;

    public EIOkHttpPostSender(String url, OkHttpClient client) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void send(final CrashReportData errorContent) throws ReportSenderException {
        final Request.Builder requestBuilder = new Request.Builder().url( url );
        requestBuilder.addHeader("User-Agent","AndroidVersion:" + Build.VERSION.RELEASE+ ";Model:" + Build.MODEL);
        final FormBody.Builder formBody = new FormBody.Builder();

        for (final Map.Entry<ReportField, String> param : errorContent.entrySet()) {
            // Custom data is also sent here in raw form, so parsed keys below duplicate part of
            // it.
            formBody.add(param.getKey().name(), param.getValue());
        }

        // Pull each log-crash key's value out of the custom data and send it as its own field
        String custom_data = errorContent.getProperty(ReportField.CUSTOM_DATA);
        for (String field : LOGCRASH_FIELD) {
            if (custom_data.contains(field)) {
                // Markers are optional, and the greedy capture runs to the last "_-" on the same
                // line, so "-_LEVEL_- = -_ERROR_-" yields "ERROR". Only the first match per key is
                // sent.
                Pattern p = Pattern.compile("(?:-_)?" + field + "(?:_-)?\\s?=\\s?(?:-_)?(.*)(?:_-)+?");
                Matcher m = p.matcher(custom_data);
                if (m.find()) {
                    formBody.add(field, m.group(1));
                }
            }
        }

        requestBuilder.method( WebService.HTTP_METHOD.POST.name(), formBody.build() );
        final Call call = client.newCall( requestBuilder.build() );
        final Response response;

        try {
            // Runs synchronously on the calling thread.
            response = call.execute();
        } catch ( final IOException e ) {
            throw new ReportSenderException( e.getMessage(), e );
        }

        // The body is not read; closing it frees the connection. A non-2xx status also counts as a
        // failed send.
        response.close();
        if ( !response.isSuccessful() )
            throw new ReportSenderException( "unexpected return code while sending ACRA report.", null );
    }
}
