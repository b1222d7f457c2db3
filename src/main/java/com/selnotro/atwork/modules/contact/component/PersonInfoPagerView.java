/*
 * A page listing one employee's profile properties. The constructor inflates tab_layout_item into
 * this view, hides the logout text and keeps the contact listener. setData copies the property
 * list. When there is an employee and at least one property, it clears the container and adds one
 * row per property in list order, then an optional colleague-circle entry and the organization's
 * extra views. Rows whose field type is mobile, telephone or email get an action bound through the
 * listener or the activity. getViewTitle returns the organization name of the employee last passed
 * to setData.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.tree.ContactInfoListener;
import com.selnotro.atwork.utils.EmployeePropertyUtil;
import com.selnotro.atwork.utils.org.OrgExtraViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoPagerView extends LinearLayout {

    private Employee employee;
    private LinearLayout container;
    private Activity mActivity;
    private ContactInfoListener contactInfoListener;
    private TextView logoutText;

    public PersonInfoPagerView(Activity activity, ContactInfoListener contactInfoListener) {
        super(activity);
        this.mActivity = activity;
        initViews();
        // Stored after initViews, which does not use it; rows read it later in bindItemAction.
        this.contactInfoListener = contactInfoListener;
    }

    private void initViews() {
        View root = LayoutInflater.from(mActivity).inflate(R.layout.tab_layout_item, this);
        container = (LinearLayout) root.findViewById(R.id.tab_item_layout);

        logoutText = (TextView) root.findViewById(R.id.my_account_logout);
        logoutText.setVisibility(View.GONE);
    }

    public void setData(Employee employee, List<EmployeeProperty> propertyList) {
        this.employee = employee;

        // A null or empty input leaves this copy empty, so nothing is rendered.
        List<EmployeeProperty> properties = new ArrayList<>();

        if (!CollectionUtil.isEmpty(propertyList)) {
            properties.addAll(propertyList);
        }

        // With no employee or no properties the container is left as it was, so rows from an
        // earlier call stay on screen.
        if (null != this.employee && !CollectionUtil.isEmpty(properties)) {
            container.removeAllViews();
            for (int i = 0; i < properties.size(); i++) {
                addPropertyItem(properties.get(i));
            }

            // Org extra views are added in both cases; the colleague entry is only placed before
            // them when shouldShowColleagueEntry is true.
            if (!shouldShowColleagueEntry()) {
                addOrgExtraView(employee);
                return;
            }

            addColleagueCircleItem(employee);
            addOrgExtraView(employee);
        }
    }

    private boolean shouldShowColleagueEntry() {

        if (AppState.instance.isColleagueEntryVisible()) {
            return true;
        }

        // When the app-wide flag is off, the per-organization sync setting for the employee's org
        // code decides.
        return OrganizationSettingsManager.getInstance().isSyncEnabled(employee.orgCode);

    }

    private void addOrgExtraView(Employee employee) {
        String emptyValueSetting = OrganizationSettingsManager.getInstance().getDefaultEmptyValue(employee.orgCode);
        // A default empty value setting of "none" (any case) suppresses the extra views.
        if("none".equalsIgnoreCase(emptyValueSetting)){
            return;
        }

        OrgExtraViewHelper.addExtraViews(BaseApplication.appContext, container, employee.orgCode);
    }

    private void addPropertyItem(EmployeeProperty property) {
        // Null, avatar and positions properties produce no row.
        if (null == property.mProperty || "avatar".equals(property.mProperty)) {
            return;
        }

        if ("positions".equalsIgnoreCase(property.mProperty)) {
            return;
        }

        // A custom property (not one of every employee's own fields) takes its value from the
        // employee's record and the row uses wrap-content width. Otherwise the value is read from
        // the employee and the row spans full width.
        if (!EmployeePropertyUtil.isBasicProperty(property.mProperty)) {
            EmployeePropertyRecord propertyRecord = EmployeePropertyUtil.getPropertyRecord(employee, property.mProperty);
            addRecordItem(propertyRecord, property);
            return;
        }

        // Basic properties are read from the employee by property name.
        Object object = EmployeePropertyUtil.getPropertyValue(property.mProperty, employee);

        String value = "";

        if ("positions".equalsIgnoreCase(property.mProperty)) {
            List positionList = (List) object;

            if (!AppState.instance.isMobileVisible() || CollectionUtil.isEmpty(positionList)) {
                return;
            }

            value = employee.getPositionThreeShowStr();

        } else if ("gender".equalsIgnoreCase(property.mProperty)) {
            //作为男女属性的特殊判断,添加unknown的过滤
            if (null != object) {
                value = String.valueOf(object);
            }

            // A gender of "unknown" (any case) is shown as an empty value.
            if ("unknown".equalsIgnoreCase(value)) {
                value = "";
            }

        } else {
            if (null != object) {
                value = String.valueOf(object);
            }

        }


        // A DATE value of "0" means no date and is blanked; a non-empty value that is not a number
        // makes Long.valueOf throw NumberFormatException.
        if (Employee.FieldType.DATE.equalsIgnoreCase(property.type) && !StringUtil.isEmpty(value) && 0 == Long.valueOf(value)) {
            value = "";
        }

        addFullWidthInfoItem(property, value);
    }

    private void addColleagueCircleItem(Employee employee) {
        ContactReadColleagueItemView colleagueItemView = new ContactReadColleagueItemView(getContext());

        container.addView(colleagueItemView);

        colleagueItemView.setOnClickListener(v -> {
            // The album page is opened in WebViewActivity, with the employee's user, domain, org
            // and account name in the query.
            final String albumUrl = "local://colleague-circle/main/index_share.html#views/album.html?userId=" + employee.mUserId + "&domainId=" + employee.mDomainId + "&orgId=" + employee.orgCode + "&accountName=" + employee.username;

            final WebViewControlAction action = WebViewControlAction.newAction().setUrl(albumUrl);
            final Intent intent = WebViewActivity.getIntent(mActivity, action);
            getContext().startActivity(intent);
        });
    }

    private void addInfoItem(EmployeeProperty property, String value) {
        ContactInfoItemView infoItem = new ContactInfoItemView(mActivity);
        infoItem.setInfoData(property, value);

        // Record rows use wrap-content width, while basic rows use addFullWidthInfoItem with
        // match_parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.addView(infoItem, layoutParams);

        bindItemAction(infoItem, property, value);
    }

    private void addFullWidthInfoItem(EmployeeProperty property, String value) {
        final ContactInfoItemView infoItem = new ContactInfoItemView(mActivity);
        infoItem.setInfoData(property, value);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.addView(infoItem, layoutParams);

        bindItemAction(infoItem, property, value);
    }

    private void bindItemAction(ContactInfoItemView infoItem, EmployeeProperty property, String value) {
        // The field type chooses the action: mobile gets phone and SMS, telephone gets phone
        // without SMS, email gets a link; other types get none.
        if (Employee.FieldType.MOBILE_PHONE.equalsIgnoreCase(property.type)) {
            infoItem.setPhoneInfo(contactInfoListener, value);

        } else if (Employee.FieldType.TEL_PHONE.equalsIgnoreCase(property.type)) {
            infoItem.setPhoneInfoNoSms(contactInfoListener, value);

        } else if (Employee.FieldType.EMAIL.equalsIgnoreCase(property.type)) {
            infoItem.setLinkInfo(mActivity, value);

        }
    }

    private void addRecordItem(EmployeePropertyRecord record, EmployeeProperty property) {
        String value = "";
        // A missing record still adds a row, with an empty value.
        if (null != record) {
            value = record.mValue;

            if (Employee.FieldType.DATE.equalsIgnoreCase(property.type) && !StringUtil.isEmpty(value) && 0 == Long.valueOf(value)) {
                value = "";
            }
        }
        addInfoItem(property, value);
    }

    public String getViewTitle(){
        // Requires an earlier setData call with a non-null employee; otherwise this throws
        // NullPointerException.
        return employee.orgName;
    }


}
