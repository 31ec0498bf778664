/*
 * Sends form POSTs through one shared Volley queue and turns every outcome into an ApiResponse for
 * the listener: a success, an HTTP error or a network failure. init must run before post, because
 * post adds to the queue that init creates. resolve changes only the address a request goes to,
 * and the listener is given the URL as the caller wrote it. Answers are decoded as UTF-8 and read
 * by parse, which never throws.
 */
package net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import common.Logger;

/**
 * Posts form requests to the cinema server through Volley and hands each answer to its listener
 * on the main thread. The system property {@value #SERVER_SETTING} (for example
 * "http://127.0.0.1:8080") sends every request to that server instead of the host written in the
 * URL; listeners still receive the URL as written, since they compare it.
 */
public class HttpClient {
    public static final String SERVER_SETTING = "cinema.api.server";
    private static RequestQueue queue;

    public interface ResponseListener {
        void onResponse(String url, ApiResponse response);
    }

    /** Each Application start gets its own queue; the one before it, if any, stops and drops its answers. */
    public static synchronized void init(Context context) {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        // The application context is used, so the queue holds no reference to an activity.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getQueue() {
        return queue;
    }

    static String resolve(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    public static void post(final String url, final Map<String, String> params, final ResponseListener listener) {
        Logger.d("HttpClient", url + " " + params);
        StringRequest request = new StringRequest(Request.Method.POST, resolve(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        listener.onResponse(url, parse(body));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error that has a body is parsed like a success, so the server's own code
                // and message reach the listener.
                ApiResponse response = null;
                NetworkResponse network = error.networkResponse;
                if (network != null && network.data != null) {
                    try {
                        response = parse(new String(network.data, "UTF-8"));
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
                // With no body, or a body that cannot be read, code stays -1 and the message
                // reports a network failure.
                if (response == null) {
                    response = new ApiResponse();
                    response.message = "网络连接失败，请稍后重试";
                }
                listener.onResponse(url, response);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Always decoded as UTF-8, whatever charset the headers name; the null cache
                    // entry matches setShouldCache(false).
                    return Response.success(new String(response.data, "UTF-8"), null);
                } catch (UnsupportedEncodingException e) {
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setShouldCache(false);
        // 15 s timeout and no retries, so a POST is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }

    static ApiResponse parse(String body) {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject json = new JSONObject(body);
            // A missing or non-numeric code becomes -1, so isSuccess is false.
            response.code = json.optInt("code", -1);
            response.message = json.optString("message");
            Object data = json.opt("data");
            // An object or array payload keeps its JSON text, a string payload becomes the string
            // itself, and JSON null or a missing field gives null.
            response.data = data == null || data == JSONObject.NULL ? null : data.toString();
        } catch (Exception e) {
            // Any body that is not a JSON object, including empty text, leaves code at -1 and sets
            // the parse-failure message.
            response.message = "数据解析失败";
        }
        return response;
    }
}
