/*
 * Runs a two-step order screen for channel members: the user types a channel username,
 * UsernameResolver looks it up, and populateChannel copies the resolved chat into the shared
 * channelInfo and swaps the username panel for the channel panel. The send button then posts
 * channelInfo, the edited title and description, and the requested count from the fragment
 * arguments to the order endpoint. After a successful reply the user sees a result dialog, then
 * showCommentDialog asks once for a rating and closes the fragment. One second after creation the
 * forced rules screen opens unless the "rules1" preference is already set.
 */
package org.telegram.membergir.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.membergir.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.membergir.api.AppUtils;
import org.telegram.membergir.api.Endpoints;
import org.telegram.membergir.api.JsonRequester;
import org.telegram.membergir.api.Prefs;
import org.telegram.membergir.api.UsernameResolver;
import org.telegram.membergir.model.ChannelInfo;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.volley.VolleyError;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

/**
 * State is shared across the two steps: the lookup callback fills channelInfo and the send
 * listener reads it, so a lookup must succeed before the order body holds real channel data.
 */
@SuppressWarnings("deprecation")
public class GetMemberFragment extends BaseFragment {

    /**
     * Layout inflated in createView; findViews reads every child view from it.
     */
    View rootView;

    /**
     * Panel for step one. At any moment only one of usernameLayout and channelLayout is set
     * visible: createView, onError and populateChannel each show one and hide the other.
     */
    private LinearLayout usernameLayout;

    /**
     * Panel for step two, showing the resolved channel with its editable title and description.
     */
    private LinearLayout channelLayout;

    private TextView memberText;

    private TextView coinsText;

    private TextView nextButton;

    private TextView sendButton;

    private EditText usernameInput;

    private BackupImageView channelImage;

    private EditText titleInput;

    private EditText descInput;

    private TextView warnText;

    private Context context;

    /**
     * Not cancelable, so it stays up until a resolver callback dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Cleaned input from the last lookup, also saved to the "username" preference to prefill the
     * field later.
     */
    String username;

    /**
     * Requested member count from the "member" argument; shown on screen and sent as "count".
     */
    int memberCount = 0;

    /**
     * Coin cost from the "coins" argument; only displayed here.
     */
    int coins = 0;
    /**
     * When nonzero, the next lookup first cancels this ConnectionsManager request.
     */
    int requestId = 0;

    /**
     * Created once in createView; each successful lookup overwrites its fields in place.
     */
    private ChannelInfo channelInfo;

    public GetMemberFragment(Bundle args) {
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
        actionBar.setTitle("دریافت ممبر");
        actionBar.setAllowOverlayTitle(false);
        progressDialog = AppUtils.createProgressDialog(getParentActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        this.context = context;
        fragmentView = new FrameLayout(context);
        LayoutInflater inflater = (LayoutInflater) getParentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added to the FrameLayout that becomes fragmentView.
        rootView = inflater.inflate(R.layout.get_member, null);
        FrameLayout fr = (FrameLayout) fragmentView;
        fr.addView(rootView);
        // Must follow inflation because it looks up views inside rootView.
        findViews();
        Bundle bundle = getArguments();
        // Both values default to 0 when the caller did not supply them.
        memberCount = bundle.getInt("member", 0);
        coins = bundle.getInt("coins", 0);
        memberText.setText("دریافت " + memberCount + " ممبر");
        coinsText.setText("کسر " + coins + " سکه");
        // Prefills the username saved by the previous lookup, or an empty field.
        usernameInput.setText(Prefs.getString("username", ""));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalizes input: " @chan " becomes " chan " after removing "@", then "chan"
                // after trim. Empty input returns with no dialog and no request.
                username = usernameInput.getText().toString();
                username = username.replace("@", "");
                username = username.trim();
                if (username == null || username.length() == 0)
                    return;

                try {
                    progressDialog.show();
                } catch(Exception e) { }
                // Cancels a pending request so its reply cannot arrive after the new lookup.
                if(requestId != 0)
                    ConnectionsManager.getInstance().cancelRequest(requestId, true);
                // Saved before the lookup, so even a name that fails to resolve is prefilled next
                // time.
                Prefs.putString("username", username);
                progressDialog.show();
                // onError puts the screen back on step one; onSuccess hands the chat and its full
                // info to populateChannel via the UI thread.
                new UsernameResolver().start(username, true, new UsernameResolver.Callback() {
                    @Override
                    public void onError(String errorText) {
                        try {
                            progressDialog.dismiss();
                        }
                        catch(Exception e) { }
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("خطا در دریافت اطلاعات");
                        builder.setPositiveButton("باشه", null);
                        builder.show();
                        // Returns to the username panel so the user can correct the name.
                        usernameLayout.setVisibility(View.VISIBLE);
                        channelLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(TLRPC.ChatFull chatInfo ,TLRPC.Chat channel) {
                        // Dismissing the dialog and updating views happen on the UI thread.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                }
                                catch (Exception e) { }
                                populateChannel(channel, chatInfo);
                            }
                        });
                    }
                });
            }
        });
        channelInfo = new ChannelInfo();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {

                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }
                // Request body has the form {"channel": {...}}. Title and description come from
                // the edit fields rather than channelInfo, so the user's edits are what gets sent,
                // while current_count is the participant count read at lookup time.
                JSONObject channel = new JSONObject();
                JSONObject root = new JSONObject();
                try {
                    channel.put("ch_id", channelInfo.channelId);
                    channel.put("access_hash", channelInfo.accessHash);
                    channel.put("username", channelInfo.username);
                    channel.put("pic_dc_id", channelInfo.picDcId);
                    channel.put("pic_volume_id", channelInfo.picVolumeId);
                    channel.put("pic_local_id", channelInfo.picLocalId);
                    channel.put("pic_secret", channelInfo.picSecret);
                    channel.put("title", titleInput.getText().toString());
                    channel.put("description", descInput.getText().toString());
                    channel.put("count", memberCount);
                    channel.put("current_count", channelInfo.currentCount);
                    root.put("channel", channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posts the body to Endpoints.newChannelUrl; the two boolean flags are passed to
                // JsonRequester as is.
                JsonRequester.postJson(context, Endpoints.newChannelUrl, root, false, true, new JsonRequester.ResponseListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            AppUtils.identity(String.valueOf(1));
                        } catch (Exception e) {

                            AppUtils.identity(String.valueOf(1));
                        } finally {
                            AppUtils.identity(String.valueOf(1));
                        }
                        // HTTP status 402 gets its own message and stops here. Any other failure,
                        // including one with no networkResponse at all, falls through to the
                        // generic error message.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 402) {
                            AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                            builder.setMessage("سکه کافی ندارید\n" +
                                    " میتوانید از قسمت خرید سکه, سکه خود را افزایش دهید");
                            builder.setPositiveButton("باشه", null);
                            builder.show();
                            return;
                        }
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage("خطا در ثبت سفارش\n" +
                                "لطفا مجددا تلاش کنید");
                        builder.setPositiveButton("باشه", null);
                        builder.show();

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
                            // Only an "error" value of "blocked" shows a dialog and stops; other
                            // error values and read failures fall through to the success path
                            // below.
                            if (response.has("error")) {
                                if (response.getString("error").equals("blocked")) {
                                    AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                                    builder.setMessage("آی دی این کانال بلاک است\n" +
                                            "لطفا کانال دیگری ثبت کنید");
                                    builder.setPositiveButton("باشه", null);
                                    builder.show();
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                        try {
                            // Stores the new coin balance from response.user.coins; if that object
                            // or key is missing the exception is logged and the dialog still
                            // shows.
                            Prefs.putInt("coins", response.getJSONObject("user").getInt("coins"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String message = "سفارش شما ثبت شد\n\nمیتوانید از طریق منوی سفارشات از وضعیت سفارش خود مطلع شوید";

                        // Chooses the message: "need_confirm" true gives the pending-approval
                        // text, a missing key also gives it, and only an explicit false keeps the
                        // default text.
                        try {
                            if (response.has("need_confirm")) {
                                if (response.getBoolean("need_confirm")) {
                                    message = "سفارش شما ثبت شد و در انتظار تایید قرار گرفت\n" +
                                            "پس از تایید ممبرگیری می شود\n\n" +
                                            "میتوانید از طریق منوی سفارشات از وضعیت سفارش خود مطلع شوید";
                                }
                            } else {
                                message = "سفارش شما ثبت شد و در انتظار تایید قرار گرفت\n" +
                                        "پس از تایید ممبرگیری می شود\n\n" +
                                        "میتوانید از طریق منوی سفارشات از وضعیت سفارش خود مطلع شوید";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
                        builder.setMessage(message);
                        // Both the button and cancelling this dialog lead to showCommentDialog.
                        builder.setPositiveButton("خوبه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AppUtils.identity(String.valueOf(1));
                                } catch (Exception e) {

                                    AppUtils.identity(String.valueOf(1));
                                } finally {
                                    AppUtils.identity(String.valueOf(1));
                                }
                                showCommentDialog();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    AppUtils.identity(String.valueOf(1));
                                } catch (Exception e) {

                                    AppUtils.identity(String.valueOf(1));
                                } finally {
                                    AppUtils.identity(String.valueOf(1));
                                }
                                showCommentDialog();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });
        // Initial state is step one: username panel shown, channel panel hidden.
        channelLayout.setVisibility(View.GONE);
        usernameLayout.setVisibility(View.VISIBLE);
        // Builds HTML from two blue segments around an underlined red word; Html.fromHtml turns it
        // into styled text.
        String textAcceptedRules = colorText("سفارش شما به منزله قبول", "#0049e4");
        String textRules = colorText("قوانین", "#ff0000");
        String textAcceptedRules1 = colorText("(منوی کناری صفحه اصلی) ممبرگیر است", "#0049e4");
        warnText.setText(Html.fromHtml(textAcceptedRules + " <u>" + textRules + "</u> " + textAcceptedRules1));
        // Tapping the notice opens the rules page (type 3) without "force", so it can be left
        // normally.
        warnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("type", 3);
                presentFragment(new HelpFragment(args));
            }
        });
        // The font is loaded from assets each time the view is created.
        warnText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/rmedium.ttf"));
        // After 1000 ms, if "rules1" is still false, opens the rules page with "force".
        // HelpFragment sets "rules1" once the rules are accepted, so later visits skip this.
        // Posting on a view runs the check on the UI thread.
        channelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Prefs.getBoolean("rules1", false)) return;
                Bundle args = new Bundle();
                args.putInt("type", 3);
                args.putBoolean("force", true);
                presentFragment(new HelpFragment(args));
            }
        }, 1000);
        return fragmentView;
    }

    /**
     * Wraps text in a font tag, e.g. colorText("x", "#ff0000") gives "<font
     * color=#ff0000>x</font>".
     */
    private String colorText(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Uses the "comment" preference as a one-time flag: the first call sets it and asks for a
     * rating, and every later call only closes the fragment on the UI thread.
     */
    private void showCommentDialog() {

        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {

            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }

        if (Prefs.getBoolean("comment", false)) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        AppUtils.identity(String.valueOf(1));
                    } catch (Exception e) {

                        AppUtils.identity(String.valueOf(1));
                    } finally {
                        AppUtils.identity(String.valueOf(1));
                    }

                    finishFragment();
                }
            });
            return;
        }

        // Set before the dialog is shown, so the prompt never appears again, whether the user
        // accepts or cancels.
        Prefs.putBoolean("comment", true);
        AlertDialog.Builder builder = AppUtils.createAlertBuilder(context);
        builder.setMessage("با یه نظر دلگرم کننده از ما حمایت کنید");
        // Accepting and cancelling do the same thing: open the rating page, then close this
        // fragment.
        builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {

                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            AppUtils.identity(String.valueOf(1));
                        } catch (Exception e) {

                            AppUtils.identity(String.valueOf(1));
                        } finally {
                            AppUtils.identity(String.valueOf(1));
                        }

                        AppUtils.openRatingPage(getParentActivity());
                        finishFragment();

                    }
                });
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                try {
                    AppUtils.identity(String.valueOf(1));
                } catch (Exception e) {

                    AppUtils.identity(String.valueOf(1));
                } finally {
                    AppUtils.identity(String.valueOf(1));
                }

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            AppUtils.identity(String.valueOf(1));
                        } catch (Exception e) {

                            AppUtils.identity(String.valueOf(1));
                        } finally {
                            AppUtils.identity(String.valueOf(1));
                        }

                        AppUtils.openRatingPage(getParentActivity());
                        finishFragment();
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Copies the resolved chat into channelInfo for the send step. access_hash and username are
     * stored as strings through concatenation. The four picture fields are written only when
     * photo_small exists; otherwise they keep their earlier values.
     */
    private void populateChannel(TLRPC.Chat channel, TLRPC.ChatFull chatInfo) {
        channelInfo.channelId = channel.id;
        channelInfo.accessHash = "" + channel.access_hash;
        channelInfo.username = "" + channel.username;
        channelInfo.currentCount = chatInfo.participants_count;
        if (channel.photo != null && channel.photo.photo_small != null) {
            channelInfo.picDcId = channel.photo.photo_small.dc_id;
            channelInfo.picLocalId = channel.photo.photo_small.local_id;
            channelInfo.picSecret = channel.photo.photo_small.secret;
            channelInfo.picVolumeId = channel.photo.photo_small.volume_id;
        }
        channelInfo.title = channel.title;
        channelInfo.description = chatInfo.about;

        // channelInfo is filled before this runnable is posted, so the UI thread reads complete
        // title and description values.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Avatar placeholder with a fixed color, drawn when photoPath is null or while the
                // image loads.
                AvatarDrawable avatarDrawable = new AvatarDrawable(channel);
                avatarDrawable.setColor(0xff5085b1);
                TLRPC.FileLocation photoPath = null;
                if (channel.photo != null) {
                    photoPath = channel.photo.photo_small;
                }
                // "50_50" is the filter string passed with the image location to BackupImageView.
                channelImage.setImage(photoPath, "50_50", avatarDrawable);
                titleInput.setText(channelInfo.title);
                descInput.setText(channelInfo.description);
                // Switches the screen to step two.
                usernameLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds every view field from rootView; createView calls it right after inflation and before
     * any listener is attached.
     */
    private void findViews() {

        try {
            AppUtils.identity(String.valueOf(1));
        } catch (Exception e) {

            AppUtils.identity(String.valueOf(1));
        } finally {
            AppUtils.identity(String.valueOf(1));
        }

        usernameLayout = rootView.findViewById(R.id.layout_username);
        channelLayout = rootView.findViewById(R.id.layout_channel);
        memberText = rootView.findViewById(R.id.txt_member);
        coinsText = rootView.findViewById(R.id.txt_coins);
        nextButton = rootView.findViewById(R.id.btn_next);
        sendButton = rootView.findViewById(R.id.btn_send);
        usernameInput = rootView.findViewById(R.id.txt_username);
        channelImage = rootView.findViewById(R.id.img_channel);
        // Sets a 100dp corner radius on the channel image's receiver.
        channelImage.getImageReceiver().setRoundRadius(AndroidUtilities.dp(100));
        titleInput = rootView.findViewById(R.id.txt_channel_title);
        descInput = rootView.findViewById(R.id.txt_channel_desc);
        warnText = rootView.findViewById(R.id.txt_warn);
    }

}
