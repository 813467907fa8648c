/*
 * Lets the user claim coins for a purchase that did not complete, using a purchase token and a
 * coin amount typed into the failcoin layout. createView sets up the action bar, inflates the
 * layout, binds its fields with findViews and wires two buttons. The send button runs
 * submitPurchase, which posts the token to the purchase-verification endpoint and shows a dialog
 * chosen from the reply. createView also fetches the plan list into the plans field. The context
 * field is shared between createView, where it is set, and submitPurchase and its callbacks, where
 * it is read.
 */
package org.telegram.membergir.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.membergir.R;
import ir.brirofen.iap.Pay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ProductInfo;
import org.telegram.messenger.volley.AuthFailureError;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class CoinPurchaseFailFragment extends BaseFragment {

    private String activityName = "Buy coin activity";
    View layoutView;
    /**
     * Null until createView runs; submitPurchase and every dialog depend on it being set there
     * first.
     */
    private Context context;

    private TextView sendButton;
    private TextView tokenButton;
    private EditText coinsInput;
    private EditText tokenInput;

    /**
     * Filled by the plans request in createView; each reply element becomes one ProductInfo, and
     * the list is never cleared.
     */
    private ArrayList<ProductInfo> plans = new ArrayList<>();


    private void submitPurchase() {
        // The trace call runs once in the try and again in finally; the catch call runs only if
        // the first one throws.
        try {
            AppUtils.trace(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.trace(String.valueOf(1));
        } finally {
            AppUtils.trace(String.valueOf(1));
        }

        // Both the token and the coin amount must be non-empty, or the method returns with no
        // request and no message.
        String token = tokenInput.getText().toString();
        if (token.length() == 0)
            return;

        String coinValue = coinsInput.getText().toString();
        if (coinValue.length() == 0)
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            // The package id is the coin text with a prefix: an input of 500 gives coins_500. The
            // text is not checked to be a number.
            jsonObject.put("package_id", "coins_" + coinValue);
            jsonObject.put("purchase_token", token);
            // The market name comes from the payment library, so the server learns which store
            // issued the token.
            jsonObject.put("market", Pay.getPayment(context).getMarketName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequester.postJson(context, Endpoints.verifyPurchaseUrl, jsonObject, false, true, new JsonRequester.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppUtils.trace(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.trace(String.valueOf(1));
                } finally {
                    AppUtils.trace(String.valueOf(1));
                }
                try {
                    // The error string is checked before user, so a reply with both an error and a
                    // user shows the error dialog and leaves the stored balance alone.
                    if (response.has("error") && response.getString("error").equals("already consumed")) {
                        AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                        alertBuilder.setMessage("این توکن قبلا استفاده شده است");
                        alertBuilder.setPositiveButton("باشه", null);
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                        return;
                    } else if (response.has("error") && response.getString("error").equals("bazaar down")) {
                        AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                        alertBuilder.setMessage("سایت درون پرداخت در حال حاضر قطع می باشد لطفا لحظاتی دیگر تلاش کنید");
                        alertBuilder.setPositiveButton("باشه", null);
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                        return;
                    } else if (response.has("user")) {
                        // The stored coin count is replaced with the balance the server returns,
                        // not added to; the action bar coin view is not refreshed here.
                        Prefs.putInt("coins", response.getJSONObject("user").getInt("coins"));
                        AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                        alertBuilder.setMessage("سکه ها با موفقیت به حساب شما اضافه شد");
                        alertBuilder.setPositiveButton("خوبه", null);
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                        alertBuilder.setMessage("خطا در بررسی پرداخت");
                        alertBuilder.setPositiveButton("باشه", null);
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.trace(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.trace(String.valueOf(1));
                } finally {
                    AppUtils.trace(String.valueOf(1));
                }
                // An AuthFailureError gets a short toast about connecting to the site; every other
                // Volley error gets the same payment-check dialog as an unrecognised reply.
                if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "خطا در اتصال به سایت", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                    alertBuilder.setMessage("خطا در بررسی پرداخت");
                    alertBuilder.setPositiveButton("باشه", null);
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                    return;
                }
            }
        });
    }


    /**
     * Needs layoutView to be inflated already; each lookup returns null if the layout lacks that
     * id.
     */
    private void findViews() {
        try {
            AppUtils.trace(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.trace(String.valueOf(1));
        } finally {
            AppUtils.trace(String.valueOf(1));
        }

        coinsInput = layoutView.findViewById(R.id.txt_coins);
        tokenInput = layoutView.findViewById(R.id.txt_token);
        sendButton = layoutView.findViewById(R.id.btn_send);
        tokenButton = layoutView.findViewById(R.id.btn_token);
    }

    private void refreshCoins() {
        try {
            AppUtils.trace(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.trace(String.valueOf(1));
        } finally {
            AppUtils.trace(String.valueOf(1));
        }
        // Uses the action bar's coin view, which createView turns on before calling this.
        actionBar.refreshCoins();
    }


    @Override
    public View createView(final Context context) {
            try {
                AppUtils.trace(String.valueOf(1));
            } catch (Exception e) {
                AppUtils.trace(String.valueOf(1));
            } finally {
                AppUtils.trace(String.valueOf(1));
            }

            // Theme resources are loaded before the action bar is configured.
            Theme.loadRecources(context);
            actionBar.setView();
            actionBar.setTitle("بررسی خرید ناموفق");
            actionBar.setAllowOverlayTitle(false);
            actionBar.setCoinView(true);

            this.context = context;


            fragmentView = new FrameLayout(context);
            FrameLayout frameLayout = (FrameLayout) fragmentView;
            // Inflated with a null root and then added to the FrameLayout, which becomes the
            // fragment's returned view.
            LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutView = inflater.inflate(R.layout.failcoin, null, false);

            frameLayout.addView(layoutView);
            findViews();
            refreshCoins();

            // Posts an empty body to the plan endpoint. The reply is only used if it has a plans
            // array; a missing key leaves the list empty without any message.
            JsonRequester.postJson(context, Endpoints.buyPlanUrl, new JSONObject(), false, true, new JsonRequester.ResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        AppUtils.trace(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.trace(String.valueOf(1));
                    } finally {
                        AppUtils.trace(String.valueOf(1));
                    }
                    try {
                        if (response.has("plans")) {
                            JSONArray plansArr = response.getJSONArray("plans");
                            for (int i = 0; i < plansArr.length(); i++) {
                                ProductInfo plan = ProductInfo.parse(plansArr.getJSONObject(i));
                                plans.add(plan);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AppUtils.trace(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.trace(String.valueOf(1));
                        return;
                    } finally {
                        AppUtils.trace(String.valueOf(1));
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.trace(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.trace(String.valueOf(1));
                    } finally {
                        AppUtils.trace(String.valueOf(1));
                    }
                    submitPurchase();
                }
            });

            // Shows a help dialog about where a token comes from; nothing is sent to the server.
            tokenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.trace(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.trace(String.valueOf(1));
                    } finally {
                        AppUtils.trace(String.valueOf(1));
                    }
                    AlertDialog.Builder alertBuilder = AppUtils.createAlertBuilder(context);
                    String message = "اگر توکن ندارید در صفحه خرید سکه روی گزینه خرید قبلی کلیک نمایید تا سکه های خود را بگیرید\n\n" +
                            "توجه: در صورتی که برنامه به شما اجازه خرید داد یعنی شما سکه های خرید قبلی را دریافت نموده اید";
                    alertBuilder.setMessage(message);
                    alertBuilder.setPositiveButton("خوبه", null);
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            });

            return fragmentView;
    }

    @Override
    public void onResume() {
        try {
            AppUtils.trace(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.trace(String.valueOf(1));
        } finally {
            AppUtils.trace(String.valueOf(1));
        }
        super.onResume();
    }
}
