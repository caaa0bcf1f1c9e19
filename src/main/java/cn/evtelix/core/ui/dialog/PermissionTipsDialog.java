/*
 * Builds and shows a dialog that explains a permission request. Its title, content and permission
 * text are set from strings, and its two buttons forward to a listener the caller supplies. The
 * constructor inflates the layout and binds every view, so each setter both stores its value and
 * pushes it into the matching view. Builder collects values first and applies them in show(). A
 * button click only calls the listener and never closes the dialog itself, so the listener decides
 * when to dismiss.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

public class PermissionTipsDialog extends Dialog {
    /**
     * Bound once in initView and null only if a lookup finds no matching view, which the setters
     * check before writing text.
     */
    TextView cancelBtn, enterBtn, permissionView, contentView, titleView;
    OnBtnClickListener onBtnClickListener;
    /**
     * Copies of the last text given to each setter; the views display the text directly, and this
     * class never reads these fields back.
     */
    String permission, content, title;

    public void setPermission(String permission) {
        this.permission = permission;
        if (permissionView != null) {
            permissionView.setText(permission);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments and writes to the layout's own
     * title view rather than the window title, which the constructor hides with FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The button handlers read this field when clicked instead of capturing it, so a replaced
     * listener takes effect on the next click.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public PermissionTipsDialog(Context context) {
        super(context);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog background behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before initView calls setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context);
    }

    private void initView(Context context) {
        //加载布局
        View view = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "hl_dialog_permission", "layout"), null);

        setContentView(view);
        contentView = view.findViewById(ResUtils.getResId(context, "hl_permission_dialog_content", "id"));
        permissionView = view.findViewById(ResUtils.getResId(context, "hl_permission_dialog_permission", "id"));
        cancelBtn = view.findViewById(ResUtils.getResId(context, "hl_permission_dialog_btn_cancel", "id"));
        titleView = view.findViewById(ResUtils.getResId(context, "hl_permission_dialog_title", "id"));
        enterBtn = view.findViewById(ResUtils.getResId(context, "hl_permission_dialog_btn_enter", "id"));
        // Passes this dialog so a shared listener can dismiss it; with no listener set, the click
        // does nothing and the dialog stays open.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBtnClickListener != null) {
                    onBtnClickListener.onCancel(PermissionTipsDialog.this);
                }
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBtnClickListener != null) {
                    onBtnClickListener.onConfirm(PermissionTipsDialog.this);
                }
            }
        });
    }

    public interface OnBtnClickListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }


    /**
     * Fields default to null and false, so a dialog built without canceledOnTouchOutside(true)
     * ignores touches outside it.
     */
    public static class Builder {
        String title;
        String content;
        String permission;
        PermissionTipsDialog.OnBtnClickListener onBtnClickListener;
        boolean canceledOnTouchOutside;

        public Builder() {

        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder onBtnClickListener(PermissionTipsDialog.OnBtnClickListener onBtnClickListener) {
            this.onBtnClickListener = onBtnClickListener;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Values are applied only after construction, when the views already exist; the dialog is
         * then shown and returned so the caller can dismiss it later.
         */
        public PermissionTipsDialog show(Context context) {
            PermissionTipsDialog permissionTipsDialog = new PermissionTipsDialog(context);
            permissionTipsDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            permissionTipsDialog.setPermission(this.permission);
            permissionTipsDialog.setContent(this.content);
            permissionTipsDialog.setTitle(this.title);
            permissionTipsDialog.setOnBtnClickListener(this.onBtnClickListener);
            permissionTipsDialog.show();
            return permissionTipsDialog;
        }
    }
}
