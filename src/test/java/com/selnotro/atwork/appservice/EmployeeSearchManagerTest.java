/*
 * Tests EmployeeSearchManager against the replacement server with alice signed in. It covers
 * remote and local search, finding one employee in the cache, the database or on the server,
 * batched syncing of missing employees, syncing orgs at sign-in, the rules for whether alice may
 * talk to someone, building property-update JSON and the text of invitations. Each test starts a
 * fresh server and signs in. tearDown stops the server, switches remote checking back on and
 * empties the contact map, because the talk tests change both. Asynchronous answers go into
 * AtomicReferences that Waiter polls, and database state is checked with raw COUNT queries.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.foreverht.cache.EmployeeCache;
import com.foreverht.db.service.AtworkDatabaseHelper;
import com.foreverht.db.service.repository.EmployeeRepository;
import com.foreverht.db.service.repository.OrganizationRepository;
import com.foreverht.db.service.repository.RelationshipRepository;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.Employee.EmployeeAsyncNetService;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.LoginResponseJson;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.appservice.model.TalkStatus;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.modules.contact.data.ContactDataManager;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static com.selnotro.atwork.appservice.model.TalkStatus.CANNOT_TALK;
import static com.selnotro.atwork.appservice.model.TalkStatus.CAN_TALK;
import static com.selnotro.atwork.appservice.model.TalkStatus.NETWORK_FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Seed: org001 (VPN on, levels "1,2") has alice u001, bob u002 and the seniors carol u003, dave u004, erin u005; org003 erin. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeSearchManagerTest {

    private final Context context = BaseApplication.appContext;
    private final EmployeeSearchManager manager = EmployeeSearchManager.getInstance();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
        // The talk-rule test switches remote checking off and fills the contact map; both are
        // process-wide, so they are restored here for the next test.
        AppState.instance.remoteCheckEnabled = true;
        ContactDataManager.getContactMap().clear();
    }

    /** Keeps the org settings the sign-in answers too, as the sign-in screen does. */
    private void signIn(String username, String password) {
        // The login is posted a second time with a hand-built JSON body to get the parsed
        // LoginResponseJson, and its organization settings are then stored as the current ones.
        TestSession.signIn(username, password);
        LoginResponseJson login = (LoginResponseJson) HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getLoginUrl(),
                "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").parseResponse(LoginResponseJson.class).resultResponse;
        OrganizationSettingsHelper.getInstance().setOrganizationSettingsMap(context, login.result.mOrganizationSettings);
    }

    /**
     * Builds a minimal employee in domain "atwork" with one position, whose path lists the
     * department chain, for example "org001/d001/d003/d004"; the talk rules below compare these
     * paths.
     */
    private static Employee employee(String userId, String orgCode, boolean senior, String path) {
        Employee employee = new Employee();
        employee.mUserId = userId;
        employee.mDomainId = "atwork";
        employee.orgCode = orgCode;
        employee.senior = senior;
        Position position = new Position();
        position.path = path;
        employee.positions = Collections.singletonList(position);
        return employee;
    }

    private static List<String> ids(List<? extends User> users) {
        return users.stream().map(user -> user.mUserId).collect(Collectors.toList());
    }

    /**
     * Returns 0 when the cursor has no first row; try-with-resources closes the cursor either way.
     */
    private static int count(String sql, String... args) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The callback gets searchId back as its domainId argument, and the assertion checks that; a
     * network failure throws an AssertionError from the callback.
     */
    private List<String> searchRemote(String searchId, String keyword, String mode) {
        SearchOption option = new SearchOption();
        option.mSearchMode = mode;
        AtomicReference<List<Employee>> found = new AtomicReference<>();
        manager.queryEmployeeListAsync(context, Collections.singletonList("org001"), searchId, keyword, option, new EmployeeSearchManager.EmployeeSearchCallback() {
            public void onEmployeesLoaded(String domainId, List<Employee> employees) {
                assertEquals(searchId, domainId);
                found.set(employees);
            }
            public void networkFail(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        Waiter.until(() -> null != found.get());
        return ids(found.get());
    }

    @Test
    public void remoteSearchMatchesByModeHidesSeniorsUnderVpnAndKeepsOnlineStatus() {
        // With no mode, "EXAMPLE" finds alice and bob but none of the seniors carol, dave or erin,
        // which org001's VPN setting hides; the search also records online status, true for u001
        // and false for u002.
        assertEquals(Arrays.asList("u001", "u002"), searchRemote("s1", "EXAMPLE", null));
        assertEquals(Boolean.TRUE, UserInfoManager.getInstance().getOnlineStatus("u001"));
        assertEquals(Boolean.FALSE, UserInfoManager.getInstance().getOnlineStatus("u002"));
        // In "name" mode, "example" matches nobody while "bob" matches u002, so the default mode
        // matches on more than the name.
        assertEquals(Collections.emptyList(), searchRemote("s2", "example", "name"));
        assertEquals(Collections.singletonList("u002"), searchRemote("s3", "bob", "name"));
        // An empty keyword is sent as it is: every employee the caller may see.
        assertEquals(Arrays.asList("u001", "u002"), searchRemote("s4", "", null));
    }

    @Test
    public void localSearchReadsTheDatabase() {
        // u001 to u003 are stored under org001 and u005 under org003 first, so the local search
        // has rows to read.
        manager.syncEmployeesInBatches(context, Arrays.asList("u001", "u002", "u003"), "org001");
        manager.syncEmployeesInBatches(context, Collections.singletonList("u005"), "org003");
        AtomicReference<List<Employee>> found = new AtomicReference<>();
        // The listener keeps the list only when the answer is for "s1"; "LI" returns u001 and u002
        // but not the stored u003.
        manager.queryEmployeesFromDbAsync(context, "s1", "LI", (searchId, employees) -> found.set("s1".equals(searchId) ? employees : null));
        Waiter.until(() -> null != found.get());
        assertEquals(Arrays.asList("u001", "u002"), ids(found.getAndSet(null)));
        // This overload takes an org code first and limits the search to org003, so "labs" returns
        // only u005.
        manager.queryEmployeesFromDbAsync(context, "org003", "s2", "labs", (searchId, employees) -> found.set(employees)); // org003 only
        Waiter.until(() -> null != found.get());
        assertEquals(Collections.singletonList("u005"), ids(found.get()));
    }

    /**
     * Success stores the employee and failure stores the integer error code, so one return value
     * covers both outcomes.
     */
    private Object load(String userId) {
        AtomicReference<Object> answer = new AtomicReference<>();
        manager.loadEmployeeAsync(context, userId, "org001", new EmployeeAsyncNetService.QueryEmployeeListener() {
            public void onSuccess(Employee employee) {
                answer.set(employee);
            }
            public void networkFail(int errorCode, String errorMsg) {
                answer.set(errorCode);
            }
        });
        Waiter.until(() -> null != answer.get());
        return answer.get();
    }

    @Test
    public void oneEmployeeComesFromCacheThenDatabaseThenServerAndIsStored() {
        // u100 is cached with an email and comes back as the same object. u101 is cached without
        // an email, and getEmployee returns the database's "Stored" copy of it instead.
        Employee cached = employee("u100", "org001", false, "org001");
        cached.email = "c@x";
        EmployeeCache.getInstance().putEmployeeCache(cached);
        EmployeeCache.getInstance().putEmployeeCache(employee("u101", "org001", false, "org001")); // no email
        Employee stored = employee("u101", "org001", false, "org001");
        stored.mName = "Stored";
        EmployeeRepository.getInstance().insertOrUpdateEmployee(stored);
        assertSame(cached, load("u100"));
        assertEquals("Stored", manager.getEmployee(context, "u101", "org001").mName);
        // u004 is in neither the cache nor the database, so it comes from the server and is then
        // stored with its senior flag; u404 exists nowhere and fails with 30002.
        assertEquals("org001/d001/d003/d004", ((Employee) load("u004")).positions.get(0).path);
        assertTrue(EmployeeRepository.getInstance().queryEmployee("u004", "org001").senior);
        assertEquals(30002, load("u404"));
        // The result keeps the requested order and skips u404, which could not be found.
        assertEquals(Arrays.asList("u100", "u101", "u004"), ids(manager.getEmployeesByIds(Arrays.asList("u100", "u404", "u101", "u004"), "org001")));
    }

    @Test
    public void missingEmployeesAreFetchedInBatchesOfAHundred() {
        // 248 unknown ids plus u002 at index 120 and u004 at the end make 250 ids, which takes
        // three batches of at most 100 (100, 100, 50); both real employees are stored and no error
        // toast appears.
        List<String> ids = IntStream.range(0, 248).mapToObj(i -> "x" + i).collect(Collectors.toList());
        ids.add(120, "u002");
        ids.add("u004");
        manager.syncEmployeesInBatches(context, ids, "org001");
        assertEquals(2, count("SELECT COUNT(*) FROM employee_ WHERE org_code = 'org001' AND user_id IN ('u002', 'u004')"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // 200 missing (u002 is stored now): two batches, no empty third one for the server to refuse.
        List<String> more = new ArrayList<>(ids.subList(0, 200));
        more.add("u003");
        manager.syncEmployeesInBatches(context, more, "org001");
        // u003, which is in the second batch, is stored exactly once.
        assertEquals(1, count("SELECT COUNT(*) FROM employee_ WHERE user_id = 'u003'"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInSyncsTheOrgsAndTheirEmployeesIntoTheDatabaseAndTheDomain() {
        // Adds alice to the employees of the second organization in the server data, so that
        // sign-in also makes her an employee of org003.
        server.getData().getAsJsonArray("organizations").get(1).getAsJsonObject().getAsJsonArray("employees")
                .add(JsonParser.parseString("{\"user_id\":\"u001\",\"department_id\":\"d101\",\"position\":\"Guest\"}"));
        TestSession.signInOnScreen("alice", "alice123");
        // After sign-in, both orgs are stored and org001's owner is u003. Alice is stored under
        // org003 with its name, all five org001 colleagues are stored, and both org codes are
        // known to DomainManager and to the stored login orgs.
        assertEquals(2, count("SELECT COUNT(*) FROM organization_"));
        assertEquals("u003", OrganizationRepository.getInstance().queryOrganization("org001").mOwner);
        assertEquals(1, count("SELECT COUNT(*) FROM employee_ WHERE user_id = 'u001' AND org_code = 'org003' AND org_name = 'Atwork Labs'"));
        assertEquals("every colleague", 5, count("SELECT COUNT(*) FROM employee_ WHERE org_code = 'org001'"));
        assertEquals(Arrays.asList("org001", "org003"), DomainManager.getInstance().getOrgCodes());
        assertEquals(Arrays.asList("org001", "org003"), OrganizationRepository.getInstance().queryLoginOrgCodes(context));

        // With the server stopped, the sync reports through onError; onLoaded is left empty
        // because only the failure is awaited.
        server.stop();
        AtomicBoolean failed = new AtomicBoolean();
        manager.syncOrgAndEmployeesAsync(context, "atwork", new EmployeeSearchManager.OrgEmployeeCallback() {
            public void onLoaded(List<Organization> organizations, List<Employee> employees) {
            }
            public void onError() {
                failed.set(true);
            }
        });
        Waiter.until(failed::get);
    }

    /**
     * Set by onChecking to whether it ran on the main looper; canTalk resets it before each check,
     * so false also means onChecking was not called on the main looper.
     */
    private final AtomicBoolean checkedOnMain = new AtomicBoolean();

    private TalkStatus canTalk(Employee target) {
        checkedOnMain.set(false);
        AtomicReference<TalkStatus> status = new AtomicReference<>();
        manager.checkCanTalkAsync(context, target, new EmployeeSearchManager.EmployeeCheckCallback() {
            public void onResult(TalkStatus result) {
                status.set(result);
            }
            public void onChecking() {
                checkedOnMain.set(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        Waiter.until(() -> null != status.get());
        return status.get();
    }

    /**
     * Stores a relationship of the given type for alice; type 1 is the type that
     * FriendRequestNotifierTest counts as a friend.
     */
    private static void relate(String userId, int type) {
        Relationship relationship = new Relationship();
        relationship.mUserId = userId;
        relationship.mType = type;
        RelationshipRepository.getInstance().addRelationship(relationship);
    }

    @Test
    public void eachRuleDecidesWhetherTheUserCanTalk() throws Exception {
        Employee erin = employee("u005", "org001", true, "org001/d002");
        // A non-senior colleague and a senior in another org (org003) are both allowed, and
        // checkedOnMain stays false for these checks.
        assertEquals(CAN_TALK, canTalk(employee("u002", "org001", false, "org001/d002")));
        assertEquals(CAN_TALK, canTalk(employee("u005", "org003", true, "org003/d101")));
        assertFalse(checkedOnMain.get());
        // Seniors in org001. No server: alice's own employee can't be had, so only the rules before that decide.
        server.stop();
        // With only a type-2 relationship and no server, the check gets as far as the remote step
        // and returns NETWORK_FAILED, after onChecking has run on the main looper.
        relate("u005", 2);
        assertEquals(NETWORK_FAILED, canTalk(erin));
        assertTrue(checkedOnMain.get());
        // Having erin in the contact map allows talk without the server.
        ContactDataManager.getContactMap().put("u005", erin);
        assertEquals(CAN_TALK, canTalk(erin));
        ContactDataManager.getContactMap().clear();
        // A type-1 relationship also allows talk; it is removed by passing the type as the string
        // "1".
        relate("u005", 1);
        assertEquals(CAN_TALK, canTalk(erin));
        RelationshipRepository.getInstance().removeRelationship("u005", "1");
        server = TestSession.startServer();
        signIn("alice", "alice123");
        assertEquals(CAN_TALK, canTalk(erin)); // a relationship of another type
        RelationshipRepository.getInstance().removeRelationship("u005", "2");
        // Once no relationship is left, the server forbids it.
        assertEquals(CANNOT_TALK, canTalk(erin)); // forbidden on the server
        Employee carol = employee("u003", "org001", true, "org001/d001");
        Employee dave = employee("u004", "org001", true, "org001/d001/d003/d004");
        // Carol (org001/d001) and dave (org001/d001/d003/d004) are allowed. A senior at
        // "org001/d001/d0031" is refused, which shows that paths are compared by whole segments
        // and not as a text prefix of alice's d003.
        assertEquals(CAN_TALK, canTalk(carol));
        assertEquals(CAN_TALK, canTalk(dave)); // one level below alice
        assertEquals(CANNOT_TALK, canTalk(employee("u005", "org001", true, "org001/d001/d0031"))); // beside alice's d003
        // With remote checking off, carol, who was just allowed, is refused, so her permission
        // came from the server check.
        AppState.instance.remoteCheckEnabled = false;
        assertEquals(CANNOT_TALK, canTalk(carol));
        AppState.instance.remoteCheckEnabled = true;
        // Signed in as carol, the same senior erin is allowed.
        signIn("carol", "carol123");
        assertEquals(CAN_TALK, canTalk(erin));
        signIn("alice", "alice123");
        // Back as alice with the server stopped, carol's check needs the server and ends in
        // NETWORK_FAILED.
        server.stop();
        assertEquals(NETWORK_FAILED, canTalk(carol));
    }

    @Test
    public void propertyUpdateIsABasicKeyOrTheCustomList() throws Exception {
        Employee alice = employee("u001", "org001", false, "org001");
        EmployeePropertyRecord hobby = new EmployeePropertyRecord();
        hobby.mProperty = "hobby";
        hobby.mValue = "chess";
        alice.properties = CollectionUtil.asList(hobby);
        EmployeeProperty property = new EmployeeProperty();
        property.mProperty = "email";
        // A basic key such as "email" gives a flat object holding just that key and the new value.
        assertEquals("{\"email\":\"a@b.c\"}", manager.buildPropertyUpdateJson(alice, property, "a@b.c"));
        // The custom name is matched ignoring case: "HOBBY" updates the existing "hobby" record in
        // place, so its value becomes "go", and the whole properties list is sent with both a
        // values array and a value.
        property.mProperty = "HOBBY";
        assertEquals("{\"properties\":[{\"property\":\"hobby\",\"values\":[\"go\"],\"value\":\"go\"}]}", manager.buildPropertyUpdateJson(alice, property, "go"));
        assertEquals("go", hobby.mValue);
        // A property that is not in the list yet is appended after hobby at index 1, identified by
        // its id as the string "7" instead of by name.
        property.mProperty = "skill";
        property.mId = 7;
        JSONArray records = new JSONObject(manager.buildPropertyUpdateJson(alice, property, "java")).getJSONArray("properties");
        assertEquals("{\"property_id\":\"7\",\"values\":[\"java\"],\"value\":\"java\"}", records.getJSONObject(1).toString());
    }

    @Test
    public void inviteTextNamesInviterAndOwnerOrShowsTheDescription() {
        ChatLinkMessage message = new ChatLinkMessage();
        message.from = "u003";
        message.mMyName = "Carol";
        message.getInviteContent().mOrgOwner = "u003";
        message.getInviteContent().mOrgName = "Atwork Labs";
        message.getInviteContent().mDescription = "Join us";
        TextView view = new TextView(context);
        // The sender u003 is the org's owner, so the text names Carol as its owner.
        manager.showInviteMessage(message, view);
        assertEquals("Carol, the owner of Atwork Labs, invites you to join it on Atwork", view.getText().toString());
        // With an inviter name set and a sender who is not the owner, the inviter is named
        // instead.
        message.getInviteContent().mOrgInviterName = "Bob";
        message.from = "u002";
        manager.showInviteMessage(message, view);
        assertEquals("Bob invites you to join Atwork Labs on Atwork", view.getText().toString());
        // With neither an inviter name nor a sender name, the description is shown.
        message.getInviteContent().mOrgInviterName = null;
        message.mMyName = null;
        manager.showInviteMessage(message, view);
        assertEquals("Join us", view.getText().toString());
    }
}
