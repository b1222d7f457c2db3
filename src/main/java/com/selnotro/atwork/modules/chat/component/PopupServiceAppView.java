/*
 * Shows a list of service-app submenus in a PopupWindow that drops from an anchor view. setPopItem
 * rebuilds one text row per submenu, and show sets the width and opens the window. A tapped row
 * closes the window, then calls the listener: onMenuView for VIEW submenus and onMenuClick for all
 * others.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.util.List;

/**
 * The submenus of a service-app menu, popped up above it; a tap sends the click or opens the view.
 */
public class PopupServiceAppView {

    public interface ServiceMenuListener {
        void onMenuClick(ServiceApp.ServiceMenu subMenu);

        void onMenuView(ServiceApp.ServiceMenu subMenu);
    }

    private final Context mContext;

    private final LinearLayout mItems;

    private final PopupWindow mPopupWindow;

    private ServiceMenuListener mListener;

    public PopupServiceAppView(Context context, int width) {
        mContext = context;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(0xFFFFFFFF);
        // The last argument makes the window focusable; the width given here holds until show sets
        // a new one.
        mPopupWindow = new PopupWindow(mItems, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * @param offset the left padding of the names, or -1 to centre them
     */
    public void setPopItem(List<ServiceApp.ServiceMenu> subMenus, int offset) {
        // Clears the old rows, so repeated calls replace the list instead of adding to it.
        mItems.removeAllViews();
        for (ServiceApp.ServiceMenu subMenu : subMenus) {
            TextView item = new TextView(mContext);
            item.setText(subMenu.name);
            // Left padding is never below 20: an offset of -1 gives 20, and an offset of 48 gives
            // 48.
            item.setPadding(Math.max(offset, 20), 20, 20, 20);
            item.setOnClickListener(v -> {
                // Dismisses first, so the window closes even when no listener is set.
                mPopupWindow.dismiss();
                if (null == mListener) {
                    return;
                }
                if (ServiceApp.ActionType.VIEW == subMenu.actionType) {
                    mListener.onMenuView(subMenu);
                } else {
                    mListener.onMenuClick(subMenu);
                }
            });
            mItems.addView(item);
        }
    }

    public void show(View anchor, int width) {
        mPopupWindow.setWidth(width);
        mPopupWindow.showAsDropDown(anchor);
    }

    public void setServiceMenuListener(ServiceMenuListener listener) {
        mListener = listener;
    }
}
