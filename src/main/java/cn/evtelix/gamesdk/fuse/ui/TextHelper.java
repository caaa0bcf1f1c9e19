package cn.evtelix.gamesdk.fuse.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本链接工具
 */
public class TextHelper {

    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]");

    /**
     * Turns every bracketed part of text, e.g. "[《隐私协议》]", into a clickable link of the given
     * colour without the brackets. A click calls listener with the link's position, 1 for the
     * first link. The TextView showing the result needs LinkMovementMethod.
     */
    public static CharSequence getLinkSpan(int color, String text, OnLinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = LINK.matcher(text);
        int last = 0;
        int pos = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            final int linkPos = ++pos;
            int start = builder.length();
            builder.append(matcher.group(1));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget, linkPos);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(text, last, text.length());
        return builder;
    }

    public interface OnLinkClickListener {
        void onClick(View view, int pos);
    }
}
