/*
 * Joins the Telegram channel described by a ChannelInfo for the user while a progress dialog that
 * the user cannot cancel is shown, and reports the outcome to a JoinListener. join starts the flow
 * by resolving the channel's username through UsernameResolver. On success it either sends a
 * channels.joinChannel request through ConnectionsManager or reports ALREADY_JOIN. One timeoutTask
 * on a shared Handler guards both stages; when it fires it dismisses the dialog, cancels the
 * pending request, reports TIME_OUT and sets cancelled so later callbacks are dropped. requestId,
 * cancelled and targetChannel are shared by these callbacks and reset by each join call.
 */
package org.telegram.membergir.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import org.telegram.membergir.model.ChannelInfo;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class ChannelJoiner {

    /**
     * Receives the outcome; set it through setListener before join, since the callbacks read it
     * only when they fire.
     */
    private JoinListener listener;

    /**
     * Channel of the current attempt; only its username is used for the lookup, and onAfterJoined
     * gets it back unchanged.
     */
    ChannelInfo targetChannel;
    /**
     * Id of the in-flight join request as returned by sendRequest, or 0 when none; join and the
     * timeout cancel it by this id, and the response callback clears it.
     */
    int requestId = 0;
    ProgressDialog progressDialog;
    Handler handler;
    Runnable timeoutTask;
    /**
     * Delay in milliseconds before timeoutTask fires; the timer is restarted when the join request
     * is sent, so the lookup and the join each get up to 12 seconds.
     */
    int timeoutMs = 12000;
    /**
     * Set only by timeoutTask and cleared only by join; while true, resolver and join callbacks
     * return without touching the dialog or the listener.
     */
    boolean cancelled = false;
    private Context context;

    public ChannelJoiner(Context context) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        this.context = context;

        // The user cannot dismiss the dialog, so it stays until a callback or the timeout
        // dismisses it.
        progressDialog = AppUtils.createProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Bound to the looper of the thread that builds this object, so timeoutTask runs on that
        // thread; construct it on a thread with a looper, such as the UI thread.
        handler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.checkpoint(String.valueOf(1));
                } catch (Exception e) {
                    AppUtils.checkpoint(String.valueOf(1));
                } finally {
                    AppUtils.checkpoint(String.valueOf(1));
                }

                try {
                    // dismiss can throw if the dialog's window is gone; the error is ignored so
                    // the request is still cancelled.
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }

                ConnectionsManager.getInstance().cancelRequest(requestId, false);
                // TIME_OUT is reported only if no earlier timeout has already marked this attempt
                // cancelled.
                if (listener != null && !cancelled)
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppUtils.checkpoint(String.valueOf(1));
                            } catch (Exception e) {
                                AppUtils.checkpoint(String.valueOf(1));
                            } finally {
                                AppUtils.checkpoint(String.valueOf(1));
                            }
                            listener.onError("TIME_OUT");
                        }
                    });

                // From here on, any late resolver result or join response for this attempt does
                // nothing.
                cancelled = true;
            }
        };
    }

    private void fetchChatInfo() {
        // Looks up the chat behind targetChannel.username; both callbacks return early once the
        // timeout has marked the attempt cancelled.
        new UsernameResolver().start(targetChannel.username, false, new UsernameResolver.Callback() {
            @Override
            public void onError(String errorKey) {
                if (cancelled)
                    return;
                try {
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
                // Removing the timer keeps it from also reporting TIME_OUT after this error was
                // reported.
                handler.removeCallbacks(timeoutTask);

                listener.onError(errorKey);
            }

            @Override
            public void onSuccess(TLRPC.ChatFull chatFull, final TLRPC.Chat chat) {

                // Continues on the UI thread, where the dialog is dismissed and joinChannel posts
                // the timer and sends the request.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled)
                            return;

                        // Stops the lookup-stage timer; joinChannel posts a fresh one, so the join
                        // request gets its own full timeoutMs.
                        handler.removeCallbacks(timeoutTask);

                        // ChatObject.isNotInChat chooses the branch: a chat the user is not in
                        // gets joined, otherwise the listener receives ALREADY_JOIN and
                        // onAfterJoined is not called.
                        if (ChatObject.isNotInChat(chat))
                            joinChannel(chat);
                        else {
                            if (listener != null) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignore) {
                                }
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError("ALREADY_JOIN");
                                    }
                                });
                            }
                        }
                    } // AndroidUtilities.runOnUIThread run
                });
            }
        });
    }

    /**
     * Sends channels.joinChannel for the resolved chat, with an InputChannel built from its id and
     * access_hash. The response callback clears requestId and the timer, dismisses the dialog, and
     * sends success to onJoined and failure to listener.onError with the server's error text.
     */
    private void joinChannel(final TLRPC.Chat chat) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }

        handler.postDelayed(timeoutTask, timeoutMs);

        TLRPC.TL_channels_joinChannel req = new TLRPC.TL_channels_joinChannel();
        TLRPC.InputChannel inputChannel = new TLRPC.TL_inputChannel();
        inputChannel.channel_id = chat.id;
        inputChannel.access_hash = chat.access_hash;
        req.channel = inputChannel;

        // The returned id lets a later join or the timeout cancel this request.
        requestId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, final TLRPC.TL_error error) {
                // A response that arrives after the timeout is dropped, since the listener already
                // received TIME_OUT.
                if (!cancelled) {

                    requestId = 0;
                    handler.removeCallbacks(timeoutTask);

                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignore) {
                    }

                    if (error == null) {
                        onJoined();
                    } else {
                        if (listener != null)
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtils.checkpoint(String.valueOf(1));
                                    } catch (Exception e) {
                                        AppUtils.checkpoint(String.valueOf(1));
                                    } finally {
                                        AppUtils.checkpoint(String.valueOf(1));
                                    }

                                    listener.onError(error.text);
                                }
                            });
                    }
                }
            }
        });

    }

    /**
     * Hands the original ChannelInfo, not the resolved chat, to onAfterJoined on the UI thread,
     * unless the attempt was cancelled or no listener is set.
     */
    private void onJoined() {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        if (!cancelled && listener != null)
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppUtils.checkpoint(String.valueOf(1));
                    } catch (Exception e) {
                        AppUtils.checkpoint(String.valueOf(1));
                    } finally {
                        AppUtils.checkpoint(String.valueOf(1));
                    }

                    listener.onAfterJoined(targetChannel);
                }
            });
    }

    /**
     * Starts a fresh attempt; a null channel is ignored and leaves any attempt in progress
     * untouched.
     */
    public void join(ChannelInfo channel) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        if (channel == null)
            return;

        targetChannel = channel;

        // A request left from an earlier attempt is cancelled before the new attempt starts.
        if (requestId != 0) {
            ConnectionsManager.getInstance().cancelRequest(requestId, false);
            requestId = 0;
        }

        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing first keeps a single timer pending when join is called again before the
        // previous one fired.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        // cancelled is reset before the lookup starts, so the callbacks of this attempt are acted
        // on.
        cancelled = false;

        fetchChatInfo();

    }

    public void setListener(JoinListener listener) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        this.listener = listener;
    }

    /**
     * onError receives an error key from the resolver, the server's error text, TIME_OUT or
     * ALREADY_JOIN; onAfterJoined receives the ChannelInfo passed to join.
     */
    public interface JoinListener {
        void onError(String error);

        void onAfterJoined(ChannelInfo channel);
    }

}
