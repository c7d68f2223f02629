/*
 * Sends one HTTP request per call through HttpURLConnection and turns the outcome into an
 * NZResult. A 2xx answer gives success with the response body as UTF-8 text, any other status
 * gives that status as the code, and an I/O failure gives code 2001. requestGET and requestPOST
 * differ only in the method and whether a body is written, and both go through request, which
 * opens, configures and finally disconnects the connection.
 */
package com.welrador.zinny.http;

import android.content.Context;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GET and POST through HttpURLConnection; the answer is the body as a String.
 */
public class HttpService {

    private static final String TAG = "HttpService";
    /**
     * 20 seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 20 * 1000;

    public enum HttpContentType {
        STRING
    }

    private HttpService() {}

    public static NZResult<Object> requestGET(Context context, String url, Map<String, String> headers, HttpContentType type) {
        return request("GET", url, headers, null);
    }

    public static NZResult<Object> requestPOST(Context context, String url, Map<String, String> headers, String body, HttpContentType type) {
        return request("POST", url, headers, body);
    }

    private static NZResult<Object> request(String method, String url, Map<String, String> headers, String body) {
        NZLog.d(TAG, method + " " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only a non-null body turns on output. Content-Type is set after the caller's
            // headers, so it replaces any Content-Type they gave. It must also come before
            // getOutputStream, because request properties can't be changed once the connection is
            // open.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division picks the status class. 204 gives 2 and succeeds, while 404 gives 4
            // and returns code 404 with a description such as "HTTP 404 Not Found".
            if (status / 100 != 2) {
                return NZResult.getResult(status, "HTTP " + status + " " + connection.getResponseMessage());
            }
            return NZResult.getSuccessResult(read(connection.getInputStream()));
        } catch (IOException e) {
            // no NZLog.e here: the error log itself goes over HTTP
            NZLog.w(TAG, method + " " + url + " failed: " + e);
            return NZResult.getResult(2001, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream. Decoding happens only
        // once, at the end, so a multi-byte UTF-8 character split across two chunks stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
