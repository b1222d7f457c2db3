/*
 * Language picker: a RecyclerView offers four language codes through LanguageListAdapter. The
 * title-bar save action stores the adapter's selection and applies the resulting locale to the
 * current activity. It then resets MainActivity's state and the chat language, and restarts
 * MainActivity shortly after. A saving flag blocks repeated saves and back navigation once saving
 * has begun.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.ScreenLockHelper;
import com.selnotro.atwork.infrastructure.utils.language.LocaleHelper;
import com.selnotro.atwork.modules.chat.item.ChatHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.adapter.LanguageListAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingFragment extends BaseFragment {

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView rightText;
    private RecyclerView languageRecycler;
    private LanguageListAdapter languageAdapter;
    private List<Integer> languages;

    /**
     * Set on the first save tap and never cleared in this class, so later taps and the back button
     * do nothing while the restart is pending.
     */
    private boolean isSaving = false;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();
        setListeners();
        initLanguageList();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        languageRecycler = (RecyclerView) view.findViewById(R.id.rw_language_setting);
    }

    private void initTitleBar() {
        mTvTitle.setText(R.string.language_setting);
        rightText.setText(R.string.save);
        rightText.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> onBackPressed());

        rightText.setOnClickListener(v -> {
            if (isSaving) {
                return;
            }

            isSaving = true;

            ScreenLockHelper.saveLanguage(getActivity(), languageAdapter.getSelectedLanguage());
            // The locale is fetched only after the choice is saved, then applied to this activity
            // before the main state is reset.
            Locale locale = LocaleHelper.getLocale(AtworkApplication.appContext);
            LocaleHelper.applyLocale(getActivity(), locale);

            MainActivity.resetState();
            ChatHelper.refreshLanguage();
            // The 100 ms delay is posted on the thread that handled the click. If MainActivity is
            // already in the task, CLEAR_TOP closes the activities above it, including this
            // screen.
            new Handler().postDelayed(() -> {
                Intent intent = MainActivity.newIntent(getActivity(), true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }, 100);
        });
    }

    private void initLanguageList() {
        languages = new ArrayList<>();
        // The codes are handed to the adapter unchanged and in this order; the adapter decides how
        // each one is shown and which is selected.
        languages.add(-1);
        languages.add(0);
        languages.add(1);
        languages.add(2);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        languageAdapter = new LanguageListAdapter(getActivity(), languages);
        languageRecycler.setLayoutManager(layoutManager);
        languageRecycler.setAdapter(languageAdapter);
    }

    @Override
    protected boolean onBackPressed() {
        if (!isSaving) {
            finish();
        }
        return false;
    }
}
