package com.evrabex.read.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Sends the app's requests to the book server: form-field POSTs through one Volley queue, made
 * by the Application when it starts.
 */
public class HttpUtilsVolley {
    private static RequestQueue mQueue;

    public static void init(Context context) {
        if (mQueue != null) {
            // A new start replaces the queue: answers still on their way are dropped.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mQueue.stop();
        }
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /** POSTs map's fields to url; the answer's text reaches listener on the main thread. */
    @SuppressWarnings("unchecked")
    public static void post(String url, Response.Listener listener, Response.ErrorListener errorListener,
                            final Map<String, String> map) {
        mQueue.add(new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        });
    }
}
