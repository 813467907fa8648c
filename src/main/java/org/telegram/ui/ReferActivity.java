/*
 * Shows a screen where the user submits a referrer's Telegram id once to the referral endpoint,
 * and offers a second button that opens a forward dialog. createView builds the view, binds
 * widgets through init, refreshes the coin display and wires both click handlers. The send handler
 * checks the "ref" preference first. When the reply contains a "user" object, it stores the
 * returned coin count, sets "ref" to true and closes the fragment once the confirmation dialog is
 * dismissed. That stored flag is the state that carries across visits and blocks a second
 * submission.
 */
package org.telegram.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.membergir.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.ForwardAlert;

public class ReferActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Root of the inflated refer layout; init looks up every widget inside it, so this must be
     * assigned before init runs.
     */
    View mainLayout;
    /**
     * Context saved by createView.
     */
    Context context;
    TextView btn_send;
    TextView btn_forward;
    EditText txt_refer;
    TextView txt_warn;

    private String searchString;
    private AlertDialog permissionDialog;

    public ReferActivity(Bundle args) {
        super(args);
    }

    /**
     * Binds the four widgets from mainLayout; calling it before createView inflates the layout
     * would throw a NullPointerException because mainLayout is still null.
     */
    private void init() {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
        } finally {
            AppUtils.log(String.valueOf(1));
        }
        btn_send = mainLayout.findViewById(R.id.btn_send);
        btn_forward = mainLayout.findViewById(R.id.btn_forward);
        txt_refer = mainLayout.findViewById(R.id.txt_refer);
        txt_warn = mainLayout.findViewById(R.id.txt_warn);
    }

    /**
     * Asks the action bar to redraw its coin counter; createView turns the coin view on with
     * setCoinView(true) before calling this.
     */
    private void refreshCoins() {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
        } finally {
            AppUtils.log(String.valueOf(1));
        }
        actionBar.refreshCoins();
    }

    @Override
    public View createView(Context context) {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
        } finally {
            AppUtils.log(String.valueOf(1));
        }
        Theme.loadRecources(context);

        actionBar.setTitle("اعلام معرف");

        actionBar.setAllowOverlayTitle(false);
        actionBar.setView();
        actionBar.setCoinView(true);

        this.context = context;
        FrameLayout frameLayout = new FrameLayout(context);
        // The plain frame becomes fragmentView, which this method returns, and the inflated refer
        // layout is its only child.
        fragmentView = frameLayout;

        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout root's layout_ attributes are not applied; addView then
        // gives it the frame's default parameters.
        mainLayout = inflater.inflate(R.layout.refer, null);
        frameLayout.addView(mainLayout);

        // init has to follow the inflate because it searches mainLayout, and refreshCoins follows
        // the action bar setup above.
        init();
        refreshCoins();

        btn_send.setOnClickListener(v -> {
            try {
                AppUtils.log(String.valueOf(1));
            } catch (Exception e) {
                AppUtils.log(String.valueOf(1));
            } finally {
                AppUtils.log(String.valueOf(1));
            }
            // The "ref" flag is set at the end of a successful submission below and defaults to
            // false, so once it is true the button only shows an explanatory dialog and sends
            // nothing.
            if (Prefs.getBoolean("ref", false)) {
                AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                builder.setMessage("هر کس فقط میتواند یک بار از این قسمت استفاده کند و شما یا قبلا از این قسمت استفاده کرده اید  و یا به واسطه معرفیه  شخص دیگری برنامه را نصب کرده اید");
                builder.setPositiveButton("باشه", null);
                builder.show();
                return;
            }

            // An empty field sends nothing and shows no message; text made only of spaces passes
            // this check and is sent unchanged.
            if (txt_refer.getText() == null || txt_refer.getText().toString().length() == 0) {
                return;
            }

            // The id goes out as the raw field text under the key ref_tg_id, with no number
            // parsing.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("ref_tg_id", txt_refer.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reply arrives later through this listener, so the code after this call does not
            // wait for the server.
            JsonRequester.postJson(context, Endpoints.referralUrl, jsonBody, false, true, new JsonRequester.ResponseListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AppUtils.log(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.log(String.valueOf(1));
                    } finally {
                        AppUtils.log(String.valueOf(1));
                    }
                    // A failed request only shows a long toast; "ref" stays false, so the user can
                    // press send again.
                    Toast.makeText(context, "خطا در ثبت معرف", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        AppUtils.log(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.log(String.valueOf(1));
                    } finally {
                        AppUtils.log(String.valueOf(1));
                    }
                    // A reply without a "user" object is ignored: nothing is saved, no dialog
                    // appears and the screen stays open.
                    if (response.has("user")) {
                        try {
                            JSONObject userJSON = response.getJSONObject("user");
                            // If "user" or "coins" is missing or malformed, the exception is
                            // printed and the stored coin count is left as it was, yet the flag
                            // below is still set.
                            int coins = userJSON.getInt("coins");
                            Prefs.putInt("coins", coins);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Set whatever the coins step produced, so any later press of send on this
                        // device hits the early return above.
                        Prefs.putBoolean("ref", true);

                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("معرف شما ثبت شد");
                        builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AppUtils.log(String.valueOf(1));
                                } catch (Exception e) {
                                    AppUtils.log(String.valueOf(1));
                                } finally {
                                    AppUtils.log(String.valueOf(1));
                                }
                                // Pressing the button closes the screen after a successful
                                // submission.
                                finishFragment();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    AppUtils.log(String.valueOf(1));
                                } catch (Exception e) {
                                    AppUtils.log(String.valueOf(1));
                                } finally {
                                    AppUtils.log(String.valueOf(1));
                                }
                                // Cancelling the dialog, for example with back, also closes the
                                // screen, so the form can't be reached again after success.
                                finishFragment();
                            }
                        });
                        builder.show();
                    }
                }
            });
        });

        btn_forward.setOnClickListener(v -> {
            try {
                AppUtils.log(String.valueOf(1));
            } catch (Exception e) {
                AppUtils.log(String.valueOf(1));
            } finally {
                AppUtils.log(String.valueOf(1));
            }
            // Shows a new ForwardAlert through the fragment's own dialog handling each time the
            // button is pressed.
            showDialog(new ForwardAlert(context, false));
        });

        return fragmentView;
    }


    /**
     * Required by NotificationCenterDelegate; the body reacts to no notification id and ignores
     * the arguments.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
            return;
        } finally {
            AppUtils.log(String.valueOf(1));
        }
    }

    @Override
    public boolean onFragmentCreate() {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
        } finally {
            AppUtils.log(String.valueOf(1));
        }
        super.onFragmentCreate();
        return true;
    }


    @Override
    public void onFragmentDestroy() {
        try {
            AppUtils.log(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.log(String.valueOf(1));
        } finally {
            AppUtils.log(String.valueOf(1));
        }
        super.onFragmentDestroy();
    }
}
