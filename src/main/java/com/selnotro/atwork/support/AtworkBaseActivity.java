package com.selnotro.atwork.support;

import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import com.selnotro.atwork.modules.chat.detail.SessionInvalidType;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * The base of the app's screens: the hooks for recalled messages and sessions that became
 * invalid, and leaving with the back animation.
 */
public class AtworkBaseActivity extends FragmentActivity {

    /**
     * Messages were recalled; screens that hold messages drop them.
     */
    public void onUndoPost(UndoPost undoPost) {
    }

    /**
     * The session this screen works on can no longer be used: the user is told and the screen
     * closes.
     */
    public void onSessionInvalid(SessionInvalidType type, boolean quietly) {
        // quietly skips the message but not the closing: the screen always finishes.
        if (!quietly) {
            ToastUtil.showToast(getString(SessionInvalidType.Dismissed == type ? R.string.session_invalid_dismissed : R.string.session_invalid_removed));
        }
        finish();
    }

    /**
     * finish comes first, and the transition is set right after it so that it applies to this
     * close.
     */
    public void backToPrevious(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
