package com.ei.webservice.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.ei.containers.Date;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.json.JSONUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceUtils {

    private WebServiceUtils() {
    }

    @Deprecated
    public static String getCompleteURL(String baseUrl, String computeUrl, List<Pair<String, String>> resourcesIds) {
        // Without a baseUrl, the ids are inserted before the last path segment. For example,
        // "api/card" with [("card","5")] gives "api/card/5", because the last segment matches the
        // last id name. "api/list" with the same ids gives "api/card/5/list".
        int slashIndex = computeUrl.lastIndexOf("/");
        if (baseUrl == null) {
            // If the last slash is not found or if there is no id to be added
            if (slashIndex == -1 || resourcesIds.isEmpty()) {
                return computeUrl;
            } else {
                String subUrl = computeUrl.substring(0, slashIndex);
                String lastIdName = null;

                for (Pair<String, String> id : resourcesIds) {
                    subUrl += "/" + id.first + "/" + id.second;
                    lastIdName = id.first;
                }

                if (computeUrl.substring(slashIndex + 1).equals(lastIdName)) {
                    return subUrl;
                } else {
                    return subUrl += computeUrl.substring(slashIndex);
                }
            }
        } else if (!resourcesIds.isEmpty()) {
            // Look for first url query-string separator ('?') 
            String urlRessources;
            String urlQueryString = null;
            // The query string, including its '?', is set aside and appended unchanged at the end.
            int qmIndex = computeUrl.indexOf("?");
            if (qmIndex == 0) {
                urlRessources = "";
                urlQueryString = computeUrl;
            } else if (qmIndex > 0) {
                urlRessources = computeUrl.substring(0, qmIndex);
                urlQueryString = computeUrl.substring(qmIndex);
            } else {
                urlRessources = computeUrl;
            }

            // Split urlRessources in a list
            String[] splitedUrl = TextUtils.split(urlRessources, "/");
            List<String> urlRessourcesList = new ArrayList<String>();
            for (String str : splitedUrl) {
                if (!TextUtils.isEmpty(str)) {
                    urlRessourcesList.add(str);
                }
            }

            // Add ressources ids at the right location on the url
            for (int i = resourcesIds.size() - 1; i >= 0; i--) {
                Pair<String, String> id = resourcesIds.get(i);
                int pos = urlRessourcesList.indexOf(id.first);

                if (pos > -1) {
                    urlRessourcesList.add(pos + 1, id.second);
                } else {
                    urlRessourcesList.add(0, id.first);
                    urlRessourcesList.add(1, id.second);
                }
            }

            // Build the full url from the base url and the ressources
            String resUrl = baseUrl.concat("/" + TextUtils.join("/", urlRessourcesList));

            // Add query string if any
            if (urlQueryString != null) {
                resUrl += urlQueryString;
            }
            return resUrl;
        } else {
            // Without ids, the two parts are concatenated as they are and no slash is added.
            return baseUrl.concat(computeUrl);
        }
    }

    public static void addResourceIdentifier(List<Pair<String, String>> resourcesIds, String identifier, String id) {
        // A null or empty id leaves the URL untouched, so optional ids can be passed directly.
        if (id == null || id.length() == 0) {
            return;
        }

        resourcesIds.add(new Pair<String, String>(identifier, id));
    }

    public static void addParameter(List<RequestParameter> requestParameters, String parameter, Object object) {
        if (object == null) {
            // A null value is still added, with a null value. A Collection is expanded into one
            // parameter per element, all sharing the same name.
            requestParameters.add(new RequestParameter(parameter, null));
        } else if (object instanceof Date) {
            requestParameters.add(new RequestParameter(parameter, ((Date) object).format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        } else if (object instanceof Collection) {
            for (Object val : (Collection<?>) object)
                requestParameters.add(new RequestParameter(parameter, String.valueOf(val)));
        } else {
            requestParameters.add(new RequestParameter(parameter, String.valueOf(object)));
        }
    }

    /**
     * Unlike addParameter, a Collection is not expanded. It is added through String.valueOf.
     */
    public static void addOptionalUrlParameter(List<Pair<String, String>> optionalUrlParameters, String arg, Object object) {
        if (object == null) {
            optionalUrlParameters.add(new Pair<String, String>(arg, null));
        } else if (object instanceof Date) {
            optionalUrlParameters.add(new Pair<String, String>(arg, ((Date) object).format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null)));
        } else {
            optionalUrlParameters.add(new Pair<String, String>(arg, String.valueOf(object)));
        }
    }

    /**
     * @param baseUrl the server baseurl
     * @return The separator to use to add parameters to the URL (& or ?)
     */
    public static String getAddUrlParametersSeparator(String baseUrl) {

        URI uri = null;
        try {
            // A baseUrl that cannot be parsed falls back to "?". "base?a=1" gives "&".
            uri = URI.create(baseUrl);
        } catch (Exception e) {
        }

        if (uri != null && uri.getRawQuery() != null) {
            return "&";
        } else {
            return "?";
        }
    }

    /**
     * Add parameters to the global request JSONParameters if they are not null. If it is an object other than
     * INT/DOUBLE/BOOLEAN/LONG, put this object in the global request JSON tree.
     *
     * @param requestParameters map used to store request parameters
     * @param parameterId       parameter id
     * @param parameterValue    value of the parameter
     */
    public static void addJSONParameter(Map<String, Object> requestParameters, String parameterId,
                                        Object parameterValue) {
        // A null map, id or value is silently ignored. Strings, and numbers other than the four
        // listed, are stored as Gson JSON text. For example, "abc" is stored as "\"abc\"", and
        // convertStringObject later removes the quotes.
        if (requestParameters != null && parameterId != null && parameterValue != null) {
            if (parameterValue instanceof Integer || parameterValue instanceof Double
                    || parameterValue instanceof Boolean || parameterValue instanceof Long) {
                requestParameters.put(parameterId, parameterValue);
            } else {
                requestParameters.put(parameterId, JSONUtils.getEIGsonParser().toJson(parameterValue));
            }
        }
    }

    /**
     * Return request parameters as JSONObject string
     *
     * @return a string containing request parameters as JSON
     * @throws JSONException can throw a JSONException if transformations fail
     */
    public static String getJsonParameters(Map<String, Object> jsonRequestParameters, boolean encapsulateSingleJSONParameter) throws JSONException {
        JSONObject json = new JSONObject();

        if (jsonRequestParameters == null) {
            return json.toString();
        }

        // With a single parameter, a value holding a JSON object becomes the whole body instead of
        // being nested under its key. {"user": "{\"a\":1}"} gives {"a":1}. This branch does not
        // skip empty values.
        if (jsonRequestParameters.size() == 1 && !encapsulateSingleJSONParameter) {
            Map.Entry<String, Object> firstEntry = jsonRequestParameters.entrySet().iterator().next();
            String key  = firstEntry.getKey();
            Object value = firstEntry.getValue();
            if (value instanceof String) {
                Object convertedValue = convertStringObject((String)value);
                if (convertedValue instanceof JSONObject) {
                    json = (JSONObject) convertedValue;
                } else {
                    json.put(key, convertedValue);
                }
            } else {
                json.put(key, value);
            }
        } else {
            for (String key : jsonRequestParameters.keySet()) {
                // Null or empty keys, and values whose string form is empty, are left out of the
                // body.
                if (key != null && key.length() != 0 && jsonRequestParameters.get(key) != null
                        && String.valueOf(jsonRequestParameters.get(key)).length() != 0) {
                    Object value = jsonRequestParameters.get(key);
                    if (value instanceof String) {
                        json.put(key, convertStringObject((String)value));
                    } else {
                        json.put(key, value);
                    }
                }
            }
        }

        return json.toString();
    }

    /**
     * Quoted strings are read as JSON strings. Object and array strings become JSONObject or
     * JSONArray. Anything else is kept as it is.
     */
    private static Object convertStringObject(String value) {
        Object convertedValue = null;
        try {
            // Convert JSON string / object / array strings. A JSON string's escapes are undone
            // here, so they are not escaped a second time in the body.
            if (value.startsWith("\"") && value.endsWith("\"")) {
                convertedValue = new JSONTokener(value).nextValue();
            } else if (value.startsWith("{") && value.endsWith("}")) {
                convertedValue = new JSONObject(value);
            } else if (value.startsWith("[") && value.endsWith("]")) {
                convertedValue = new JSONArray(value);
            } else {
                convertedValue = value;
            }
        } catch (JSONException e) {
            // do nothing here
        }
        // If conversion failed, use it as string
        if (convertedValue == null) {
            // Reached only when JSON parsing threw; the original text is then sent as a plain
            // string.
            convertedValue = value;
        }
        return convertedValue;
    }
}
