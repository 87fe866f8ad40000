/*
 * Minimal HttpURLConnection client. post, postBody and get all funnel into doMethod, which builds
 * the URL, sets headers, sends the parameters and copies the status and body into the caller's
 * HttpResponse. For GET the parameters go into the query string. For POST they are written to the
 * body, either as key=value pairs or, with paramsAsBody, as the bare values joined together. Any
 * Throwable marks the response as an error instead of propagating, and the connection is always
 * disconnected.
 */
package com.elvano.uapm.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtil {

    public static void post(String url, Map params, Map header, HttpResponse apmHttpResponse) throws Exception {
        doMethod("POST", url, params, header, apmHttpResponse, false);
    }

    /**
     * Sends only the map's values as the body with the keys dropped, so a map holding one JSON
     * string posts that string as is.
     */
    public static void postBody(String url, Map params, Map header, HttpResponse apmHttpResponse) throws Exception {
        doMethod("POST", url, params, header, apmHttpResponse, true);
    }

    public static void get(String url, Map params, Map header, HttpResponse apmHttpResponse) throws Exception {
        doMethod("GET", url, params, header, apmHttpResponse, false);
    }


    static void doMethod(String method, String incomingUrl, Map params, Map header, HttpResponse apmHttpResponse, boolean paramsAsBody) throws Exception {

        String requestUrl;

        URL url = null;

        HttpURLConnection conn = null;

        try {
            Log.e("HTTP", "url:" + incomingUrl);

            final boolean isPostMethod = "POST".equals(method);

            // Only GET carries parameters in the URL. Any method other than GET or POST uses the
            // URL unchanged and sends no parameters.
            if (isPostMethod || !"GET".equals(method)) {
                requestUrl = incomingUrl;
            } else {
                requestUrl = addParamsToUrl(incomingUrl, params, paramsAsBody);
            }

            url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(method);
            // Only a connect timeout of 9 seconds is set; reads use the connection's default.
            conn.setConnectTimeout(9 * 1000);
            conn.setDoInput(true);
            if (isPostMethod) {
                conn.setDoOutput(true);
            }
            // Header keys and values are cast to String. A failure here is swallowed, and headers
            // set before it stay in place.
            try {
                if (header != null) {
                    for (Object key : header.keySet()) {
                        conn.setRequestProperty((String) key, (String) header.get(key));
                    }
                }
            } catch (Throwable t) {
            }

            // Headers must be set before connect, and the body is written after it.
            conn.connect();

            if (isPostMethod) {
                writeParams(params, conn, paramsAsBody);
            }


            // =======start 处理响应结果=====
            final int code = conn.getResponseCode();
            // The code is recorded before the body is read, so it is kept if getInputStream throws
            // for an error status. The catch below then only adds the error flag.
            apmHttpResponse.setStatusCode(code);

            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder reponseBuilder = new StringBuilder();
            // Lines are joined without their line breaks.
            for (String line; (line = reader.readLine()) != null; ) {
                reponseBuilder.append(line);
            }

            String finalServerString = reponseBuilder.toString();

            apmHttpResponse.setSourceData(finalServerString);
            apmHttpResponse.setResponseMsg(reponseBuilder.toString());
            // Any status other than 200, including other 2xx codes, counts as an error even though
            // the body was stored.
            apmHttpResponse.setError(code != HttpURLConnection.HTTP_OK);

        } catch (Throwable t) {
            t.printStackTrace();
            apmHttpResponse.setError(true);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }


    private static void writeParams(Map params, HttpURLConnection conn, boolean paramsAsBody) throws IOException {
        String requestParams;
        Log.e("HTTP", "params:" + params);

        requestParams = paramsToString(params, paramsAsBody);
        Log.e("HTTP", "body:" + requestParams);

        OutputStream out = conn.getOutputStream();
        // getBytes encodes with the platform default charset.
        out.write(requestParams.getBytes());//传参
        out.flush();
        out.close();
    }

    /**
     * 将 param 拼接成 a=b&c=d&e=f
     */
    private static String paramsToString(Map params, boolean paramsAsBody) {
        StringBuilder paramStr = new StringBuilder();

        Set<Map.Entry> entrySet = params.entrySet();
        for (Map.Entry e : entrySet) {
            Object k = e.getKey();
            Object v = e.getValue();
            if (k == null || v == null) {
                continue;
            }

            // In body mode keys are ignored and values are concatenated with no separator.
            if (paramsAsBody) {
                paramStr.append(v);
            } else {
                // Pairs follow map iteration order and leave a trailing '&', e.g. {a=1, b=2} gives
                // "a=1&b=2&". Entries with a null key or value are skipped.
                paramStr
                        .append(k)
                        .append('=')
                        .append(v)
                        .append('&');
            }

        }
        return paramStr.toString();
    }

    private static String addParamsToUrl(String url, Map params, boolean paramsAsBody) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        String paramsStr = paramsToString(params, paramsAsBody);
        // Joins with '&' when the URL already has a query, e.g. "/cfg?region=cn" plus {a=1}
        // becomes "/cfg?region=cn&a=1&".
        url = url + (url.contains("?") ? "&" : "?") + paramsStr;
        return url;
    }


}
