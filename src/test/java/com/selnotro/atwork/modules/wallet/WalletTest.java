/*
 * Drives the wallet's pay-password flows under Robolectric against a replacement server: binding a
 * mobile, setting, resetting and changing the pay password, and the menu that links them. Every
 * activity goes through start, which records its controller so that tearDown can destroy it before
 * stopping the server. The activity field holds the page the helpers type into and click. Secure
 * codes are read back from the server's secure_codes object, and the results are checked in its
 * wallets object, keyed by user id. Most flows begin with tapPayPassword, which signs in, opens
 * home, taps its pay-password entry and starts whichever page home chose.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.PayPasswordManagerActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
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
import java.util.concurrent.ExecutorService;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The mobile that binding and modifying move to; the server's secure code is looked up under
     * this exact string.
     */
    private static final String NEW_MOBILE = "13911112222";

    private ReplacementServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
    }

    /**
     * An instance field, so each test starts with an empty list.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Pages are destroyed first so that they stop their own work, such as the code countdown,
        // while the server still runs.
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.destroy();
        }
        server.stop();
    }

    /**
     * Every started page is recorded, so tearDown can destroy it even when an assertion fails
     * partway.
     */
    private <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The mobile field is a compound InputInfoEditText; the text goes into its inner EditText.
     */
    private void typeMobile(String mobile) {
        ((InputInfoEditText) activity.findViewById(R.id.et_input_mobile)).getEtInput().setText(mobile);
    }

    private void type(int id, String text) {
        // The secure-code field is a plain EditText, while the other ids used here are
        // InputInfoEditText wrappers whose inner EditText gets the text; a new plain field would
        // need the same special case.
        EditText field = id == R.id.et_input_secure_code ? activity.findViewById(id) : ((InputInfoEditText) activity.findViewById(id)).getEtInput();
        field.setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends the secure code for the typed mobile and reads it as the phone would receive it.
     */
    private String sendSecureCode(String mobile) {
        // Waits for the success toast before reading the code, so the server must have stored the
        // code by the time the toast shows.
        activity.findViewById(R.id.tv_send_secure_code).performClick();
        Waiter.until(() -> activity.getString(R.string.secure_code_sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
        return server.getData().getAsJsonObject("secure_codes").get(mobile).getAsString();
    }

    /**
     * Gson returns null for a user with no wallet member, which the binding test uses to show that
     * nothing was saved.
     */
    private JsonElement wallet(String userId) {
        return server.getData().getAsJsonObject("wallets").get(userId);
    }

    private void confirm() {
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
    }

    @Test
    public void aSecureCodeGoesOnlyToAValidMobileAndStartsTheCountdown() throws Exception {
        // Home sends alice to binding, because she has no wallet yet.
        activity = tapPayPassword("alice", "alice123", WalletBindMobileActivity.class);

        typeMobile("12345");
        activity.findViewById(R.id.tv_send_secure_code).performClick();
        assertEquals(activity.getString(R.string.input_mobile_format_warn), ShadowToast.getTextOfLatestToast());
        // The short number is refused locally: no secure_codes object exists at all, so no request
        // was sent.
        assertFalse(server.getData().has("secure_codes"));

        typeMobile(NEW_MOBILE);
        assertEquals(6, sendSecureCode(NEW_MOBILE).length());
        // The button becomes a countdown from 60s, and the test waits for one tick.
        assertEquals("60s", text(R.id.tv_send_secure_code));
        Waiter.until(() -> "59s".equals(text(R.id.tv_send_secure_code)));

        // leaving the page ends the countdown's thread
        Object page = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        // Reads the fragment's private scheduler by reflection, so renaming that field breaks this
        // test.
        java.lang.reflect.Field field = page.getClass().getDeclaredField("scheduler");
        field.setAccessible(true);
        // Removing the last controller, this page's, keeps tearDown from destroying it twice.
        controllers.remove(controllers.size() - 1).destroy();
        Waiter.until(((ExecutorService) field.get(page))::isTerminated);
    }

    @Test
    public void bindingAMobileLeadsToSettingTheFirstPayPassword() {
        activity = tapPayPassword("alice", "alice123", WalletBindMobileActivity.class);
        assertEquals(WalletBindMobileActivity.BindMobileMode.INIT, activity.getIntent().getIntExtra(WalletBindMobileActivity.EXTRA_MODE, -1));
        typeMobile(NEW_MOBILE);
        String code = sendSecureCode(NEW_MOBILE);

        // Types a code that surely differs from the real one: 111111 if the real one happens to be
        // 000000, otherwise 000000.
        type(R.id.et_input_secure_code, "000000".equals(code) ? "111111" : "000000");
        confirm();
        Waiter.until(() -> "Wrong secure code".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_input_secure_code, code);
        confirm();
        Waiter.until(activity::isFinishing);

        // The bound mobile leads straight to setting the first pay password, in INIT mode.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletForcedSetPayPasswordActivity.SetPayPasswordMode.INIT, next.getIntExtra(WalletForcedSetPayPasswordActivity.EXTRA_MODE, -1));
        activity = start(WalletForcedSetPayPasswordActivity.class, next);
        // 135790 against 135791 fails as a mismatch; 1357 matches but fails the six-digit rule.
        // Neither is saved.
        type(R.id.et_input_password, "135790");
        type(R.id.et_input_password_again, "135791");
        confirm();
        assertEquals(activity.getString(R.string.new_pwd_input_different), ShadowToast.getTextOfLatestToast());
        type(R.id.et_input_password, "1357");
        type(R.id.et_input_password_again, "1357");
        confirm();
        assertEquals(activity.getString(R.string.please_set_6_digit_password_tip), ShadowToast.getTextOfLatestToast());
        assertNull(wallet("u001"));

        type(R.id.et_input_password, "135790");
        type(R.id.et_input_password_again, "135790");
        confirm();
        Waiter.until(activity::isFinishing);
        assertEquals(NEW_MOBILE, wallet("u001").getAsJsonObject().get("mobile").getAsString());
        assertEquals("135790", wallet("u001").getAsJsonObject().get("pay_password").getAsString());

        // With a wallet now stored, home opens the manager page, which shows the new mobile.
        activity = tapPayPassword(PayPasswordManagerActivity.class);
        Waiter.until(() -> NEW_MOBILE.equals(text(R.id.tv_mobile)));
    }

    @Test
    public void theBoundMobileChangesWithThePayPasswordAndTheCode() {
        TestSession.signIn("bob", "bob123");
        WalletInfo cached = new WalletInfo();
        cached.mobile = "13800000002";
        // The cached wallet is what the modify page shows as the original mobile.
        OrganizationSettingsHelper.getInstance().setWalletInfo(BaseApplication.appContext, cached);
        activity = start(WalletBindMobileActivity.class,
                WalletBindMobileActivity.createIntent(BaseApplication.appContext, WalletBindMobileActivity.BindMobileMode.MODIFY));
        assertEquals("13800000002", text(R.id.tv_mobile_original));

        typeMobile(NEW_MOBILE);
        type(R.id.et_input_secure_code, sendSecureCode(NEW_MOBILE));
        confirm();
        // Lets the pay-password dialog appear; typing six digits into it is all the test does
        // before waiting for the page to finish. 246810 is the pay password that the last test
        // also treats as bob's.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_password_input)).setText("246810");
        Waiter.until(activity::isFinishing);
        assertEquals(NEW_MOBILE, wallet("u002").getAsJsonObject().get("mobile").getAsString());
    }

    /** Signs in on the sign-in screen and taps the home's Pay password, as the user does; starts the page it opens. */
    private <A extends Activity> A tapPayPassword(String username, String password, Class<A> opens) {
        // Consumes the sign-in screen's next intent without starting it; the one-argument overload
        // starts home itself.
        shadowOf(TestSession.signInOnScreen(username, password)).getNextStartedActivity();
        return tapPayPassword(opens);
    }

    private <A extends Activity> A tapPayPassword(Class<A> opens) {
        // Home starts with a null intent; its choice of page may come after a server reply, hence
        // the wait below.
        Activity home = start(MainActivity.class, null);
        home.findViewById(R.id.main_pay_password).performClick();
        // peek leaves the intent queued, so the following get still returns it.
        Waiter.until(() -> null != shadowOf(home).peekNextStartedActivity());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return start(opens, next);
    }

    @Test
    public void theMenuShowsTheCachedThenTheServersMobileAndOpensItsPages() {
        activity = tapPayPassword("bob", "bob123", PayPasswordManagerActivity.class);
        // The server's mobile replaces what the page first showed, and is also written to the
        // cache.
        Waiter.until(() -> "13800000002".equals(text(R.id.tv_mobile)));
        assertEquals("13800000002", OrganizationSettingsHelper.getInstance().getWalletInfo(activity).mobile);

        // With the server stopped, a new page shows the cached mobile and a network error toast.
        // The earlier page stays open and is used for the menu clicks below.
        server.stop();
        WalletInfo cached = new WalletInfo();
        cached.mobile = "13700000000";
        OrganizationSettingsHelper.getInstance().setWalletInfo(BaseApplication.appContext, cached);
        Activity offline = start(PayPasswordManagerActivity.class, null);
        Waiter.until(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13700000000", ((TextView) offline.findViewById(R.id.tv_mobile)).getText().toString());

        activity.findViewById(R.id.rl_modify_pay_password).performClick();
        assertEquals(ChangeWalletPayPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_find_pay_password).performClick();
        Intent find = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletForcedSetPayPasswordActivity.SetPayPasswordMode.FIND, find.getIntExtra(WalletForcedSetPayPasswordActivity.EXTRA_MODE, -1));
        activity.findViewById(R.id.rl_modify_mobile).performClick();
        Intent modify = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletBindMobileActivity.BindMobileMode.MODIFY, modify.getIntExtra(WalletBindMobileActivity.EXTRA_MODE, -1));
    }

    @Test
    public void aForgottenPayPasswordIsResetThroughTheBoundMobile() {
        activity = tapPayPassword("bob", "bob123", PayPasswordManagerActivity.class);
        Waiter.until(() -> "13800000002".equals(text(R.id.tv_mobile)));
        activity.findViewById(R.id.rl_find_pay_password).performClick();
        activity = start(WalletForcedSetPayPasswordActivity.class, shadowOf(activity).getNextStartedActivity());
        InputInfoEditText mobile = activity.findViewById(R.id.et_input_mobile);
        // In FIND mode the bound mobile is filled in and cannot be edited.
        assertEquals("13800000002", mobile.getText());
        assertFalse(mobile.getEtInput().isEnabled());

        type(R.id.et_input_secure_code, sendSecureCode("13800000002"));
        type(R.id.et_input_password, "112233");
        type(R.id.et_input_password_again, "112233");
        confirm();
        Waiter.until(activity::isFinishing);
        assertEquals("112233", wallet("u002").getAsJsonObject().get("pay_password").getAsString());
        // Using a code removes it from the server's secure_codes.
        assertTrue(server.getData().getAsJsonObject("secure_codes").entrySet().isEmpty());
    }

    @Test
    public void thePayPasswordChangesOnlyWithTheOldOne() {
        TestSession.signIn("bob", "bob123");
        activity = start(ChangeWalletPayPasswordActivity.class, null);
        ((EditText) activity.findViewById(R.id.change_pay_password_new)).setText("975310");
        ((EditText) activity.findViewById(R.id.change_pay_password_confirm)).setText("975310");

        ((EditText) activity.findViewById(R.id.change_pay_password_old)).setText("000000");
        // The server refuses a wrong old pay password, and the page stays open until the right one
        // is sent.
        activity.findViewById(R.id.change_pay_password_commit).performClick();
        Waiter.until(() -> "Wrong pay password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.change_pay_password_old)).setText("246810");
        activity.findViewById(R.id.change_pay_password_commit).performClick();
        Waiter.until(activity::isFinishing);
        assertEquals("975310", wallet("u002").getAsJsonObject().get("pay_password").getAsString());
    }
}
