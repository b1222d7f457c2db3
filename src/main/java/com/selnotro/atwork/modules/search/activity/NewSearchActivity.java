/*
 * Builds the launch Intent for a single-fragment screen that hosts a SearchFragment, and packs the
 * requested search categories into that Intent as a list.
 */
package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.search.dialog.SearchFragment;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class NewSearchActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, SearchType... searchCategories) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        List<SearchType> list = Arrays.asList(searchCategories);
        // Arrays.asList returns a fixed-size list backed by the varargs array, and that list is
        // Serializable; the cast picks the Serializable overload of putExtra under the
        // ACTION_SEARCH_CONTENT key.
        intent.putExtra("ACTION_SEARCH_CONTENT", ((Serializable) list));

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new SearchFragment();
    }
}
