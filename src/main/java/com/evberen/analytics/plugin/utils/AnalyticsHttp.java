/*
 * Static helpers send GET and form-encoded POST requests over HttpURLConnection, convert maps to
 * JSON, and run a background fetch whose text goes to a ResponseCallback. Each request sets the
 * same Accept, Accept-Charset and User-Agent headers and a 5 second read timeout. Each request
 * joins the body's lines and disconnects in finally. sendGet and sendPost wrap the status and body
 * in an HttpResponse and return null on any failure. getText returns only the body, and an empty
 * string on failure. ApiRequestTask relies on that empty string to report "error".
 */
package com.evberen.analytics.plugin.utils;

import android.os.AsyncTask;
import android.util.Log;

import app.config.AgentConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Simplified HTTP utility class
 *
 */
public final class AnalyticsHttp {
    private static final Logger log = Logger.getLogger(AnalyticsHttp.class.getSimpleName());
    /**
     * private constructor
     */
    private AnalyticsHttp() {
    }
    /**
     * Sends a GET request and wraps the response status and content
     * @param url request url
     * @return response, or null on failure
     */
    public static HttpResponse sendGet(final String url) {
        // Declared outside the try so that finally can disconnect it even when a later step
        // throws.
        HttpURLConnection httpConnection = null;
        try {
            if (AgentConfig.debugEnabled){
                Log.e("PlayerAnalytics","Trying to connect to Heart beat:"+url);
            }
            @SuppressWarnings("resource") final URLConnection connection = new URL(url).openConnection();
            httpConnection = (HttpURLConnection) connection;
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Accept", "text/plain");
            connection.setRequestProperty("User-Agent", "Evberen-Analyics-Plugin");
            connection.setReadTimeout(5000);
            // getResponseCode sends the request. For statuses of 400 and above, getInputStream on
            // the next line throws, so those responses end in the catch and return null. isSuccess
            // only has to tell 200 from the other codes below 400.
            int responseCode = ((HttpURLConnection)connection).getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            final StringBuilder  body = new StringBuilder();
            // readLine strips line breaks, so a body of "a", a newline, then "b" comes back as
            // "ab".
            while ((inputLine = in.readLine()) != null) {
                body.append(inputLine);
            }
            final int status = responseCode;
            // The status and body are captured before finally runs, so the returned object still
            // works after the connection is disconnected.
            return new HttpResponse() {
                @Override
                public boolean isSuccess() {
                    return 200 == status;
                }

                @Override
                public String toString() {
                    return body.toString();
                }
            };
        } catch (final Throwable e) {
            // Any failure returns null, including a malformed URL or a non-HTTP scheme whose
            // connection fails the cast. Callers must check for null before calling isSuccess.
            return null;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }


    /**
     * Sends a GET request and reads the response content
     * @param requestUrl requestUrl
     * @return response content as String, or an empty String on failure
     */
    public static String getText(final String requestUrl) {
        HttpURLConnection httpConnection = null;
        try {
            final URLConnection connection = new URL(requestUrl).openConnection();
            httpConnection = (HttpURLConnection) connection;
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Accept", "text/plain");
            connection.setRequestProperty("User-Agent", "Evberen-Analyics-Plugin");
            connection.setReadTimeout(5 * 1000);
            int responseCode = ((HttpURLConnection)connection).getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder  body = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                body.append(inputLine);
            }
            // Same request as sendGet, but the status is ignored and a failure gives an empty
            // string instead of null.
            return body.toString();
        } catch (Throwable e) {
            return "";
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }


    /**
     * Serializes a java.util.Map as JSON string
     * @param map parameters map
     * @return resulting JSON string
     */
    public static String toJson(final Map<String, String> map) {


        // Each map entry becomes a JSON string property. The heartbeat job serializes its params
        // map here and then URL-encodes the result.
        return new JSONObject(map).toString();
    }

    /**
     * Encodes map of params into url format
     * @param data parameters map
     * @return URL formated parameters
     */
    private static String encodeForm(final Map<String, String> data) throws UnsupportedEncodingException {
        // Builds key=value pairs joined by "&" in the map's iteration order, with both sides
        // URL-encoded as UTF-8. For {a: "x y", b: "1&2"} the result is "a=x+y&b=1%262". A null key
        // or value makes URLEncoder throw, and sendPost turns that into a null result.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String,String> item: data.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(item.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(item.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Sends a form-encoded POST request and reads the response content
     * @param requestUrl requestUrl
     * @param params form parameters
     * @return response, or null on failure
     */
    public static HttpResponse sendPost(final String requestUrl, Map<String,String> params) {
        HttpURLConnection httpConnection = null;
        try {

            String data = encodeForm(params);
            if (AgentConfig.debugEnabled){
                Log.e("PlayerAnalytics","Event trigger:"+requestUrl+data);
            }
            @SuppressWarnings("resource") final URLConnection connection = new URL(requestUrl).openConnection();
            httpConnection = (HttpURLConnection) connection;

            ((HttpURLConnection) connection).setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Accept", "text/plain");
            connection.setRequestProperty("User-Agent", "Evberen-Analyics-Plugin");
            connection.setRequestProperty("Content-Language", "en-US");
            // The encoded form holds only ASCII characters, so its byte count equals its character
            // count and matches what the UTF-8 writer sends.
            String dataLength = Integer.toString(data.getBytes().length);
            connection.setRequestProperty("Content-Length", "" + (dataLength));

            connection.setReadTimeout(5 * 1000);
            connection.setUseCaches (false);
            connection.setDoInput(true);
            // setDoOutput must be on before getOutputStream is called, or getOutputStream throws.
            connection.setDoOutput(true);


            // The body is written and the stream closed before getResponseCode, which completes
            // the request and reads the reply.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeForm(params));
            writer.flush();

            writer.close();
            os.close();

            int responseCode = ((HttpURLConnection)connection).getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            final StringBuilder  body = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                body.append(inputLine);
            }
            final int status = responseCode;
            return new HttpResponse() {
                @Override
                public boolean isSuccess() {
                    return 200 == status;
                }

                @Override
                public String toString() {
                    return body.toString();
                }
            };
        } catch (Throwable e) {
            return null;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

    }
    /**
     * Runs getText on a background thread for the first URL passed to execute. The text is handed
     * to the callback in onPostExecute, which runs on the UI thread.
     */
    public static class ApiRequestTask extends AsyncTask<String, String, String>
    {
        private final ResponseCallback taskCallback;

        public ApiRequestTask(ResponseCallback status_callback) {
            taskCallback = status_callback;
        }
        @Override
        protected String doInBackground(String... url) {
            Log.e("Analytics","API requested");
            return AnalyticsHttp.getText(url[0].toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // getText never returns null, so an empty string is the failure signal. It is replaced
            // by "error", which a real body of exactly "error" would also produce.
            if (s!=null && s.length()>0){
                taskCallback.onResult(s);
                return;
            }
            taskCallback.onResult("error");
            return;
        }
    }
}
