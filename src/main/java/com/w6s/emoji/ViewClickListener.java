/*
 * Callback that receives the view a user clicked.
 */
package com.w6s.emoji;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);
}
