/*
 * Lists purchases stored locally by ApplicationLoader.dbHelper and lets the user resend one to the
 * server for verification. createView inflates R.layout.purchases, turns on the action bar coin
 * view, refreshes the coin count and loads the list. It wires two handlers: the manual button
 * opens CoinPurchaseFailFragment, and tapping a row passes that PayPurchase to verifyPurchase.
 * verifyPurchase posts the token, a package id derived from the coin amount and the market name to
 * Endpoints.verifyPurchaseUrl. If the server reports the token already consumed, or returns the
 * updated user, the purchase is marked consumed in the database, the list is reloaded and the coin
 * count redrawn.
 */
package org.telegram.membergir.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.membergir.R;
import ir.brirofen.iap.Pay;
import ir.brirofen.iap.PayPurchase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.adapter.PurchaseAdapter;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.model.ProductInfo;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.volley.AuthFailureError;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class PurchasesFragment extends BaseFragment {

    private Context context;
    private TextView manualButton;
    private ArrayList<ProductInfo> coinPacks;
    private ListView purchasesList;
    private String logTag = "Purchases activity";

    /**
     * Set together with the adapter in loadPurchases, so the row index from a click matches an
     * index in this list.
     */
    private ArrayList<PayPurchase> purchases;

    View view;

    /**
     * Requires view to be inflated first, and must run before loadPurchases because loadPurchases
     * uses purchasesList.
     */
    private void initViews() {
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }

        manualButton = view.findViewById(R.id.btn_manual);
        purchasesList = view.findViewById(R.id.listView);
    }

    /**
     * Sends one stored purchase to the server and reacts to the reply. The request is
     * asynchronous, so the dialogs and list reload happen later in the callbacks.
     */
    private void verifyPurchase(PayPurchase purchase) {
		try {
			AppUtils.isLoad(String.valueOf(1));
		} catch (Exception e) {
			AppUtils.isLoad(String.valueOf(1));
		} finally {
			AppUtils.isLoad(String.valueOf(1));
		}

        final String purchaseToken = purchase.getToken();
        // The coin amount becomes part of the package id: 500 coins gives "500" and then
        // package_id "coins_500".
        final String coins = "" + purchase.getCoins();

        JSONObject json = new JSONObject();

        // If a put fails, the exception is only printed and the request is still sent with
        // whatever fields were added.
        try {
            json.put("package_id", "coins_" + coins);
            json.put("purchase_token", purchaseToken);
            json.put("market", Pay.getPayment(context).getMarketName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequester.postJson(context, Endpoints.verifyPurchaseUrl, json, false, true, new JsonRequester.ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppUtils.isLoad(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.isLoad(String.valueOf(1));
                } finally {
                    AppUtils.isLoad(String.valueOf(1));
                }

                // An AuthFailureError produces a toast; any other failure shows an alert with a
                // single dismiss button. The purchase stays unconsumed in either case.
                if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "خطا در اتصال به سایت", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                    builder.setMessage("خطا در بررسی پرداخت");
                    builder.setPositiveButton("باشه", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
				try {
					AppUtils.isLoad(String.valueOf(1));
				} catch (Exception e) {
					AppUtils.isLoad(String.valueOf(1));
				} finally {
					AppUtils.isLoad(String.valueOf(1));
				}
                

                try {
                    // When the server refuses a reused token, the purchase is still marked
                    // consumed locally, just as on success, and the list and coin view are
                    // refreshed.
                    if (response.has("error") && response.getString("error").equals("already consumed")) {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("این توکن قبلا استفاده شده است");
                        builder.setPositiveButton("باشه", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        ApplicationLoader.dbHelper.setPurchaseConsumed(purchase.getToken(), true);

                        loadPurchases();
                        refreshCoinView();

                    }
                    else if (response.has("error") && response.getString("error").equals("bazaar down")) {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("سایت درون پرداخت در حال حاضر قطع می باشد لطفا لحظاتی دیگر تلاش کنید");
                        builder.setPositiveButton("باشه", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else if (response.has("user")) {
                        // The stored total is replaced by the server's figure rather than
                        // incremented: a reply of 1200 coins leaves Prefs holding 1200 whatever it
                        // held before.
                        Prefs.putInt("coins", response.getJSONObject("user").getInt("coins"));

                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("سکه ها با موفقیت به حساب شما اضافه شد");
                        builder.setPositiveButton("خوبه", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        ApplicationLoader.dbHelper.setPurchaseConsumed(purchase.getToken(), true);

                        loadPurchases();
                        refreshCoinView();
                    }
                    else {
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("خطا در بررسی پرداخت");
                        builder.setPositiveButton("باشه", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Redraws the action bar coin display; it is called after the coin view is enabled in
     * createView and after each consumed purchase.
     */
    private void refreshCoinView() {
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }
        actionBar.refreshCoins();
    }

    /**
     * Re-reads every stored purchase and installs a new adapter rather than updating the old one,
     * keeping the purchases field and the adapter on the same list.
     */
    private void loadPurchases(){
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }
        purchases = ApplicationLoader.dbHelper.getPurchases();

        purchasesList.setAdapter(new PurchaseAdapter(context, purchases));
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(Context context) {
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }
        Theme.loadRecources(context);

        actionBar.setView();
        actionBar.setTitle("بررسی خرید ناموفق");
        actionBar.setAllowOverlayTitle(false);
        // The coin view is enabled before refreshCoinView runs below.
        actionBar.setCoinView(true);

        this.context = context;

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.purchases, null);
        frameLayout.addView(view);

        initViews();

        // initViews must come first, since loadPurchases needs purchasesList.
        refreshCoinView();

        loadPurchases();

        coinPacks = Endpoints.getCoinPacks();

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils.isLoad(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.isLoad(String.valueOf(1));
                } finally {
                    AppUtils.isLoad(String.valueOf(1));
                }

                // Opens CoinPurchaseFailFragment on top of this one.
                presentFragment(new CoinPurchaseFailFragment());
            }
        });


        purchasesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppUtils.isLoad(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.isLoad(String.valueOf(1));
                } finally {
                    AppUtils.isLoad(String.valueOf(1));
                }
                
                // No header views are added, so the clicked position is a direct index into
                // purchases.
                verifyPurchase(purchases.get(position));


            }
        });

        return fragmentView;
    }


    /**
     * Resuming does not reload purchases; the list changes only on the next loadPurchases call or
     * when the view is rebuilt.
     */
    @Override
    public void onResume() {
        try {
            AppUtils.isLoad(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.isLoad(String.valueOf(1));
        } finally {
            AppUtils.isLoad(String.valueOf(1));
        }
        super.onResume();

    }
}
