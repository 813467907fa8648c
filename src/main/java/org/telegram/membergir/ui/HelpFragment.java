/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the "type" argument: 1 FAQ, 2 help
 * and 3 rules, with the title set to match; other values load nothing. For type 3 with "force"
 * set, a done button counts down for five seconds and then, when tapped, records acceptance in the
 * "rules1" preference and closes the screen. While forced, the back key is refused with a toast.
 */
package org.telegram.membergir.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.membergir.R;

import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Prefs;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

@SuppressWarnings("deprecation")
public class HelpFragment extends BaseFragment {

    View helpView;

    private WebView webView;

    private TextView doneButton;

    private CountDownTimer countdownTimer;

    /**
     * True only when the "force" argument is set; also controls onBackPressed.
     */
    private boolean forceRead=false;

    private Context context;

    public HelpFragment(Bundle args) {
        super(args);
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
        actionBar.setTitle("راهنما");
        actionBar.setAllowOverlayTitle(false);
        this.context = context;
        fragmentView = new FrameLayout(context);
        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpView = inflater.inflate(R.layout.help, null);
        FrameLayout fr = (FrameLayout) fragmentView;
        fr.addView(helpView);
        // A missing "type" defaults to 1, the FAQ page.
        int type = getArguments().getInt("type", 1);
        forceRead = getArguments().getBoolean("force", false);
        webView = helpView.findViewById(R.id.webView);
        doneButton = helpView.findViewById(R.id.btn_done);

        if (type == 1) {
            webView.loadUrl("file:///android_asset/faq.html");
            actionBar.setTitle("سوالات متداول");
        } else if (type == 2){
            webView.loadUrl("file:///android_asset/help.html");
            actionBar.setTitle("راهنما");
        } else if (type == 3) {
            webView.loadUrl("file:///android_asset/rules.html");
            actionBar.setTitle("قوانین");
            // The done button is made visible only in this forced case.
            if (forceRead) {
                doneButton.setVisibility(View.VISIBLE);
                // Runs for 5000 ms, ticking about every 1000 ms. Integer division truncates, so
                // 4999 ms left shows "4".
                countdownTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        doneButton.setText(String.valueOf(millisUntilFinished / 1000));
                    }
                    @Override
                    public void onFinish() {
                        doneButton.setText("قوانین را خوانده و قبول دارم");
                        // The listener is attached only when the countdown ends, so taps during
                        // the countdown do nothing.
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets the flag that GetMemberFragment checks before forcing this
                                // screen again.
                                Prefs.putBoolean("rules1", true);
                                finishFragment();
                            }
                        });
                    }
                }.start();
            }
        }
        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {

        // Unforced screens use the default back handling; forced ones show a toast and return
        // false instead.
        if (!forceRead) return super.onBackPressed();
        Toast.makeText(getParentActivity(), "قوانین را خوانده و تایید کنید", Toast.LENGTH_LONG).show();
        return false;
    }
}
