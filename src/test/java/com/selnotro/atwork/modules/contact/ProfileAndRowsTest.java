/*
 * Robolectric tests for the profile screen and for two row views, each run signed in as erin
 * against a fresh server. profile() builds PersonalInfoActivity from a User that holds only an id,
 * a domain and a name, then waits until the pager has the expected page count. started() takes the
 * next activity the application started and renders it as action plus data for implicit intents,
 * or as short class name plus the web view control action's URL for explicit ones. The first test
 * walks the profile's rows and their call, SMS, copy, mail and colleague actions. The second
 * checks keyword highlighting in the employee search row and the organization header rows on the
 * user picker's home.
 */
package com.selnotro.atwork.modules.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.component.ContactReadColleagueItemView;
import com.selnotro.atwork.modules.contact.component.EmployeeSearchListItemView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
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

/**
 * Reuses OrganizationTreeTest's static sign-in helper, so the session is set up the same way in
 * both classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndRowsTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        // erin's session decides which organizations the profile pages and the picker's home show.
        OrganizationTreeTest.signIn("erin", "erin123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ViewPager profile(String userId, String name, int pages) {
        // Only id, domain and name are set; the activity fetches the rest itself.
        User user = new User();
        user.mUserId = userId;
        user.mDomainId = "atwork";
        user.mName = name;
        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class, PersonalInfoActivity.newIntent(BaseApplication.appContext, user)).setup().get();
        // The name is set from the User before any page loads.
        assertEquals(name, ((TextView) activity.findViewById(R.id.personal_info_name)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.personal_info_pager);
        // Pages arrive asynchronously, one per organization the viewed user shares with erin.
        Waiter.until(() -> pages == pager.getAdapter().getCount());
        return pager;
    }

    private static String started() {
        // Each call takes one intent off the application's queue of started activities.
        Intent intent = shadowOf((Application) BaseApplication.appContext).getNextStartedActivity();
        // An intent with no component is shown as "action data"; any explicit intent is treated as
        // a web view start, so its extra must hold a WebViewControlAction or the cast fails.
        return null == intent.getComponent() ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getShortClassName() + " " + ((WebViewControlAction) intent.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION")).mUrl;
    }

    /** P1-P4: a page per shared organization; the fields with call, SMS, link and copy; the colleague entry (no org extra views: every org's default empty value is "none"). */
    @Test
    public void profileShowsFieldsAndActs() {
        // erin's own profile has two pages, one for each organization she belongs to.
        ViewPager own = profile("u005", "Erin Xu", 2);
        assertEquals("Atwork Demo Co.", own.getAdapter().getPageTitle(0));
        assertEquals("Atwork Labs", own.getAdapter().getPageTitle(1));

        // With CALL_PHONE granted, the confirmed call is started as ACTION_CALL.
        shadowOf((Application) BaseApplication.appContext).grantPermissions(Manifest.permission.CALL_PHONE);
        // Bob shares one organization with erin, so one page is expected.
        ViewPager pager = profile("u002", "Bob Li", 1);
        // ViewPager builds its pages when measured, so measuring is what lets findViewById reach
        // the page's row layout.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        LinearLayout rows = pager.findViewById(R.id.tab_item_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Field rows become "key=value", the colleague entry becomes "colleagues", and any
            // other row must be a TextView whose text is taken.
            shown.add(row instanceof ContactInfoItemView ? ((TextView) row.findViewById(R.id.contact_info_key)).getText() + "=" + ((TextView) row.findViewById(R.id.contact_info_value)).getText()
                    : row instanceof ContactReadColleagueItemView ? "colleagues" : ((TextView) row).getText().toString());
        }
        // An empty field still has a row, shown here as "tel=" with an empty value.
        assertEquals(List.of("name=Bob Li", "mobile=13900000002", "tel=", "email=bob@atwork.example", "employee_no=E-002",
                "colleagues"), shown);

        // Row 1 is the mobile field, matching the order asserted above.
        View mobile = rows.getChildAt(1);
        mobile.findViewById(R.id.contact_info_value).performClick();
        // Tapping the number shows a confirmation dialog first; the call starts only after
        // confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals("android.intent.action.CALL tel:13900000002", started());
        mobile.findViewById(R.id.send_sms_to).performClick();
        assertEquals("android.intent.action.SENDTO smsto:13900000002", started());
        mobile.findViewById(R.id.copy).performClick();
        // The copy button puts the raw number on the clipboard.
        assertEquals("13900000002", ((ClipboardManager) BaseApplication.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        // Row 3 is the email field, and tapping its value starts a mailto intent.
        rows.getChildAt(3).findViewById(R.id.contact_info_value).performClick();
        assertEquals("android.intent.action.SENDTO mailto:bob@atwork.example", started());
        // Row 5 is the colleague entry; it opens a web page whose query carries Bob's user id, the
        // domain, the shared organization and his account name.
        rows.getChildAt(5).performClick();
        assertTrue(started().contains("album.html?userId=u002&domainId=atwork&orgId=org001&accountName=bob"));
    }

    /** The employee search row shows its data with the keyword highlighted; the picker's home shows the organizations in header rows. */
    @Test
    public void rowsHighlightKeywordAndHeaderOpensManagement() {
        // A bare Activity only serves as the context for the row view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Employee bob = new Employee();
        bob.mName = "Bob Li";
        Position sales = new Position();
        sales.jobTitle = "Account Manager";
        // With two positions, the job line shows the first title followed by ", and more".
        bob.positions = List.of(sales, sales);
        EmployeeSearchListItemView employeeRow = new EmployeeSearchListItemView(activity);
        // "Li" starts at index 4 of "Bob Li" (B0 o1 b2 space3 L4), which is the start the
        // highlight check expects.
        employeeRow.setData(bob, "Li");
        assertEquals("Account Manager, and more", ((TextView) employeeRow.findViewById(R.id.contact_list_item_job)).getText().toString());
        assertHighlighted(employeeRow.findViewById(R.id.contact_list_item_title), 4);

        // the picker's home: each of erin's organizations in a header row with its logo and name
        UserSelectControlAction browse = new UserSelectControlAction();
        // Browsing mode: the picker is opened to look, not to select users.
        browse.setSelectMode(UserSelectActivity.SelectMode.NO_SELECT);
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, UserSelectActivity.createIntent(BaseApplication.appContext, browse)).setup().get();
        // Goes two levels into the picker's fragment container to reach the home's list of header
        // rows.
        ViewGroup home = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.select_user_fragment)).getChildAt(0)).getChildAt(0);
        // Row 1 of the home holds Atwork Labs.
        ContactHeadView labs = (ContactHeadView) home.getChildAt(1);
        assertEquals("Atwork Labs", ((TextView) labs.findViewById(R.id.contact_list_head_title)).getText().toString());
        ImageView logo = labs.findViewById(R.id.contact_list_head_avatar);
        // Waits until the logo is a bitmap one pixel wide, the size the assertion takes as the
        // loaded image.
        Waiter.until(() -> logo.getDrawable() instanceof BitmapDrawable && 1 == ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // erin owns it: the manager badge opens the management page; the row opens its tree
        labs.findViewById(R.id.btn_status).performClick();
        // The badge opens a WebViewActivity at the server's management page for org003.
        assertEquals(".modules.app.activity.WebViewActivity " + server.getBaseUrl() + "admin/organizations/org003", started());
        labs.performClick();
        // The row's click opens the tree through a fragment change, which completes only after the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select_contact_tree_fragment).getVisibility());
    }

    private static void assertHighlighted(TextView view, int start) {
        // Exactly one foreground-color span must exist, and it must start at the keyword.
        ForegroundColorSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, ((Spanned) view.getText()).getSpanStart(spans[0]));
    }
}
