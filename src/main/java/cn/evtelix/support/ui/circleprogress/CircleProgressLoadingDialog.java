/*
 * Builds a loading dialog with no title and a transparent window background, whose layout ResUtils
 * looks up by name. The nested Builder collects the message text, size and colour, and build
 * applies them to the layout's message TextView.
 */
package cn.evtelix.support.ui.circleprogress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * 加载中弹窗：转圈进度和可选的提示文字，由 {@link Builder} 创建。
 * Back closes it, outside touches do not.
 */
public class CircleProgressLoadingDialog extends Dialog {

    private CircleProgressLoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.getResId(context, "hl_circle_progress_loading", "layout"));
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * The defaults are 15 sp text in white. The message stays hidden until hasMessage(true) is
         * called.
         */
        private int textSize = 15;
        private int textColor = Color.WHITE;
        private boolean hasMessage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param size 文字大小（sp）
         * @param rgba 文字颜色 {r, g, b, a}，每项 0-255
         */
        public Builder setMessage(String message, int size, int[] rgba) {
            this.message = message;
            this.textSize = size;
            // Only a four-element array changes the colour; otherwise the previous colour stays,
            // which is white by default. The array is ordered r, g, b, a, but Color.argb takes
            // alpha first, so {255, 0, 0, 128} becomes half-transparent red.
            if (rgba != null && rgba.length == 4) {
                this.textColor = Color.argb(rgba[3], rgba[0], rgba[1], rgba[2]);
            }
            return this;
        }

        /**
         * false hides the message.
         */
        public Builder hasMessage(boolean hasMessage) {
            this.hasMessage = hasMessage;
            return this;
        }

        public CircleProgressLoadingDialog build() {
            CircleProgressLoadingDialog dialog = new CircleProgressLoadingDialog(context);
            // The layout must contain this TextView, because it is used without a null check.
            TextView tvMessage = dialog.findViewById(ResUtils.getResId(context, "hl_loading_message", "id"));
            tvMessage.setText(message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvMessage.setTextColor(textColor);
            // The message shows only when hasMessage(true) was called and the message is non-null;
            // setMessage alone leaves it hidden.
            tvMessage.setVisibility(hasMessage && message != null ? View.VISIBLE : View.GONE);
            return dialog;
        }
    }
}
