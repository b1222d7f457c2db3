/*
 * Shows one labeled field of a contact's profile as a key and a value, and can attach actions to
 * the value. The setInfoData overloads fill the key and value, turning date fields from a numeric
 * timestamp string into a formatted date. setPhoneInfo and setPhoneInfoNoSms add call and copy
 * actions, and setPhoneInfo also adds SMS. setLinkInfo adds open and copy actions. Views set up by
 * initView keep their layout state until one of these methods changes them.
 */
package com.selnotro.atwork.modules.contact.component;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.theme.manager.SkinHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeInfo;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.infrastructure.permissions.PermissionCallback;
import com.selnotro.atwork.infrastructure.permissions.PermissionManager;
import com.selnotro.atwork.modules.contact.tree.ContactTreeFragment;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.IntentUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtil;

public class ContactInfoItemView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;
    private TextView smsView;
    private TextView copyView;

    public ContactInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ContactInfoItemView(Context context) {
        super(context);
        initView(context);
    }

    public ContactInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Every constructor funnels here to inflate the layout and cache the key, value, SMS and copy
     * views.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_contact_info, this);
        keyView = (TextView) view.findViewById(R.id.contact_info_key);
        valueView = (TextView) view.findViewById(R.id.contact_info_value);
        smsView = (TextView) view.findViewById(R.id.send_sms_to);
        copyView = (TextView) view.findViewById(R.id.copy);
    }

    /**
     * The type is matched to DATE ignoring case. For such fields the value must parse as a long,
     * or Long.valueOf throws NumberFormatException. The key label comes from
     * KeyboardUtil.getInfoName.
     */
    public void setInfoData(EmployeeInfo info, String value) {
        if (Employee.FieldType.DATE.equalsIgnoreCase(info.type)) {
            value = TimeUtils.getTimeString(Long.valueOf(value), TimeUtils.getDateFormat(BaseApplication.appContext));
        }
        keyView.setText(KeyboardUtil.getInfoName(info));

        valueView.setText(value);
    }

    /**
     * Same date handling as the other overload, but the caller supplies the key text.
     */
    public void setInfoData(EmployeeInfo info, String keyName, String value) {
        if (Employee.FieldType.DATE.equalsIgnoreCase(info.type)) {
            value = TimeUtils.getTimeString(Long.valueOf(value), TimeUtils.getDateFormat(BaseApplication.appContext));
        }
        valueView.setText(value);
        keyView.setText(keyName);
    }

    /**
     * The value is colored with the skin's primary color to mark it as tappable. Tapping SMS with
     * an empty number shows a toast instead of opening the SMS app.
     */
    public void setPhoneInfo(final ContactTreeFragment fragment, final String value) {
        valueView.setTextColor(SkinHelper.getPrimaryColor());
        setupCallAction(fragment, value);
        smsView.setVisibility(VISIBLE);
        smsView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(value)) {
                fragment.toast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                IntentUtils.sendSms(fragment.getActivity(), value);
            }
        });

        setupCopyAction(fragment.getActivity(), value);
    }

    /**
     * Same as setPhoneInfo without SMS. Here the copy action uses the fragment's mActivity field,
     * where setPhoneInfo uses getActivity().
     */
    public void setPhoneInfoNoSms(final ContactTreeFragment fragment, final String value) {
        valueView.setTextColor(SkinHelper.getPrimaryColor());
        setupCallAction(fragment, value);
        smsView.setVisibility(GONE);
        setupCopyAction(fragment.mActivity, value);
    }

    public void setLinkInfo(final Activity activity, final String value) {
        valueView.setTextColor(SkinHelper.getPrimaryColor());
        valueView.setOnClickListener(v -> IntentUtils.openLink(activity, value));
        setupCopyAction(activity, value);
    }

    /**
     * Copies the raw value, not the formatted text, to the clipboard and confirms with a toast.
     */
    private void setupCopyAction(Activity activity, final String value) {
        copyView.setVisibility(VISIBLE);
        copyView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
            ToastUtil.showToast(activity.getString(R.string.copy_success));
        });
    }

    /**
     * Each tap requests CALL_PHONE again through PermissionManager. Once granted, a confirm dialog
     * shows the number formatted into the call_phone string, and only its confirm button dials. On
     * denial, a dialog names the denied permission.
     */
    private void setupCallAction(final BaseFragment fragment, final String value) {
        valueView.setOnClickListener(v -> PermissionManager.getInstance().requestPermissions(fragment, new String[]{Manifest.permission.CALL_PHONE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        new ConfirmDialog(fragment.getActivity(), ConfirmDialog.DialogStyle.SIMPLE)
                                .setContent(String.format(fragment.getString(R.string.call_phone), value)).setConfirmListener(next -> IntentUtils.callPhone(fragment.getActivity(), value)).show();
                    }

                    @Override
                    public void onDenied(String name) {
                        KeyboardUtil.showPermissionDeniedDialog(fragment.getActivity(), name);
                    }
                }));
    }
}
