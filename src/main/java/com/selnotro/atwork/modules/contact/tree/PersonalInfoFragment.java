/*
 * Shows a person's profile as a pager with one page per organization the signed-in user belongs
 * to, plus a button that opens a chat with the person. The person's id, name and domain come from
 * the fragment arguments. After the views are set up, a background task asks the server for the
 * person's employee record in each of those organizations. Back on the main thread it turns each
 * record it got into a page, and because the pager's adapter reads the shared pages list, the
 * pager is refreshed once that list is filled.
 */
package com.selnotro.atwork.modules.contact.tree;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeSyncNetService;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.PersonInfoPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile's pages: the user as an employee of each organization the signed-in user belongs
 * to, fetched from the server.
 */
public class PersonalInfoFragment extends ContactInfoListener {

    /**
     * Filled only in onPostExecute and read by the pager adapter; it stays empty until the
     * background load ends, so the pager starts with no pages.
     */
    private final List<PersonInfoPagerView> pages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.personal_info_name)).setText(getArguments().getString(PersonalInfoActivity.EXTRA_NAME));
        view.findViewById(R.id.personal_info_send_message).setOnClickListener(v -> openChat());
        ViewPager pager = view.findViewById(R.id.personal_info_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                return v == object;
            }

            // Pages are built once and reused: the same view is added to the container each time
            // the pager asks for it, and removed again in destroyItem.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getViewTitle();
            }
        });
        loadEmployees(pager);
    }

    /**
     * The chat with the user, made the first time.
     */
    private void openChat() {
        Bundle args = getArguments();
        String userId = args.getString(PersonalInfoActivity.EXTRA_USER_ID);
        // The session is created or updated before the chat page starts, so it already carries the
        // name and domain from the arguments when that page opens.
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder().setIdentifier(userId).setType(SessionType.User)
                .setName(args.getString(PersonalInfoActivity.EXTRA_NAME)).setDomainId(args.getString(PersonalInfoActivity.EXTRA_DOMAIN_ID)));
        startActivity(ChatDetailActivity.createIntent(getActivity(), userId));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadEmployees(ViewPager pager) {
        String userId = getArguments().getString(PersonalInfoActivity.EXTRA_USER_ID);
        UserInfo loginUser = AppSessionManager.getInstance().getLoginUser(mActivity);
        // With no signed-in user or no org list, the loop below runs zero times and no pages are
        // made.
        List<String> orgCodes = null == loginUser || null == loginUser.mOrgCodes ? new ArrayList<>() : loginUser.mOrgCodes;
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                List<Employee> employees = new ArrayList<>();
                // Requests run one after another on the background thread. An organization whose
                // request fails is skipped, so the pager gets one page per success; for example,
                // three orgs with one failure give two pages.
                for (String orgCode : orgCodes) {
                    HttpResult result = EmployeeSyncNetService.getInstance().queryEmployee(mActivity, orgCode, userId);
                    if (result.isRequestSuccess()) {
                        employees.add(((QueryEmployeeResponseJson) result.resultResponse).employee);
                    }
                }
                return employees;
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                // The task can finish after the fragment has left its activity, and stopping here
                // avoids building views for a page that is no longer attached.
                if (!isAdded()) {
                    return;
                }
                for (Employee employee : employees) {
                    PersonInfoPagerView page = new PersonInfoPagerView(mActivity, PersonalInfoFragment.this);
                    page.setData(employee, properties(employee));
                    pages.add(page);
                }
                // The pager picks up the new page count only after this call.
                pager.getAdapter().notifyDataSetChanged();
            }
        }.executeOnExecutor(VisitExecutor.getExecutor());
    }

    /**
     * Every employee's own fields, then the organization's custom fields the employee has.
     */
    private static List<EmployeeProperty> properties(Employee employee) {
        // The order is fixed: name, mobile, tel and email come first, then one text field per
        // custom record, so an employee with two records gives six properties.
        List<EmployeeProperty> properties = new ArrayList<>();
        properties.add(property("name", Employee.FieldType.TEXT));
        properties.add(property("mobile", Employee.FieldType.MOBILE_PHONE));
        properties.add(property("tel", Employee.FieldType.TEL_PHONE));
        properties.add(property("email", Employee.FieldType.EMAIL));
        // A null record list leaves just the four standard fields.
        if (null != employee.properties) {
            for (EmployeePropertyRecord record : employee.properties) {
                properties.add(property(record.mProperty, Employee.FieldType.TEXT));
            }
        }
        return properties;
    }

    /**
     * Builds a bare property that holds only the field name and its display type.
     */
    private static EmployeeProperty property(String name, String type) {
        EmployeeProperty property = new EmployeeProperty();
        property.mProperty = name;
        property.type = type;
        return property;
    }
}
