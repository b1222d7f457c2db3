/*
 * Builds a search dialog whose list follows the typed text. Each edit clears the list and, for
 * non-empty text, queries the server for employees of the one organization code passed in the
 * arguments. A reply fills the list only if the input still holds the keyword it answered, so late
 * replies to older keystrokes are dropped. Tapping a row fetches that employee's user profile, and
 * only once it arrives does the dialog open the profile page and close itself.
 */
package com.selnotro.atwork.modules.contact.tree;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.UserProfileManager;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.SearchAdapter;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.Collections;
import java.util.List;

/**
 * Searches the employees of one organization ("data_org_code") on the server; a found employee
 * opens their profile.
 */
public class ContactSearchFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built, and every search below is limited to this single
        // code through a one-element list.
        String orgCode = getArguments().getString("data_org_code");
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_contact_search);
        EditText input = dialog.findViewById(R.id.contact_search_input);
        ListView results = dialog.findViewById(R.id.contact_search_results);
        SearchAdapter adapter = new SearchAdapter(requireActivity(), false);
        results.setAdapter(adapter);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Cleared before any query so the rows of the previous keyword never stay on
                // screen while a new search runs; deleting all the text leaves an empty list.
                adapter.clear();
                if (keyword.isEmpty()) {
                    return;
                }
                EmployeeSearchManager.getInstance().queryEmployeeListAsync(requireContext(), Collections.singletonList(orgCode), null, keyword,
                        SearchOption.create(), new EmployeeSearchManager.EmployeeSearchCallback() {
                            @Override
                            public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                                // Replies can arrive out of order: typing "ab" starts searches for
                                // "a" and "ab", and if the "a" reply lands last it no longer
                                // matches the input and is ignored.
                                if (keyword.equals(input.getText().toString())) {
                                    adapter.clear();
                                    adapter.addAll(employees);
                                }
                            }

                            @Override
                            public void networkFail(int errorCode, String errorMsg) {
                                ErrorHandler.handleError(errorCode, errorMsg);
                            }
                        });
            }
        });
        results.setOnItemClickListener((parent, view, position, id) -> {
            Employee employee = (Employee) adapter.getItem(position);
            // The employee's user id and domain id look up the full user; on failure the error is
            // reported and the dialog stays open.
            UserProfileManager.getInstance().getUserInfo(requireContext(), employee.mUserId, employee.mDomainId, new UserCallbacks.UserInfoCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    startActivity(PersonalInfoActivity.newIntent(requireContext(), user));
                    dismiss();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });
        return dialog;
    }
}
