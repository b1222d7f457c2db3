/*
 * Shows a contact list section title taken from a string resource id.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class ContactTitleView extends LinearLayout {

    private TextView mTitleView;

    /**
     * The programmatic constructor sets the title from the resource id. The XML constructor leaves
     * the text as the layout defines it.
     */
    public ContactTitleView(Context context, int titleRes) {
        super(context);
        initView();
        setTitle(titleRes);
    }

    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_title, this);
        mTitleView = (TextView) view.findViewById(R.id.contact_title);
    }

    /**
     * An id of -1 means no title: the text is cleared and the view hidden. Any other id is
     * resolved to a string and shown.
     */
    private void setTitle(int titleRes) {
        if (-1 == titleRes) {
            mTitleView.setText("");
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setText(getResources().getString(titleRes));
            mTitleView.setVisibility(VISIBLE);
        }
    }
}
