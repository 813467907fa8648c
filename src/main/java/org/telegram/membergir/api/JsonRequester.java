/*
 * Sends one JSON request to the service through the app's Volley request queue and filters the
 * reply before handing it to a ResponseListener. postJson adds the Telegram user id and app
 * version to the caller's object and encodes it with PackCodec under a per-user key. It then wraps
 * the result with a random key, a secret encoded under that key, and any stored token. A reply
 * that reports a block or an error message is shown to the user. Only replies that pass these
 * checks reach onResponse, while every network failure goes to onErrorResponse.
 */
package org.telegram.membergir.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.volley.DefaultRetryPolicy;
import org.telegram.messenger.volley.Response;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.messenger.volley.toolbox.JsonObjectRequest;
import org.telegram.tgnet.TLRPC;

public class JsonRequester {

    /**
     * Shared by all calls; refreshed from UserConfig on each postJson, then read again for the log
     * line and the pack key.
     */
    private static TLRPC.User currentUser;

    public static void postJson(final Context context, String url, final JSONObject jsonObject, boolean cancelable, final boolean showProgress,
                                final ResponseListener listener) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }

        JSONObject packJson = new JSONObject();
        final ProgressDialog dialog = AppUtils.createProgressDialog(context);

        if (showProgress) {
            dialog.setCancelable(cancelable);
            try {
                dialog.show();
            } catch (Exception ignore) {
            }
        }

        // The token field is sent only when a non-empty token is stored; with none stored the pack
        // has no token field.
        if (Prefs.getString("token", "").length() > 0) {
            try {
                packJson.put("token", Prefs.getString("token", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // jsonObject is the caller's own object and is changed in place; any failure here, such as
        // having no current user, is swallowed.
        try {
            currentUser = UserConfig.getCurrentUser();

            // A tg_id the caller already supplied is kept, while ver replaces any value the caller
            // set.
            if (!jsonObject.has("tg_id"))
                jsonObject.put("tg_id", currentUser.id);
            jsonObject.put("ver", AppUtils.getVersionCode(context));
        } catch (Exception e) {
        }

        Log.i("jsonObject ", url + " " + currentUser.phone);

        try {
            String encodedPack;
            // The register endpoint encodes with a fixed key; every other endpoint uses the
            // current user's phone number as the key.
            if (url.equals(Endpoints.registerUrl))
                encodedPack = PackCodec.encodePack(jsonObject.toString(), "YOUR_REGISTER_KEY");
            else
                encodedPack = PackCodec.encodePack(jsonObject.toString(), currentUser.phone);

            // A fresh key from AppUtils.randomInt with bounds 100000 and 999999 is sent as plain
            // text next to the secret encoded under it.
            String randKey = "" + AppUtils.randomInt(100000, 999999);

            packJson.put("key", randKey);
            packJson.put("secret", PackCodec.encodePack("YOUR_CLIENT_SECRET", randKey));
            packJson.put("pack", encodedPack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("jsonObject ", url + " " + jsonObject.toString());
        // The auth token is left out of the logged copy
        try {
            JSONObject loggedPack = new JSONObject(packJson.toString());
            loggedPack.remove("token");
            Log.i("packJson ", loggedPack.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, packJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // pass decides whether the listener gets the reply; notBlocked records whether the
                // user-blocked alert was shown.
                boolean pass = false;
                boolean notBlocked = true;
                try {
                    AppUtils.checkpoint(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.checkpoint(String.valueOf(1));
                } finally {
                    AppUtils.checkpoint(String.valueOf(1));
                }

                try {
                    if (showProgress)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    boolean blocked;
                    try {
                        blocked = response.has("error") && response.getString("error").equals("user blocked");
                    } catch (JSONException e) {
                        // an unreadable "error" field still lets the response through
                        pass = true;
                        throw e;
                    }

                    if (blocked) {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage(response.has("message") ? response.getString("message") : "اکانت شما بلاک شده است");
                        builder.setPositiveButton("باشه", null);
                        builder.show();
                        notBlocked = false;
                    }

                    // When error_message is present, the reply reaches the listener only if it
                    // also carries pass set to true; otherwise it does so unless the user was
                    // blocked. For example, error "user blocked" with no error_message leaves pass
                    // false.
                    if (response.has("error_message")) {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage(response.getString("error_message"));
                        builder.setPositiveButton("باشه", null);
                        builder.show();

                        if (response.has("pass"))
                            pass = response.getBoolean("pass");
                    } else {
                        pass = notBlocked;
                    }

                    Log.i("response ", response.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (pass && listener != null)
                    listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.checkpoint(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.checkpoint(String.valueOf(1));
                } finally {
                    AppUtils.checkpoint(String.valueOf(1));
                }

                try {
                    if (showProgress)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (error != null && error.getMessage() != null)
                        Log.e("Error in response", error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike replies, every transport error reaches the listener once the dialog is
                // dismissed.
                if (listener != null)
                    listener.onErrorResponse(error);
            }
        });

        try {
            // Sets an initial timeout of 0 with one retry and backoff 1.0; if this throws, the
            // request keeps Volley's default policy.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        } catch (Exception ignore) {
        }
        ApplicationLoader.getRequestQueue().add(jsonRequest);
    }

    /**
     * onResponse receives only replies that passed the checks in postJson; onErrorResponse
     * receives the Volley error as given.
     */
    public interface ResponseListener {
        void onResponse(JSONObject response);

        void onErrorResponse(VolleyError error);
    }

}
