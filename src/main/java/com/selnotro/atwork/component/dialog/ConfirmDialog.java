/*
 * Dialog on the dialog_confirm layout whose two buttons are wired in the constructor. The
 * builder-style setters return the dialog so calls can be chained before it is shown. Cancel only
 * dismisses it. Confirm sets confirmed, dismisses, and then passes this dialog to the listener if
 * one is set.
 */
package com.selnotro.atwork.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Asks the user to confirm: a message with cancel and confirm buttons. Either button closes it.
 */
public class ConfirmDialog extends Dialog {

    public enum DialogStyle {
        SIMPLE
    }

    /**
     * May stay null, in which case confirming only closes the dialog.
     */
    private DialogCallbacks.ConfirmListener mConfirmListener;

    /**
     * Set once the user confirmed.
     */
    public boolean confirmed;

    public ConfirmDialog(Context context) {
        this(context, DialogStyle.SIMPLE);
    }

    public ConfirmDialog(Context context, DialogStyle style) {
        super(context);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_dialog_confirm).setOnClickListener(v -> {
            // Set before dismiss, so anything that reacts to the dismiss can already see that the
            // user confirmed.
            confirmed = true;
            dismiss();
            if (null != mConfirmListener) {
                mConfirmListener.onConfirm(this);
            }
        });
    }

    public ConfirmDialog setContent(int resId) {
        ((TextView) findViewById(R.id.confirm_dialog_content)).setText(resId);
        return this;
    }

    public ConfirmDialog setContent(String text) {
        ((TextView) findViewById(R.id.confirm_dialog_content)).setText(text);
        return this;
    }

    /**
     * Uses the Dialog's own window title, not a view in the layout.
     */
    public ConfirmDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }

    public ConfirmDialog setTitleRes(int resId) {
        setTitle(resId);
        return this;
    }

    /**
     * Makes the cancel button visible again after an earlier hideCancel.
     */
    public ConfirmDialog withCancelButton() {
        findViewById(R.id.confirm_dialog_cancel).setVisibility(android.view.View.VISIBLE);
        return this;
    }

    public ConfirmDialog setConfirmText(String text) {
        ((TextView) findViewById(R.id.confirm_dialog_confirm)).setText(text);
        return this;
    }

    /**
     * GONE also frees the button's space in the layout.
     */
    public ConfirmDialog hideCancel() {
        findViewById(R.id.confirm_dialog_cancel).setVisibility(android.view.View.GONE);
        return this;
    }

    public ConfirmDialog setConfirmListener(DialogCallbacks.ConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }
}
