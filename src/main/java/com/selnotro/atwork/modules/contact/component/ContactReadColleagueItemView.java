/*
 * Inflates the read colleague item layout into itself and adds no behavior. contentView holds the
 * value returned by inflate, which is this view itself, because inflate with a non-null parent
 * attaches to that parent and returns it.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

public class ContactReadColleagueItemView extends LinearLayout {

    private View contentView;

    public ContactReadColleagueItemView(Context context) {
        super(context);
        initView();
    }

    public ContactReadColleagueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.item_contact_read_colleauge, this);
    }

}
