/*
 * Lists the given language codes, each with a name and a mark on the selected one. It starts from
 * the language that LocaleHelper reports as saved. Tapping a row only moves the selection inside
 * the adapter and redraws the list. The caller reads getSelectedLanguage to apply the choice.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.language.LocaleHelper;

import java.util.List;

/**
 * The languages to choose from, one selected; it starts on the saved choice.
 */
public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    /**
     * Indexed by a language code minus LocaleHelper.FOLLOW_SYSTEM, so the codes must run one after
     * another from it, in this order.
     */
    private static final int[] LANGUAGE_NAMES = {R.string.language_follow_system, R.string.language_simplified_chinese,
            R.string.language_traditional_chinese, R.string.language_english};

    private final Context mContext;
    private final List<Integer> mLanguages;
    private int mSelectedLanguage;

    public LanguageListAdapter(Context context, List<Integer> languages) {
        mContext = context;
        mLanguages = languages;
        mSelectedLanguage = LocaleHelper.getSelectedLanguage(context);
    }

    /**
     * The tapped choice, or the saved one if no row has been tapped yet.
     */
    public int getSelectedLanguage() {
        return mSelectedLanguage;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        int language = mLanguages.get(position);
        // Example: a code of FOLLOW_SYSTEM + 3 picks language_english.
        holder.mNameView.setText(LANGUAGE_NAMES[language - LocaleHelper.FOLLOW_SYSTEM]);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is marked.
        holder.mSelectedView.setVisibility(language == mSelectedLanguage ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            mSelectedLanguage = language;
            // Redraws every row, so the old mark clears and the new one shows.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {

        final TextView mNameView;
        final View mSelectedView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            mNameView = itemView.findViewById(R.id.language_name);
            mSelectedView = itemView.findViewById(R.id.language_selected);
        }
    }
}
