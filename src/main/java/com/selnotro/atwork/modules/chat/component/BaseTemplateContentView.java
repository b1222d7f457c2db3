/*
 * Fills "{{key.DATA}}" placeholders in a template text and shows the result, styling each filled
 * value on its own. setTemplateText replaces one matching key per call, records that entry in
 * pendingData, and recurses while placeholders remain, counting passes in dataIndex. Once the
 * count exceeds the data size, unresolved placeholders are cut out one at a time. applySpans then
 * gives each recorded value a span from its colour, font size and weight, and showText sets the
 * text and empties pendingData. Both fields are shared instance state, so one fill must finish
 * before another starts on the same view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateData;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplateContentView extends LinearLayout {

    /**
     * Entries whose values were substituted during the current fill, in substitution order;
     * emptied by showText.
     */
    private List<TemplateData> pendingData = new ArrayList<>();
    public Context mContext;
    /**
     * Recursion pass counter for setTemplateText; reset to 0 when a fill ends and after each
     * placeholder is cut out.
     */
    int dataIndex = 0;

    public BaseTemplateContentView(Context context) {
        super(context);
        mContext = context;
        // initView runs inside the base constructor, before a subclass's own field initializers
        // have run.
        initView(context);
    }

    public abstract void initView(Context context);

    public void setViewAlign(TextView view, String align){
        // A null or empty align counts as left; values other than left, right or center leave the
        // gravity as it was.
        if ("left".equalsIgnoreCase(align) || TextUtils.isEmpty(align)) {
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        if ("right".equalsIgnoreCase(align)) {
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        if ("center".equalsIgnoreCase(align)) {
            view.setGravity(Gravity.CENTER);
        }
    }

    public void setTemplateText(TextView view,String text,List<TemplateData> data){
        // With null or empty data the method returns without calling setText, so the view keeps
        // its previous text and placeholders are not removed.
        if (CollectionUtil.isEmpty(data)){
            return;
        }
        for (TemplateData templateData : data) {
             String key = "{{" + templateData.mKey + ".DATA}}";
            /**
             * 防止填充 DataKey 时,有 A.DATA和 A.DATA_DATE , 导致截取的非意料之中的 A.DATA_DATE
             */
            if (text.contains(key) ) {
                pendingData.add(templateData);
                text = text.replace(key, templateData.mValue);
                // Only the first matching key is handled per call (all its occurrences are
                // replaced); the recursive call below picks up the next key.
                break;
            }
        }

        // Trace for "{{a.DATA}} {{b.DATA}}" with data [a, b]: the first call fills a and recurses
        // with dataIndex 1, the second fills b, and with no placeholder left it falls through to
        // applySpans. An unknown {{c.DATA}} with two entries recurses until dataIndex reaches 3,
        // which exceeds the size, and is then cut.
        if (text.contains(".DATA}}")&&dataIndex <= data.size()){
            dataIndex ++;
            setTemplateText(view, text, data);
            return;
        }
        /**
         * 无法填充的 {{xx.DATA}} 占位符直接去掉
         */
        if (dataIndex > data.size() && text.contains(".DATA}}")){
            // The cut runs from the first "{{" to the end of the first ".DATA}}", so any text
            // between them is removed too, and replace drops every other occurrence of that same
            // substring.
            int dataKeyStartIndex = text.indexOf("{{");
            text = text.replace(text.substring(dataKeyStartIndex, text.indexOf(".DATA}}") + ".DATA}}".length()), "");
            // Resetting before recursing gives the next unresolved placeholder a fresh round of
            // size + 1 passes before it is cut.
            dataIndex = 0;
            if (text.contains(".DATA}}")){
                setTemplateText(view, text, data);
                return;
            }
        }
        applySpans(view,text);
        dataIndex = 0;
    }

    private void applySpans(TextView view, String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (CollectionUtil.isEmpty(pendingData)){
            showText(view,spannableStringBuilder);
            return;
        }
        for (TemplateData templateData : pendingData) {
            int color;
            try {
                color = Color.parseColor(templateData.mColor);
            } catch (Exception e) {
                color = mContext.getResources().getColor(R.color.light_black);
            }

            ColorStateList textColor = ColorStateList.valueOf(color);
            // Falls back to 14 when mFontSize is null or not an integer; the size is converted
            // with DensityUtils.dip2px before use.
            int fontSize = 14;
            try {
                fontSize = Integer.valueOf(templateData.mFontSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any weight other than empty or "normal", e.g. "bold" or "600", produces
            // Typeface.BOLD.
            boolean boldFontWeight = !"normal".equalsIgnoreCase(templateData.mFontWeight) && !TextUtils.isEmpty(templateData.mFontWeight);
            int textType = Typeface.NORMAL;
            if (boldFontWeight){
                textType = Typeface.BOLD;
            }
            TextAppearanceSpan textSpan = new TextAppearanceSpan(null, textType, DensityUtils.dip2px(mContext,fontSize), textColor, null);
            if (!TextUtils.isEmpty(templateData.mValue)) {
                // indexOf finds the first occurrence of the value anywhere in the text, so the
                // span lands on that occurrence even when the same characters also appear in the
                // literal template text before it.
                int fontStartIndex = text.indexOf(templateData.mValue);
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end extends the
                // styling, while text inserted at its start does not.
                spannableStringBuilder.setSpan(textSpan, fontStartIndex, fontStartIndex + templateData.mValue.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        showText(view,spannableStringBuilder);
    }

    private void showText(TextView view, SpannableStringBuilder spannableStringBuilder) {
        view.setText(spannableStringBuilder);
        // Emptying pendingData after display keeps spans from one fill out of the next.
        pendingData.clear();
    }
}
