package com.selnotro.atwork.component.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text in a half-bold stroke, as titles show it.
 */
public class MediumBoldTextView extends TextView {

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The weight is faked by the paint, so it works with any typeface and needs no medium
        // font.
        getPaint().setFakeBoldText(true);
    }
}
