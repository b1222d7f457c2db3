package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A switch whose click can be handed to a listener instead of toggling it; the listener then
 * decides whether to toggle.
 */
public class WorkplusSwitchCompat extends SwitchCompat {

    private OnClickNotPerformToggleListener mOnClickNotPerformToggleListener;

    public WorkplusSwitchCompat(Context context) {
        super(context);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickNotPerformToggle(OnClickNotPerformToggleListener listener) {
        mOnClickNotPerformToggleListener = listener;
    }

    @Override
    public boolean performClick() {
        if (null == mOnClickNotPerformToggleListener) {
            return super.performClick();
        }
        mOnClickNotPerformToggleListener.onClick();
        // Reports the click as handled.
        return true;
    }

    public interface OnClickNotPerformToggleListener {
        void onClick();
    }
}
