// Stand-in for Volley's toolbox JsonObjectRequest (the HTTP library the Telegram client bundles under this
// package): POSTs a JSON body (GET when null) and parses the JSON answer; not the real thing.
package org.telegram.messenger.volley.toolbox;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.volley.NetworkResponse;
import org.telegram.messenger.volley.Request;
import org.telegram.messenger.volley.Response;
import org.telegram.messenger.volley.VolleyError;

import java.nio.charset.Charset;

public class JsonObjectRequest extends Request<JSONObject> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final JSONObject body;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parseNetworkResponse(NetworkResponse response) throws VolleyError {
        try {
            return new JSONObject(new String(response.data, UTF_8));
        } catch (JSONException e) {
            throw new VolleyError(e);
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
