/*
 * Builds one spannable text from tags. Each tag is padded with a space on each side and drawn
 * white on its own background colour, with the plain separator between tags; null tags clear the
 * text.
 */
package org.telegram.membergir.ui.Component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows each tag's text on its colour, joined by a separator.
 */
public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(Tag[] tags, String separator) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                if (i > 0)
                    text.append(separator);
                int start = text.length();
                // For example, tags A and B with ", " give " A , B ", where " A " and " B " are
                // coloured and ", " is not.
                text.append(" ").append(tags[i].text).append(" ");
                // Exclusive ends keep the separator appended next from taking on this tag's
                // colours.
                text.setSpan(new BackgroundColorSpan(tags[i].color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }

    public static class Tag {
        public String text;
        public int color;

        public Tag(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
}
