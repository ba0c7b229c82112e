/*
 * A confirmation dialog with an optional title, an optional message and up to two buttons. The
 * setters only store text and listeners in fields; onCreate copies them into the views when the
 * dialog is first created. So they must be called before the dialog is first shown, and later
 * calls change nothing on screen.
 */
package com.renvobex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvobex.android.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private String title, msg, okStr, cancelStr;

    private TextView titleView, msgView;
    private Button cancelButton, okButton;
    private View.OnClickListener okListener, cancelListener;

    /**
     * Outside taps do not close the dialog, but the Back key can still cancel it.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog_style);

        this.context = context;
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Overridden so the resource string goes to the custom title view, not the window title. The
     * string is resolved right away through the constructor's context.
     */
    @Override
    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(int resId) {
        this.msg = context.getString(resId);
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public void setOkListener(String okStr, View.OnClickListener okListener) {
        this.okStr = okStr;
        this.okListener = okListener;
    }

    public void setCancelListener(String cancelStr, View.OnClickListener cancelListener) {
        this.cancelStr = cancelStr;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_confirm);

        titleView = this.findViewById(R.id.title);
        msgView = this.findViewById(R.id.msg);

        cancelButton = this.findViewById(R.id.cancel);
        okButton = this.findViewById(R.id.ok);

        // TextUtils.isEmpty treats null and "" alike, so an unset title or message hides its view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(msg);
        }

        // A button needs both a label and a listener to show. Hiding either button also hides
        // btn_line, so the divider appears only when both buttons are shown. The listener runs
        // instead of any built-in action, so it must call dismiss() itself.
        if (TextUtils.isEmpty(okStr) || okListener == null) {
            findViewById(R.id.btn_line).setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okStr);
            okButton.setOnClickListener(okListener);
        }

        if (TextUtils.isEmpty(cancelStr) || cancelListener == null) {
            findViewById(R.id.btn_line).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelStr);
            cancelButton.setOnClickListener(cancelListener);
        }
    }

}
