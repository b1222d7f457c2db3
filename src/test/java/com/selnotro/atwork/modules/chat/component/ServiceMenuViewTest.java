/*
 * Robolectric tests for the service menu bar of a service chat, run against a ReplacementServer
 * after signing in as alice. setUp creates a fresh Service session for org001, opens
 * ChatDetailActivity on it and waits until the first menu shows, so each test starts with the
 * menus loaded. Tests click menus and popup submenu items. They then check the bar's texts and
 * visibility, the event messages recorded in the server's data, and the web view intents or toasts
 * that follow.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001); org001's service menus: "Check in" (click) and "Leave request" with three submenus. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenuViewTest {

    private ReplacementServer server;
    private ChatSession session;
    private ChatDetailActivity chat;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        // The nanoTime suffix gives each test its own session identifier, so sessions left by
        // earlier tests don't collide with it.
        session = SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier("app003-" + System.nanoTime()).setType(SessionType.Service).setName("Announcements"));
        // orgId is set on the returned session before the chat opens, and the chat then loads the
        // menus for that org.
        session.orgId = "org001";
        chat = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailActivity.createIntent(BaseApplication.appContext, session.identifier)).setup().get();
        // The menus load asynchronously, and every test relies on the first menu's layout already
        // being visible.
        Waiter.until(() -> View.VISIBLE == chat.findViewById(R.id.service_menu_one_layout).getVisibility());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int visibility(int id) {
        return chat.findViewById(id).getVisibility();
    }

    /**
     * Returns an empty array while the server has recorded no message, so size() can be polled
     * before the first send.
     */
    private JsonArray sentMessages() {
        JsonObject data = server.getData();
        return data.has("messages") ? data.getAsJsonArray("messages") : new JsonArray();
    }

    @Test
    public void theMenusShowAndAClickMenuSendsItsEventToTheApp() {
        assertEquals("Check in", ((TextView) chat.findViewById(R.id.service_menu_one)).getText().toString());
        assertEquals("Leave request", ((TextView) chat.findViewById(R.id.service_menu_two)).getText().toString());
        // Only two menus exist, so the third slot stays hidden. The icon shows only on the second
        // menu, which has submenus, and the input bar is hidden while the menu bar shows.
        assertEquals(View.GONE, visibility(R.id.service_menu_three_layout));
        assertEquals(View.GONE, visibility(R.id.service_menu_one_icon));
        assertEquals(View.VISIBLE, visibility(R.id.service_menu_two_icon));
        assertEquals(View.GONE, visibility(R.id.chat_detail_input_bar));

        chat.findViewById(R.id.service_menu_one).performClick();
        chat.findViewById(R.id.service_menu_one).performClick();
        // Waits for the event to reach the server. It is a ChatEventMessage whose text is the
        // menu's event key, sent from alice to the session.
        Waiter.until(() -> 1 == sentMessages().size());
        JsonObject event = sentMessages().get(0).getAsJsonObject();
        assertEquals("ChatEventMessage", event.get("type").getAsString());
        assertEquals("CHECK_IN", event.get("text").getAsString());
        assertEquals(session.identifier, event.get("to").getAsString());
        assertEquals("u001", event.get("from").getAsString());
    }

    @Test
    public void aSubmenuOpensItsUrlButNotAnEmptyOne() {
        ViewGroup bar = chat.findViewById(R.id.chat_detail_service_menu);
        // The child count is taken before any tap, so the end of the test can show that opening
        // popups adds no views to the bar.
        int views = bar.getChildCount();
        chat.findViewById(R.id.service_menu_two).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second menu opens a popup with its three submenus. The first submenu opens
        // WebViewActivity with its URL, and with its name as the title.
        assertEquals(3, items.getChildCount());
        assertEquals("Apply", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewControlAction action = (WebViewControlAction) web.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION");
        assertEquals("https://apps.atwork.example/leave", action.mUrl);
        assertEquals("Apply", action.mTitle);

        chat.findViewById(R.id.service_menu_two).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        assertEquals("The link is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        assertEquals(views, bar.getChildCount()); // the taps added nothing to the bar
    }

    @Test
    public void theKeyboardKeyGoesBackToTyping() {
        // The keyboard key swaps the menu bar back for the input bar.
        chat.findViewById(R.id.service_detail_input_keyboard_service_view).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.chat_detail_input_bar));
        assertEquals(View.GONE, visibility(R.id.chat_detail_service_menu));
    }
}
