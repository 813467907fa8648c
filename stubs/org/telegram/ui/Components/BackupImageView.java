// Stand-in for the Telegram client framework's BackupImageView (the host's image view); not the real thing.
// Downloads nothing: it shows the given placeholder drawable, clipped to the image receiver's round radius.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.telegram.tgnet.TLRPC;

public class BackupImageView extends ImageView {

    private final ImageReceiver imageReceiver = new ImageReceiver();
    private final Path clip = new Path();

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setImage(TLRPC.FileLocation path, String filter, Drawable thumb) {
        setImageDrawable(thumb);
    }

    public void setImage(TLRPC.FileLocation path, String filter, Drawable thumb, int size) {
        setImageDrawable(thumb);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = imageReceiver.roundRadius;
        if (r > 0) {
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
