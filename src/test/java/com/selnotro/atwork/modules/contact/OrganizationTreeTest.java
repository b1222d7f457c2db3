/*
 * Robolectric tests for the organization tree screen, each run against a fresh ReplacementServer.
 * A test signs in through the sign-in screen, builds the home page, clicks its first organization
 * row and builds EmployeeTreeActivity from the intent the home started. The helpers read the
 * tree's ListView, where position 0 is the search header, so names(), position(), tap() and row()
 * all shift by one. Tests edit the server's JSON data in place to change what later requests
 * return. A nested ContentProvider registered under ContactsContract.AUTHORITY keeps contacts in
 * an in-memory SQLite database, so the sync test can read back what the app wrote. openTree must
 * run before names, tap, row and more, because they use the activity and tree fields it sets.
 */
package com.selnotro.atwork.modules.contact;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.OrganizationManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Seed org001 (owner carol u003): Engineering d001 > Mobile d003 > iOS d004, Sales d002. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

    /**
     * Started before each test and stopped after it; tests read and edit its seed through
     * getData().
     */
    private ReplacementServer server;
    /**
     * Kept after openTree so the leave test can pause and resume the same home page.
     */
    private ActivityController<MainActivity> home;
    /**
     * Set by openTree; each call replaces the previous tree activity.
     */
    private EmployeeTreeActivity activity;
    private ListView tree;

    @Before
    public void setUp() throws Exception {
        // A new server per test means data edits made by one test never reach another.
        server = TestSession.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Through the sign-in screen, which stores the organizations' and the domain's settings; the page it opens next is left. */
    static void signIn(String username, String password) {
        // Taking the sign-in screen's started intent off the queue means later
        // getNextStartedActivity calls see only the starts the test itself causes.
        shadowOf(TestSession.signInOnScreen(username, password)).getNextStartedActivity();
    }

    private void openTree(String username, String password) {
        signIn(username, password);
        // setup() runs create, start and resume, so the organization list is filled from the
        // settings the sign-in stored.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the first organization row is checked and clicked.
        View org = ((ViewGroup) home.get().findViewById(R.id.main_org_list)).getChildAt(0);
        assertEquals("Atwork Demo Co.", text(org, R.id.contact_list_head_title));
        // The badge must be visible for "carol" and hidden for every other user; the boolean on
        // each side of the assertion encodes that.
        assertEquals("the manager badge for its owner", "carol".equals(username), View.VISIBLE == org.findViewById(R.id.btn_status).getVisibility());
        org.performClick();
        // The tree is built from the intent the home started on click, so the extras the home put
        // there decide which organization opens.
        activity = Robolectric.buildActivity(EmployeeTreeActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        tree = activity.findViewById(R.id.contact_tree_view);
        // Sales is a top-level department, so its presence shows the server's first reply has been
        // applied to the adapter.
        Waiter.until(() -> names().contains("Sales"));
    }

    /** The rows' names, after the search header. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the search header at position 0.
        for (int i = 1; i < tree.getCount(); i++) {
            names.add(((TreeItem) tree.getItemAtPosition(i)).name);
        }
        return names;
    }

    private int position(String name) {
        // A missing name gives indexOf -1, so the result is 0, the search header, rather than a
        // negative position.
        return 1 + names().indexOf(name);
    }

    private void tap(String name) {
        int p = position(name);
        // Position and id are both p; no row view is passed.
        tree.performItemClick(null, p, p);
    }

    private View row(String name) {
        // Builds a fresh view from the adapter instead of reading an on-screen child, so it works
        // without a layout pass.
        return tree.getAdapter().getView(position(name), null, tree);
    }


    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the More menu, and chooses the option when one is given; the options shown. */
    private List<String> more(String choice) {
        activity.findViewById(R.id.title_bar_contact_tree_search_more).performClick();
        // The tree's fragment sits in fragment_container, and the More dialog is added to that
        // fragment's child manager under the tag below.
        Fragment tree = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The dialog fragment is added asynchronously, so the test waits for it before reading its
        // list.
        Waiter.until(() -> null != tree.getChildFragmentManager().findFragmentByTag("show_more_employee_tree"));
        ListView list = ((DialogFragment) tree.getChildFragmentManager().findFragmentByTag("show_more_employee_tree")).getDialog().findViewById(android.R.id.list);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            options.add((String) list.getItemAtPosition(i));
        }
        if (null != choice) {
            // If the choice is not among the options, indexOf gives -1 and that position is
            // clicked.
            list.performItemClick(null, options.indexOf(choice), 0);
            // Idling the main looper runs whatever the click posted, such as the dialog or the
            // mode switch.
            shadowOf(getMainLooper()).idle();
        }
        return options;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles the looper so the button's posted work finishes before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** T1, T2 and the rows: the top departments come from the server; a department opens once, then toggles locally. */
    @Test
    public void showsTreeAndExpandsDepartmentOnce() {
        openTree("alice", "alice123");
        // Before any tap, only the top-level departments are listed.
        assertEquals(List.of("Engineering", "Sales"), names());
        View sales = row("Sales");
        assertEquals(View.VISIBLE, sales.findViewById(R.id.group_top_image).getVisibility());
        // The selection box stays hidden outside the copy-to-contacts mode.
        assertEquals(View.GONE, sales.findViewById(R.id.group_select).getVisibility());

        tap("Engineering");
        // Engineering's children come from a second request, so the test waits for an employee
        // row.
        Waiter.until(() -> names().contains("Carol Wang"));
        // Children are inserted right after their parent and before Sales: the sub-department
        // first, then the employee.
        assertEquals(List.of("Engineering", "Mobile", "Carol Wang", "Sales"), names());
        View carol = row("Carol Wang");
        assertEquals("Carol Wang", text(carol, R.id.tv_name));
        assertEquals(View.GONE, carol.findViewById(R.id.org_contact_select).getVisibility());
        View mobile = row("Mobile");
        assertEquals("Mobile", text(mobile, R.id.org_name));
        assertEquals("2 people", text(mobile, R.id.org_num));
        assertEquals(View.GONE, mobile.findViewById(R.id.group_top_image).getVisibility());

        // Removes the third department entry from the first organization; the Mobile tap below
        // finds it gone on the server.
        server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("departments").remove(2);
        // A second tap on an open department collapses it.
        tap("Engineering");
        assertEquals(List.of("Engineering", "Sales"), names());
        tap("Engineering");
        // Reopening shows Mobile although the server no longer has it, so the children were kept
        // locally rather than fetched again.
        assertEquals("not asked again", List.of("Engineering", "Mobile", "Carol Wang", "Sales"), names());
        tap("Mobile");
        // Mobile has not been opened yet, so this tap does ask the server, which now answers with
        // an error shown as a toast.
        Waiter.until(() -> "No such department".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load leaves the rows as they were.
        assertEquals(List.of("Engineering", "Mobile", "Carol Wang", "Sales"), names());
    }

    /** T3 and T4: an employee opens the profile; the search header opens the contact search. */
    @Test
    public void employeeOpensProfileAndHeaderOpensSearch() {
        openTree("alice", "alice123");
        tap("Sales");
        // Sales' employees load only after its tap, so the test waits for Bob's row.
        Waiter.until(() -> names().contains("Bob Li"));
        tap("Bob Li");
        // The profile is started asynchronously, so the test waits before taking the intent.
        Waiter.until(() -> null != shadowOf(activity).peekNextStartedActivity());
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        // u002 is Bob's user id in the seed.
        assertEquals("u002", profile.getStringExtra(PersonalInfoActivity.EXTRA_USER_ID));

        // Position 0 of the adapter is the SearchHeadView.
        SearchHeadView head = (SearchHeadView) tree.getAdapter().getView(0, null, tree);
        // The focus listener is called directly instead of focusing the view, and the idle lets
        // the fragment transaction it starts complete.
        head.getEditTextSearch().getOnFocusChangeListener().onFocusChange(head.getEditTextSearch(), true);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Contact_Search").isAdded());
    }

    /** T5: the More menu's options follow the rules: the owner can't leave, sync needs a senior on a VPN org. */
    @Test
    public void moreMenuFollowsRules() {
        openTree("alice", "alice123");
        assertEquals("not senior on the VPN org: no sync", List.of("Leave the organization"), more(null));
        // Finishing the current tree before the next openTree keeps a single tree activity per
        // user.
        activity.finish();

        openTree("carol", "carol123");
        assertEquals("the owner can't leave", List.of("Copy to phone contacts"), more(null));

        activity.finish();

        openTree("dave", "dave123");
        // dave is the only one of the three users offered both options.
        assertEquals(List.of("Leave the organization", "Copy to phone contacts"), more(null));
    }

    /** T6: leaving asks first, then the server takes the user out and the tree closes; the owner is refused. */
    @Test
    public void leavesOrganizationOwnerRefused() {
        // carol signs in without opening the tree; her leave request goes straight through
        // OrganizationManager.
        signIn("carol", "carol123");
        // A one-element array lets the anonymous callback write a value the test's lambda can
        // read.
        int[] refused = {0};
        OrganizationManager.getInstance().exitOrganization(BaseApplication.appContext, "org001", new OrganizationManager.ExitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int errorCode, String error) {
                refused[0] = errorCode;
            }
        });
        // An error code of 0 would never end this wait, so the test relies on the refusal carrying
        // a nonzero code.
        Waiter.until(() -> 0 != refused[0]);
        // carol's user id is still in the server data, so the refusal removed nothing.
        assertTrue(server.getData().toString().contains("\"user_id\":\"u003\""));


        openTree("dave", "dave123");
        more("Leave the organization");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Leave this organization?", text(ask.getWindow().getDecorView(), R.id.message_dialog_message));
        click(ask, R.id.message_dialog_positive);
        Waiter.until(() -> activity.isFinishing());
        // The pattern pairs dave's user id with the department_id key, so only his membership
        // entry counts and other mentions of u004 don't.
        assertFalse(server.getData().toString().contains("\"user_id\":\"u004\",\"department_id\""));
        // Pausing and resuming the home makes it reload its organization list.
        home.pause().resume();
        // dave's home shows no organization row after he leaves.
        assertEquals("the home no longer lists it", 0, ((ViewGroup) home.get().findViewById(R.id.main_org_list)).getChildCount());
    }

    /** T7: colleagues picked one by one and by department go to the phone's contacts; the failures are listed. */
    @Test
    public void syncsSelectedColleaguesToContacts() {
        // Registers the in-memory provider so the app's contact writes land in a database the test
        // can query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Both contact permissions are granted, so the sync does not stop at a permission request.
        shadowOf((Application) BaseApplication.appContext).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        // Removing carol's email from the seed is what makes one of the three copies fail, giving
        // "2 copied, 1 failed" below.
        for (JsonElement e : server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("employees")) {
            if ("u003".equals(e.getAsJsonObject().get("user_id").getAsString())) {
                e.getAsJsonObject().remove("email");
            }
        }
        openTree("dave", "dave123");
        // In this mode the title changes and taps select colleagues instead of opening profiles.
        more("Copy to phone contacts");
        assertEquals("Copy to phone contacts", text(activity.getWindow().getDecorView(), R.id.title_bar_contact_tree_title));

        tap("Engineering");
        Waiter.until(() -> names().contains("Carol Wang"));
        // In selection mode, tapping an employee selects her.
        tap("Carol Wang");
        // Selecting Mobile adds its 2 people to Carol, so the header's count reaches 3.
        row("Mobile").findViewById(R.id.group_select).performClick();
        SelectUserHead head = activity.findViewById(R.id.select_user_contact_head);
        Waiter.until(() -> 3 == head.getSelectedNum());
        assertEquals(R.mipmap.icon_selected, shadowOf(((ImageView) row("Mobile").findViewById(R.id.group_select)).getDrawable()).getCreatedFromResId());
        // The OK button shows the same count as the header.
        assertEquals("OK (3)", text(activity.getWindow().getDecorView(), R.id.async_contact_to_mobile_ok));

        activity.findViewById(R.id.async_contact_to_mobile_ok).performClick();
        // The first dialog asks for confirmation; its positive button starts the copy.
        click(ShadowDialog.getLatestDialog(), R.id.message_dialog_positive);
        // The result dialog replaces the confirmation, so the test waits until a dialog carries
        // the summary text.
        Waiter.until(() -> null != ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message)
                && "2 copied, 1 failed".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message_dialog_message)));
        // A finished sync clears the selection.
        assertEquals(0, head.getSelectedNum());
        // Rows of the structured-name type are left out, and ordering by data1 sorts the phone
        // number before the two emails as strings.
        Cursor data = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, "mimetype<>?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, "data1");
        List<String> values = new ArrayList<>();
        while (data.moveToNext()) {
            values.add(data.getString(0));
        }
        data.close();
        assertEquals(List.of("13900000001", "alice@atwork.example", "dave@atwork.example"), values);

        // The negative button of the result dialog opens the list of failed contacts.
        click(ShadowDialog.getLatestDialog(), R.id.message_dialog_negative);
        Intent failed = shadowOf(activity).getNextStartedActivity();
        assertEquals(SyncContactFailedActivity.class.getName(), failed.getComponent().getClassName());
        SyncContactFailedActivity list = Robolectric.buildActivity(SyncContactFailedActivity.class, failed).setup().get();
        // The failure list is the first child of the activity's content view.
        ListView names = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, names.getCount());
        assertEquals("Carol Wang", names.getItemAtPosition(0));
    }

    /** The phone's contacts: raw contacts and their data rows. */
    public static class Contacts extends ContentProvider {
        /**
         * Created in onCreate; each provider instance has its own empty database.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is the URI's last path segment, so a URI ending in raw_contacts or data
            // reaches the table of that name; insertOrThrow throws on a failed insert, and its row
            // id is appended to the returned URI.
            return Uri.withAppendedPath(uri, String.valueOf(db.insertOrThrow(uri.getLastPathSegment(), null, values)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the same segment-to-table mapping as insert, with no grouping.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Any delete through this provider throws, so the test fails if the sync tries one.
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates throw the same way as deletes.
            throw new UnsupportedOperationException();
        }
    }
}
