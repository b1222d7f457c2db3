/*
 * Builds a message dialog with chained setters that each return the dialog, so a caller sets the
 * title, text, buttons and listener, then shows it. Both buttons go through one handler that
 * closes the dialog and calls the listener only for the button the action flag names. The flag is
 * read at tap time, so the setters may run in any order before a tap.
 */
package com.selnotro.atwork.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A message with up to two buttons, or a progress bar. The action runs from the button that
 * offers it: the positive button, or the negative one once that is given its own text (the
 * positive then just closes). Either button closes the dialog.
 */
public class MessageDialog extends Dialog {

    public enum DialogType {
        SIMPLE, PROGRESS
    }

    public interface OnActionListener {
        void onAction(MessageDialog dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView positiveView;
    private final TextView negativeView;
    private OnActionListener actionListener;
    /**
     * Set only by setNegativeText. While false, the positive button carries the action; once true,
     * the action moves to the negative button.
     */
    private boolean actionOnNegative;

    public MessageDialog(Context context) {
        this(context, DialogType.SIMPLE);
    }

    public MessageDialog(Context context, DialogType type) {
        super(context);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.message_dialog_title);
        messageView = findViewById(R.id.message_dialog_message);
        progressBar = findViewById(R.id.message_dialog_progress);
        positiveView = findViewById(R.id.message_dialog_positive);
        negativeView = findViewById(R.id.message_dialog_negative);
        // Each tap reads the flag afresh. With it false, a positive tap passes true and a negative
        // tap passes false; setNegativeText swaps them.
        positiveView.setOnClickListener(v -> onButton(!actionOnNegative));
        negativeView.setOnClickListener(v -> onButton(actionOnNegative));
        setDialogType(type);
    }

    private void onButton(boolean action) {
        // The dialog closes before the listener runs, so a listener sees this dialog already
        // dismissed. With no listener set, a tap only closes the dialog.
        dismiss();
        if (action && null != actionListener) {
            actionListener.onAction(this);
        }
    }

    public MessageDialog setDialogType(DialogType type) {
        boolean progress = DialogType.PROGRESS == type;
        // Only the button row changes here. The progress bar stays hidden until withProgress, so
        // PROGRESS without withProgress shows neither buttons nor a bar.
        findViewById(R.id.message_dialog_buttons).setVisibility(progress ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog withoutCancel() {
        setCancelable(false);
        return this;
    }

    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog withProgress() {
        progressBar.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setMaxProgress(int max) {
        progressBar.setMax(max);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setMessageRes(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public MessageDialog setPositiveText(String text) {
        positiveView.setText(text);
        return this;
    }

    public MessageDialog setNegativeText(String text) {
        negativeView.setText(text);
        actionOnNegative = true;
        return this;
    }

    public MessageDialog setSingleButton() {
        negativeView.setVisibility(View.GONE);
        return this;
    }

    public MessageDialog setOnActionListener(OnActionListener listener) {
        actionListener = listener;
        return this;
    }
}
