package com.selnotro.atwork.modules.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.component.ContactReadColleagueItemView;
import com.selnotro.atwork.modules.contact.component.EmployeeSearchListItemView;
import com.selnotro.atwork.modules.contact.tree.TreeSelectHost;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndRowsTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        OrganizationTreeTest.signIn("erin", "erin123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ViewPager profile(String userId, String name, int pages) {
        User user = new User();
        user.mUserId = userId;
        user.mDomainId = "atwork";
        user.mName = name;
        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class, PersonalInfoActivity.newIntent(BaseApplication.appContext, user)).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.personal_info_name)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.personal_info_pager);
        Waiter.until(() -> pages == pager.getAdapter().getCount());
        return pager;
    }

    private static String started() {
        Intent intent = shadowOf((Application) BaseApplication.appContext).getNextStartedActivity();
        return null == intent.getComponent() ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getShortClassName() + " " + ((WebViewControlAction) intent.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION")).mUrl;
    }

    /** P1-P4: a page per shared organization; the fields with call, SMS, link and copy; the colleague entry (no org extra views: every org's default empty value is "none"). */
    @Test
    public void profileShowsFieldsAndActs() {
        ViewPager own = profile("u005", "Erin Xu", 2);
        assertEquals("Atwork Demo Co.", own.getAdapter().getPageTitle(0));
        assertEquals("Atwork Labs", own.getAdapter().getPageTitle(1));

        shadowOf((Application) BaseApplication.appContext).grantPermissions(Manifest.permission.CALL_PHONE);
        ViewPager pager = profile("u002", "Bob Li", 1);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        LinearLayout rows = pager.findViewById(R.id.tab_item_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(row instanceof ContactInfoItemView ? ((TextView) row.findViewById(R.id.contact_info_key)).getText() + "=" + ((TextView) row.findViewById(R.id.contact_info_value)).getText()
                    : row instanceof ContactReadColleagueItemView ? "colleagues" : ((TextView) row).getText().toString());
        }
        assertEquals(List.of("name=Bob Li", "mobile=13900000002", "tel=", "email=bob@atwork.example", "employee_no=E-002",
                "colleagues"), shown);

        View mobile = rows.getChildAt(1);
        mobile.findViewById(R.id.contact_info_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals("android.intent.action.CALL tel:13900000002", started());
        mobile.findViewById(R.id.send_sms_to).performClick();
        assertEquals("android.intent.action.SENDTO smsto:13900000002", started());
        mobile.findViewById(R.id.copy).performClick();
        assertEquals("13900000002", ((ClipboardManager) BaseApplication.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        rows.getChildAt(3).findViewById(R.id.contact_info_value).performClick();
        assertEquals("android.intent.action.SENDTO mailto:bob@atwork.example", started());
        rows.getChildAt(5).performClick();
        assertTrue(started().contains("album.html?userId=u002&domainId=atwork&orgId=org001&accountName=bob"));
    }

    /** The search rows show their data with the keyword highlighted; the org header's manager badge opens the management page. */
    @Test
    public void rowsHighlightKeywordAndHeaderOpensManagement() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Employee bob = new Employee();
        bob.mName = "Bob Li";
        Position sales = new Position();
        sales.jobTitle = "Account Manager";
        bob.positions = List.of(sales, sales);
        EmployeeSearchListItemView employeeRow = new EmployeeSearchListItemView(activity);
        employeeRow.setData(bob, "Li");
        assertEquals("Account Manager, and more", ((TextView) employeeRow.findViewById(R.id.contact_list_item_job)).getText().toString());
        assertHighlighted(employeeRow.findViewById(R.id.contact_list_item_title), 4);

        SearchBingItem bing = new SearchBingItem();
        bing.mContent = "Ship the release";
        bing.mFromUserId = "u002";
        bing.mFromDomainId = "atwork";
        BingSearchListItemView bingRow = new BingSearchListItemView(activity);
        bingRow.setData(bing, "release");
        assertHighlighted(bingRow.findViewById(R.id.contact_list_item_title), 9);
        TextView info = bingRow.findViewById(R.id.contact_list_item_info);
        Waiter.until(() -> info.getText().toString().startsWith("Bob Li "));

        Organization org = new Organization();
        org.mOrgCode = "org003";
        org.mName = "Atwork Labs";
        org.mOwner = "u005";
        ContactHeadView head = ContactHeadView.createWithOrg(activity, TreeSelectHost.SelectMode.NO_SELECT, org);
        assertEquals("Atwork Labs", ((TextView) head.findViewById(R.id.contact_list_head_title)).getText().toString());
        head.findViewById(R.id.btn_status).performClick();
        assertEquals(".modules.app.activity.WebViewActivity " + server.getBaseUrl() + "admin/organizations/org003", started());
    }

    private static void assertHighlighted(TextView view, int start) {
        ForegroundColorSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, ((Spanned) view.getText()).getSpanStart(spans[0]));
    }
}
