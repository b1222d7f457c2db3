package com.selnotro.atwork.component.dialog;

public class DialogCallbacks {

    /**
     * The user confirmed the dialog.
     */
    public interface ConfirmListener {
        /**
         * Gets the confirmed dialog itself, so one listener can read or close whichever dialog
         * called it.
         */
        void onConfirm(ConfirmDialog dialog);
    }
}
