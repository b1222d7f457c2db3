/*
 * Builds a focusable drop-down from popup_bing_filter and makes each child of its root a row; a
 * tap closes the popup and reports that row's index. setFilterMode colours the row whose index
 * equals the filter's ordinal, so the rows must follow BingFilter's order.
 */
package com.selnotro.atwork.modules.bing.component;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.bing.model.BingFilter;

/**
 * The popup that picks the send/receive filter of the bing list: row 0 all, 1 sent by the user,
 * 2 received; the current one is marked.
 */
public class SendOrReceiveFilterPopup {

    private final PopupWindow mPopup;

    private final TextView[] mRows;

    private PopItemOnClickListener mListener;

    public SendOrReceiveFilterPopup(Activity activity) {
        ViewGroup content = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.popup_bing_filter, null);
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One row for each child of the root, each cast to TextView, so every child in the layout
        // has to be a TextView.
        mRows = new TextView[content.getChildCount()];
        for (int i = 0; i < mRows.length; i++) {
            // Copied into an effectively final local, so each click lambda keeps its own index.
            int position = i;
            mRows[i] = (TextView) content.getChildAt(i);
            mRows[i].setOnClickListener(v -> {
                // The popup is dismissed before the listener runs; with no listener set, a tap
                // only closes it.
                mPopup.dismiss();
                if (null != mListener) {
                    mListener.onClick(v, position);
                }
            });
        }
    }

    public void setFilterMode(BingFilter filter) {
        // A null filter marks row 0, and an ordinal of 2 marks row 2; an ordinal past the last row
        // marks none.
        int selected = null == filter ? 0 : filter.ordinal();
        for (int i = 0; i < mRows.length; i++) {
            mRows[i].setTextColor(ContextCompat.getColor(mRows[i].getContext(), i == selected ? R.color.primary : R.color.light_black));
        }
    }

    public void setPopItemOnClickListener(PopItemOnClickListener listener) {
        mListener = listener;
    }

    public void showPopup(View anchor) {
        mPopup.showAsDropDown(anchor);
    }

    public interface PopItemOnClickListener {
        void onClick(View view, int position);
    }
}
