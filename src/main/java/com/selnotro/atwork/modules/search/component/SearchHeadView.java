/*
 * Compound search bar that inflates its layout into this LinearLayout and keeps references to the
 * text field, clear button, underline and header container. Callers get the field and clear button
 * through getters to attach their own listeners, and use small setters for hint, underline
 * visibility, header colour and focus. Both constructors run the same setup, so every instance
 * gets the clear action and theme text colours before any setter runs.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.theme.helper.ThemeColorHelper;
import com.selnotro.atwork.R;

public class SearchHeadView extends LinearLayout {

    private EditText searchEditText;
    private RelativeLayout clearSearchView;
    private View searchUnderLine;
    private LinearLayout headLayout;
    /**
     * Holds -1 until setHint stores a string resource id.
     */
    private int hintResId = -1;

    public SearchHeadView(Context context) {
        super(context);
        initView();
    }

    public SearchHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as the parent attaches the layout's children directly to this view,
        // so the lookups below search inside it.
        View root = inflater.inflate(R.layout.component_search, this);

        searchEditText = root.findViewById(R.id.search_edit_text);
        clearSearchView = root.findViewById(R.id.rl_clear_search);
        searchUnderLine = root.findViewById(R.id.search_under_line);
        headLayout = root.findViewById(R.id.head_layout);

        // Setting empty text goes through the normal EditText path, so any TextWatcher a caller
        // added through getEditTextSearch sees the field become empty.
        clearSearchView.setOnClickListener(v -> searchEditText.setText(""));

        initTextColors();
    }

    private void initTextColors() {
        // Colours are read from ThemeColorHelper once, at construction, and are not applied again
        // later by this class.
        searchEditText.setHintTextColor(ThemeColorHelper.getSecondaryTextColor());
        searchEditText.setTextColor(ThemeColorHelper.getPrimaryTextColor());
    }

    public void setHint(int hintId) {
        hintResId = hintId;
        searchEditText.setHint(hintId);

    }

    public void setSearchUnderlineVisible(int visibility) {
        searchUnderLine.setVisibility(visibility);
    }

    /**
     * Takes a colour int, so it overloads rather than overrides View.setBackground(Drawable), and
     * it paints only the inner header layout, not this view.
     */
    public void setBackground(int color) {
        headLayout.setBackgroundColor(color);
    }



    public EditText getEditTextSearch() {
        return searchEditText;
    }

    public RelativeLayout getClearSearchView() {
        return clearSearchView;
    }

    /**
     * Only the header container loses touch-mode focusability; the search field keeps its own
     * focus behaviour.
     */
    public void disableHeadLayoutFocus() {
        headLayout.setFocusableInTouchMode(false);
    }

}
