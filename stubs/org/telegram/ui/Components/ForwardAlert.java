// Stand-in for the Telegram client framework's ForwardAlert (the host's forward/share sheet); not the real thing.
// A plain dialog with a short message.
package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class ForwardAlert extends Dialog {

    public ForwardAlert(Context context, boolean withCaption) {
        super(context);
        TextView message = new TextView(context);
        message.setText("برنامه را برای دوستان خود بفرستید و شناسه خود را به عنوان معرف به آن‌ها بدهید");
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = AndroidUtilities.dp(24);
        message.setPadding(pad, pad, pad, pad);
        setContentView(message);
        setCanceledOnTouchOutside(true);
    }
}
