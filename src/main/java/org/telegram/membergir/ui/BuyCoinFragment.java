/*
 * Shows coin plans fetched from a server and sells them through an in-app billing helper,
 * verifying each purchase with the server before consuming it. createView builds the view,
 * initPayment starts billing setup, and a buyPlanUrl request fills plans and attaches a click
 * handler to the list. A click starts payment.buy; on success the purchase is saved in dbHelper
 * and handed to consumePurchase, which posts it to verifyPurchaseUrl and consumes it only on an
 * accepted reply, then stores the coin balance and refreshes the action bar. The plans list and
 * selectedIndex are shared by the click handler, the purchase callback and the inventory listener,
 * so they must stay in step. Billing results reach payment through onActivityResultFragment, and
 * onFragmentDestroy closes it.
 */
package org.telegram.membergir.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import ir.membergir.R;
import ir.brirofen.iap.Bazaar;
import ir.brirofen.iap.IranApps;
import ir.brirofen.iap.Myket;
import ir.brirofen.iap.Pay;
import ir.brirofen.iap.PayInventory;
import ir.brirofen.iap.PayPurchase;
import ir.brirofen.iap.PayResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.adapter.BuyCoinAdapter;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ProductInfo;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class BuyCoinFragment extends BaseFragment {

    /**
     * Tag for every Log.d call in this fragment.
     */
    private String logTag = "Buy coin activity";

    /**
     * Billing helper set in initPayment and cleared in onFragmentDestroy; createView attaches the
     * listeners right after setup starts.
     */
    private Pay payment;

    /**
     * Inflated buy_coin layout; initPayment looks up the list inside it, so it must be inflated
     * first.
     */
    View buyCoinView;
    /**
     * The context given to createView, used for requests, dialogs, toasts and Pay.getPayment.
     */
    private Context context;
    private ListView planList;
    /**
     * Filled from the plan response and passed as-is to BuyCoinAdapter, so a list position clicked
     * by the user is also an index into this list.
     */
    private ArrayList<ProductInfo> plans = new ArrayList<>();
    /**
     * Stays -1 until a row is clicked; the purchase callback and the inventory listener read the
     * plan at this index.
     */
    private int selectedIndex = -1;

    /**
     * Needs buyCoinView and context already set. It finds the list view and starts billing setup,
     * whose completion is later read through payment.hasSetup.
     */
    private void initPayment() {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        planList = buyCoinView.findViewById(R.id.listView);
        // The returned helper may be one of several market subclasses; onMarketNotInstalled tells
        // them apart with instanceof.
        payment = Pay.getPayment(context);
        payment.startSetup();
    }

    /**
     * Verifies with the server first and consumes through the billing helper only when the server
     * accepts, so an item is not used up unless the server has answered. The purchase is already
     * saved in dbHelper when this runs.
     */
    private void consumePurchase(PayPurchase pendingPurchase) {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        // Request body holds the SKU, the purchase token and the market name. A JSONException is
        // only printed, so the request is still sent with whatever fields were added.
        JSONObject data = new JSONObject();
        try {
            data.put("package_id", pendingPurchase.getSku());
            data.put("purchase_token", pendingPurchase.getToken());
            data.put("market", Pay.getPayment(context).getMarketName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequester.postJson(context, Endpoints.verifyPurchaseUrl, data, false, true, new JsonRequester.ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.identity(String.valueOf(1));
                    return;
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
                try {
                    // Accepted when the reply has no "error" key, or when the error is "already
                    // consumed", so a purchase the server verified earlier is still consumed
                    // locally. Example: {"user":{"coins":120}} and {"error":"already consumed"}
                    // both take this branch.
                    if (!response.has("error") || response.getString("error").equals("already consumed")) {
                        // A non-cancelable progress dialog covers the consume call; show() sits in
                        // its own try so a failure to show it does not stop the consume.
                        final ProgressDialog dialog = AppUtils.createProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        payment.consume(pendingPurchase,
                                new Pay.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(PayPurchase purchase,
                                                                  PayResult result) {
                                        try {
                                            AppUtils.identity(String.valueOf(1));
                                        } catch (Exception e) {
                                            AppUtils.identity(String.valueOf(1));
                                        } finally {
                                            AppUtils.identity(String.valueOf(1));
                                        }
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                                        builder.setMessage("پرداخت با موفقیت انجام و سکه ها به حساب شما افزوده شد");
                                        builder.setPositiveButton("خوبه", null);
                                        builder.create().show();
                                        // The balance comes from the server's verification reply
                                        // captured by this closure; without a "user" object the
                                        // stored coins are left unchanged.
                                        if (response.has("user")) {
                                            try {
                                                Prefs.putInt("coins", response.getJSONObject("user").getInt("coins"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Marked by token, the same key that savePurchase stored
                                        // the purchase under.
                                        ApplicationLoader.dbHelper.setPurchaseConsumed(purchase.getToken(), true);
                                        // Called after Prefs is written, so the action bar refresh
                                        // comes after the new coin count is stored.
                                        refreshCoins();
                                    }
                                });
                    } else if (response.getString("error").equals("bazaar down")) {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("سایت درون پرداخت در حال حاضر قطع می باشد لطفا لحظاتی دیگر تلاش کنید");
                        builder.setPositiveButton("باشه", null);
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("خطا در پرداخت");
                        builder.setPositiveButton("باشه", null);
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delegates to the action bar, which createView sets up with setCoinView(true) before the
     * first call.
     */
    private void refreshCoins() {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        actionBar.refreshCoins();
    }

    @Override
    public View createView(final Context context) {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        Theme.loadRecources(context);
        actionBar.setView();
        actionBar.setTitle("خرید سکه");
        actionBar.setAllowOverlayTitle(false);
        actionBar.setCoinView(true);
        this.context = context;

        fragmentView = new FrameLayout(context);
        // Inflated without a parent and then added to the FrameLayout that becomes fragmentView.
        buyCoinView = ((LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buy_coin, null);
        ((FrameLayout) fragmentView).addView(buyCoinView);

        initPayment();
        refreshCoins();

        // Plan list request with an empty JSON body; its reply builds the adapter and the click
        // handler.
        JsonRequester.postJson(context, Endpoints.buyPlanUrl, new JSONObject(),
                false, true, new JsonRequester.ResponseListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            AppUtils.identity(String.valueOf(1));
                        } catch (Exception e) {
                            AppUtils.identity(String.valueOf(1));
                        } finally {
                            AppUtils.identity(String.valueOf(1));
                        }
                        Toast.makeText(context, "خطا در دریافت لیست فروشگاه", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppUtils.identity(String.valueOf(1));
                        } catch (Exception e) {
                            AppUtils.identity(String.valueOf(1));
                        } finally {
                            AppUtils.identity(String.valueOf(1));
                        }
                        try {
                            // A reply without "plans" gets the same toast as a network error, and
                            // the list stays empty.
                            if (response.has("plans")) {
                                JSONArray jsonArray = response.getJSONArray("plans");
                                // Each array element is parsed in order, so adapter position i is
                                // plan i from the reply.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    plans.add(ProductInfo.parse(jsonArray.getJSONObject(i)));
                                }
                                BuyCoinAdapter buyCoinAdapter = new BuyCoinAdapter(context, plans);
                                planList.setAdapter(buyCoinAdapter);
                                planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                                        try {
                                            AppUtils.identity(String.valueOf(1));
                                        } catch (Exception e) {
                                            AppUtils.identity(String.valueOf(1));
                                        } finally {
                                            AppUtils.identity(String.valueOf(1));
                                        }
                                        selectedIndex = position;
                                        // Rows whose productId is null or empty do nothing when
                                        // clicked.
                                        if (plans.get(selectedIndex).productId != null && !plans.get(selectedIndex).productId.equals("")) {
                                            // While billing setup has not finished, the click only
                                            // shows a connecting, try-again dialog and no purchase
                                            // starts.
                                            if (payment.hasSetup) {
                                                try {
                                                    // Any exception thrown while starting the purchase
                                                    // is swallowed, so the click then has no visible
                                                    // effect.
                                                    payment.buy(plans.get(selectedIndex).productId, 5,
                                                            new Pay.OnIabPurchaseFinishedListener() {
                                                                @Override
                                                                public void OnIabPurchaseFinished(PayResult result,
                                                                                                  PayPurchase purchase) {
                                                                    try {
                                                                        AppUtils.identity(String.valueOf(1));
                                                                    } catch (Exception e) {
                                                                        AppUtils.identity(String.valueOf(1));
                                                                    } finally {
                                                                        AppUtils.identity(String.valueOf(1));
                                                                    }
                                                                    // A failed purchase is only logged. A successful one
                                                                    // must have the SKU of the plan at selectedIndex
                                                                    // when the callback runs; if the user clicked
                                                                    // another row in between, for example plan 2 bought
                                                                    // but selectedIndex now 0, the purchase is neither
                                                                    // saved nor consumed here.
                                                                    if (result.isFailure()) {
                                                                        Log.d(logTag, "Error purchasing: " + result);
                                                                    } else if (purchase
                                                                            .getSku()
                                                                            .equals(plans.get(selectedIndex).productId)) {
                                                                        // Saved locally before verification, so a record
                                                                        // exists even when the server call fails.
                                                                        ApplicationLoader.dbHelper.savePurchase(purchase);
                                                                        consumePurchase(purchase);
                                                                    }
                                                                }
                                                            }, "purchase");
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                                                builder.setMessage("در حال برقراری ارتباط\nلطفا مجددا تلاش کنید");
                                                builder.setPositiveButton("باشه", null);
                                                builder.create().show();
                                            }

                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(context, "خطا در دریافت لیست فروشگاه", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

        // After a successful inventory query, a pending purchase of the currently selected plan is
        // sent through consumePurchase. It reads plans.get(selectedIndex), so it relies on the
        // plan list being loaded and a row having been clicked.
        payment.setOnQueryInventoryFinishedListener(new Pay.QueryInventoryFinishedListener() {
            @Override
            public void QueryInventoryFinished(PayResult result, PayInventory inventory) {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
                Log.d(logTag, "Query inventory finished.");
                if (result.isFailure()) {
                    Log.d(logTag, "Failed to query inventory: " + result);
                } else {
                    Log.d(logTag, "Query inventory was successful.");
                    if (inventory.hasPurchase(plans.get(selectedIndex).productId)) {
                        consumePurchase(inventory.getPurchase(plans.get(selectedIndex).productId));
                    }
                    Log.d(logTag, "Initial inventory query finished; enabling main UI.");
                }
            }
        });

        // Handles billing errors: a missing market app gets a toast, and a setup error has no
        // visible effect.
        payment.setOnErrorListener(new Pay.OnErrorListener() {
            @Override
            public void onMarketNotInstalled() {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
                // Default market name, kept when the helper matches none of the three subclasses;
                // the toast says that market must be installed to buy.
                String s = "کافه بازار";
                if (payment instanceof Bazaar) s = "کافه بازار";
                else if (payment instanceof Myket) s = "مایکت";
                else if (payment instanceof IranApps) s = "ایران اپس";

                Toast.makeText(context,
                        "برای انجام خرید نیاز به نصب " + s + " است",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSetupError() {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.identity(String.valueOf(1));
                    return;
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        super.onActivityResultFragment(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (payment.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(logTag, "onActivityResult handled by IABUtil.");
            return;
        } else {
            super.onActivityResultFragment(requestCode, resultCode, data);
        }

    }

    @Override
    public void onFragmentDestroy() {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        super.onFragmentDestroy();
        if (payment != null)
            payment.close();
        payment = null;
    }

    @Override
    public void onResume() {
        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }
        super.onResume();
    }


}
