package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * 通用提示弹窗：标题、内容、剩余时间提示、一个或两个按钮、可选的关闭按钮。
 * Back and outside touches do not close it. Until a listener is set, a button or the close icon
 * (or given a null one) only dismisses the dialog; a listener replaces that and must close the
 * dialog itself.
 */
public class TipsDialog extends Dialog {

    private final TextView tvTitle, tvContent, tvRemain;
    private final Button btnLeft, btnRight;
    private final ImageView ivClose;
    private final View.OnClickListener dismiss = v -> dismiss();

    /**
     * @param showClose  显示右上角关闭按钮
     * @param twoButtons 显示左右两个按钮，否则只有左按钮
     */
    public TipsDialog(Context context, boolean showClose, boolean twoButtons) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.getResId(context, "hl_tips_dialog", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(ResUtils.getResId(context, "hl_tips_title", "id"));
        tvContent = findViewById(ResUtils.getResId(context, "hl_tips_content", "id"));
        tvRemain = findViewById(ResUtils.getResId(context, "hl_tips_remain", "id"));
        btnLeft = findViewById(ResUtils.getResId(context, "hl_tips_left", "id"));
        btnRight = findViewById(ResUtils.getResId(context, "hl_tips_right", "id"));
        ivClose = findViewById(ResUtils.getResId(context, "hl_tips_close", "id"));
        // Links made by TextHelper need a movement method to be clickable; it also scrolls long text.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        btnRight.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        ivClose.setOnClickListener(dismiss);
        btnLeft.setOnClickListener(dismiss);
        btnRight.setOnClickListener(dismiss);
    }

    /**
     * null or empty hides the title.
     */
    public void setTitleText(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(CharSequence content) {
        tvContent.setText(content);
    }

    /**
     * HTML text (e.g. the remaining time in red) below the content; null or empty hides it.
     */
    public void setRemainContent(String remainContent) {
        if (TextUtils.isEmpty(remainContent)) {
            tvRemain.setVisibility(View.GONE);
        } else {
            tvRemain.setText(Html.fromHtml(remainContent));
            tvRemain.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftText(String text) {
        btnLeft.setText(text);
    }

    public void setRightText(String text) {
        btnRight.setText(text);
    }

    public void setLeftListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener != null ? listener : dismiss);
    }

    public void setRightListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener != null ? listener : dismiss);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener != null ? listener : dismiss);
    }
}
