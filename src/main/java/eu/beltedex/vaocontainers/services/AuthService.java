package eu.beltedex.vaocontainers.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Calls the server's login API, which takes no user token, on the app's request queue.
 */
public class AuthService {
    private Context context;

    public AuthService(Context context) {
        this.context = context;
    }

    public void httpPost(String path, JSONObject postData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ApiService.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST, ApiService.BASE_URL + path, postData, listener, errorListener));
    }
}
