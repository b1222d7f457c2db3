/*
 * Builds a dropdown menu as a white vertical column of text rows inside a wrap-content popup
 * window. Rows are appended in addItem order, and the window is shown under an anchor view. A row
 * tap reports its title and the caller-given index to the listener but leaves the popup open, so
 * the caller closes it with dismiss.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu popped up under a button: one row per item, with its icon and title.
 */
public class PopUpView {

    public interface PopItemOnClickListener {
        void click(String title, int index);
    }

    private final Context mContext;

    private final LinearLayout mItems;

    private final PopupWindow mPopupWindow;

    private PopItemOnClickListener mListener;

    public PopUpView(Context context) {
        mContext = context;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(0xFFFFFFFF);
        mPopupWindow = new PopupWindow(mItems, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void addItem(int iconRes, int titleRes, int index) {
        String title = mContext.getString(titleRes);
        TextView item = new TextView(mContext);
        item.setText(title);
        item.setPadding(30, 20, 30, 20);
        item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // The listener is read at tap time, so it may be set after the items are added. The index
        // is whatever the caller passed, not the row's position.
        item.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.click(title, index);
            }
        });
        mItems.addView(item);
    }

    public void setPopItemOnClickListener(PopItemOnClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
