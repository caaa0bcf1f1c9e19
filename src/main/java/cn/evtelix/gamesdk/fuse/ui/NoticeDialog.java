/*
 * A TipsDialog with no close icon and a single left button, offering setters under notice names.
 * Its content is rendered from HTML, and the button only dismisses the dialog until a listener is
 * set.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;

/**
 * 初始化公告弹窗：标题、HTML 公告内容和一个按钮，外观与 TipsDialog 相同。
 */
public class NoticeDialog extends TipsDialog {

    public NoticeDialog(Context context) {
        // false, false: no close icon and no right button.
        super(context, false, false);
    }

    public void setDialogTitle(String title) {
        setTitleText(title);
    }

    /**
     * The notice text comes from the server as HTML.
     */
    public void setDialogContent(String content) {
        setContentText(Html.fromHtml(content));
    }

    public void setLeftClickText(String text) {
        setLeftText(text);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        setLeftListener(listener);
    }
}
