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

    private DialogCallbacks.ConfirmListener mConfirmListener;

    public ConfirmDialog(Context context, DialogStyle style) {
        super(context);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_dialog_confirm).setOnClickListener(v -> {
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

    public ConfirmDialog setConfirmListener(DialogCallbacks.ConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }
}
