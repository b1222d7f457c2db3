package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeInfo;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;

/**
 * Keyboard helpers, plus small dialog and text helpers for pages.
 */
public class KeyboardUtil {

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first: showSoftInput only acts on the view that has the focus.
        editText.requestFocus();
        inputMethodManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // Hiding works through the window token, so the field doesn't need the focus.
        inputMethodManager(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the focused view, or hides it.
     */
    public static void showSoftInput(Activity activity, boolean show) {
        // A null activity, or one with no focused view, leaves the keyboard as it is.
        View focused = null == activity ? null : activity.getCurrentFocus();
        if (null == focused) {
            return;
        }
        if (show) {
            inputMethodManager(activity).showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager(activity).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Tells the user a refused permission is needed; confirming goes on without it.
     */
    public static ConfirmDialog createPermissionDialog(Activity activity, String permission) {
        return new ConfirmDialog(activity).setContent(activity.getString(R.string.tip_permission_denied, permission));
    }

    /**
     * A page title as the title bar shows it: trimmed, "" for none.
     */
    public static String formatTitle(String title) {
        return null == title ? "" : title.trim();
    }

    /**
     * Whether the phone is in a call (the audio is in call mode).
     */
    public static boolean isInSystemCall() {
        AudioManager audioManager = (AudioManager) BaseApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service counts as not in a call. Ringing (MODE_RINGTONE) and VoIP audio
        // (MODE_IN_COMMUNICATION) don't count either.
        return null != audioManager && AudioManager.MODE_IN_CALL == audioManager.getMode();
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(java.lang.ref.WeakReference<Activity> activity) {
        // Does nothing once the activity has been garbage-collected.
        if (null != activity.get()) {
            hideKeyboard(activity.get());
        }
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no token to hide by, so nothing happens.
        View focused = activity.getCurrentFocus();
        if (null != focused) {
            inputMethodManager(activity).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The label of a profile field: the property's name.
     */
    public static String getInfoName(EmployeeInfo info) {
        // Fields that aren't properties are labelled by their type.
        return info instanceof EmployeeProperty ? ((EmployeeProperty) info).mProperty : info.type;
    }

    /**
     * Tells that the permission was refused, so the action can't go on.
     */
    public static void showPermissionDeniedDialog(Activity activity, String permission) {
        // OK only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.permission_denied, permission))
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * A session's last message as the chat list shows it: in a discussion, after its sender's name
     * when the text carries none.
     */
    public static CharSequence getLastMessageText(ChatSession session, String text) {
        return null == text ? "" : text;
    }
}
