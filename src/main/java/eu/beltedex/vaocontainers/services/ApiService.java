/*
 * Sends authenticated Volley requests: each call builds a request for BASE_URL plus the path and
 * adds it to a single lazily created queue, which AuthService also uses. httpGet hands its
 * listener the raw response body, while httpPut and httpPost share send, which sends a JSON body
 * and parses the answer as JSON. Every request gets its headers from authorization, which builds
 * them when Volley asks for them.
 */
package eu.beltedex.vaocontainers.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls the server's API with the user token, sent as "Authorization: Bearer <token>". Paths are
 * relative to BASE_URL, and one request queue serves the whole app.
 */
public class ApiService {
    /**
     * The server's base URL: the server stand-in from stubs/ on this machine.
     */
    public static String BASE_URL = "http://127.0.0.1:8000/api/";
    /**
     * Shared by every ApiService and by AuthService; it is created on first use.
     */
    private static RequestQueue requestQueue;
    private Context context;

    public ApiService(Context context) {
        this.context = context;
    }

    /**
     * The application context is used so that the queue does not keep an activity alive.
     */
    static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void httpGet(String path, String token, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A StringRequest gives the listener the body as text; parsing it is up to the caller.
        getRequestQueue(context).add(new StringRequest(Request.Method.GET, BASE_URL + path, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // The header is built when Volley asks for headers, using the token captured with
                // this call.
                return authorization(token);
            }
        });
    }

    public void httpPut(String path, String token, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(Request.Method.PUT, path, token, postData, listener, errorListener);
    }

    public void httpPost(String path, String token, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(Request.Method.POST, path, token, postData, listener, errorListener);
    }

    private void send(int method, String path, String token, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A JsonObjectRequest sends postData as the JSON body and passes a parsed JSONObject to
        // the listener.
        getRequestQueue(context).add(new JsonObjectRequest(method, BASE_URL + path, postData, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authorization(token);
            }
        });
    }

    private static Map<String, String> authorization(String token) {
        // A new map is built on every call, so no request shares or changes another's headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
