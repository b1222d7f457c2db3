/*
 * Checks, under Robolectric, how chat messages become list rows. It covers which view class and
 * view-type key ChatItemViewFactory picks for each message kind and sender side, and how
 * ChatDetailActivity's list adapter renders saved messages. Each test starts a ReplacementServer,
 * signs in, and builds a fresh one-to-one session through SessionManager, and tearDown stops the
 * server. A message is marked sent or received only through its from field. It is then either
 * passed straight to the factory or saved to the session before the activity is launched, and the
 * assertions expect rows to appear in the order the messages were saved.
 */
package com.selnotro.atwork.modules.chat.component;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.meeting.ChatMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatBingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateAction;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateData;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.component.chat.*;
import com.selnotro.atwork.modules.chat.item.ChatItemViewFactory;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.ReplacementServer;

import static com.selnotro.atwork.modules.chat.item.ChatItemViewFactory.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001); messages from u002 are received, the user's own are sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    /**
     * Started before each test and stopped after it, so no server outlives a test.
     */
    private ReplacementServer server;
    private ChatSession session;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        // The nanoTime suffix gives every test its own session identifier, so messages saved by
        // one test never show up in another test's list.
        session = SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier("rows-" + System.nanoTime()).setType(SessionType.User).setName("Bob"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the sender in place and returns the same instance, typed as its own class, so callers
     * can keep setting subclass fields on the result; left or right rows depend on this value.
     */
    private static <T extends ChatPostMessage> T from(String sender, T message) {
        message.from = sender;
        return message;
    }

    /**
     * Checks both outputs of the factory for one message: the class of the view it builds
     * (compared as null when it builds none) and the integer key the list adapter uses for rows of
     * that kind.
     */
    private void assertRow(ChatPostMessage message, Class<?> view, int key) {
        View created = ChatItemViewFactory.createItemView(BaseApplication.appContext, message, session);
        assertEquals(view, null == created ? null : created.getClass());
        assertEquals(key, ChatItemViewFactory.getItemViewType(message));
    }

    @Test
    public void theFactoryPairsEachKindAndSideWithItsRowAndKey() {
        assertRow(from("u002", new TextChatMessage()), LeftTextChatItemView.class, leftTextType);
        assertRow(from("u001", new TextChatMessage()), RightTextChatItemView.class, rightTextType);
        // A burn flag on received text is expected to give it its own burn row and key instead of
        // the plain left text row.
        TextChatMessage burn = from("u002", new TextChatMessage());
        burn.burn = true;
        assertRow(burn, LeftBurnChatItemView.class, leftBurnType);
        // The same video class is expected to get a gif row when isGif is set and an image row
        // otherwise.
        ChatVideoMessage gif = from("u001", new ChatVideoMessage());
        gif.isGif = true;
        assertRow(gif, RightGifChatItemView.class, rightGifType);
        assertRow(from("u002", new ChatVideoMessage()), LeftImageChatItemView.class, leftImageType);
        assertRow(from("u002", new ChatFileMessage()), LeftFileChatDetailView.class, leftFileType);

        // This article message has no sender, and the expected row depends on how many articles it
        // holds: zero gives the system row, one the single-article row, two the multi-article row.
        ArticleMessage articles = new ArticleMessage();
        assertRow(articles, SystemChatItemView.class, SYSTEM);
        articles.articles.add(new ArticleMessage.Article());
        assertRow(articles, SingleImageArticleItemView.class, singleArticleType);
        articles.articles.add(new ArticleMessage.Article());
        assertRow(articles, MultiImageArticleItemView.class, multiArticleType);

        // For links, forwardMode picks the row and from picks the side; the same object is changed
        // between checks.
        ChatLinkMessage link = from("u002", new ChatLinkMessage());
        link.forwardMode = "businesscard";
        assertRow(link, LeftBusinessCardShareChatItemView.class, leftBusinessCardType);
        link.from = "u001";
        link.forwardMode = "OrgInviteBody";
        assertRow(link, RightOrgInviteShareChatItemView.class, rightOrgInviteType);
        link.forwardMode = "poll";
        // A forwardMode of poll is expected to build no view and return key -1.
        assertRow(link, null, -1);

        // An audio meeting message is expected to show as a system row until mIsActivity is set.
        AudioMeetingMessage meeting = from("u002", new AudioMeetingMessage());
        assertRow(meeting, SystemChatItemView.class, SYSTEM);
        meeting.mIsActivity = true;
        assertRow(meeting, LeftESpaceChatItemView.class, leftMeetingType);
        ChatMeetingMessage notice = from("u001", new ChatMeetingMessage());
        assertRow(notice, MeetingNoticeItemView.class, meetingNoticeType);
        // bubbleStyle moves a meeting notice from the plain notice row to the sided bubble row.
        notice.bubbleStyle = true;
        assertRow(notice, RightMeetingNoticeChatItemView.class, rightMeetingNoticeType);
        assertRow(new TemplateMessage(), TemplateMessageView.class, templateType);
        // A kind without a row of its own is shown, and keyed, as text.
        assertRow(from("u001", new ChatBingMessage()), RightTextChatItemView.class, rightTextType);
    }

    /**
     * Saves two received messages, opens the chat screen on the session, then sends a reply and
     * clicks the file row.
     */
    @Test
    public void theChatShowsItsMessagesInTheFactorysRows() {
        TextChatMessage received = from("u002", new TextChatMessage());
        received.text = "Hello Alice";
        ChatFileMessage file = from("u002", new ChatFileMessage());
        file.name = "plan.txt";
        file.size = 2048;
        SessionManager.getInstance().saveMessage(session, received, received.text);
        SessionManager.getInstance().saveMessage(session, file, file.name);
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailActivity.createIntent(BaseApplication.appContext, session.identifier)).setup().get();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // ListView requires every key returned by getItemViewType to be below this count, which
        // the adapter reports as 45.
        assertEquals(45, list.getAdapter().getViewTypeCount());
        // Position 1 holds the file saved second, so its key is the left file key from the mapping
        // checked above.
        assertEquals(leftFileType, list.getAdapter().getItemViewType(1));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(LeftTextChatItemView.class, first.getClass());
        assertEquals("Hello Alice", ((TextView) first.findViewById(R.id.chat_item_content)).getText().toString());

        ((android.widget.EditText) chat.findViewById(R.id.chat_detail_input)).setText("Hi Bob");
        // Clicking send with Hi Bob in the input is expected to append the outgoing text at
        // position 2, after the two saved messages, as a right row because alice sent it.
        chat.findViewById(R.id.chat_detail_send).performClick();
        View sent = list.getAdapter().getView(2, null, list);
        assertEquals(RightTextChatItemView.class, sent.getClass());

        // Clicking the file row is expected to start a detail screen carrying the session id and
        // the file message itself as extras.
        list.getAdapter().getView(1, null, list).performClick();
        android.content.Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(session.identifier, detail.getStringExtra("KEY_INTENT_CHAT_ID"));
        assertEquals("plan.txt", ((ChatFileMessage) detail.getSerializableExtra("KEY_INTENT_FILE_MESSAGE")).name);
    }

    @Test
    public void aTemplateFillsAndStylesItsTextAndItsButtonsOpenTheirFilledUrl() {
        TemplateMessage template = new TemplateMessage();
        // Only amount has a styled data entry; date has none, so its placeholder is expected to be
        // replaced by nothing.
        template.content = "Total {{amount.DATA}} due {{date.DATA}}.";
        TemplateData amount = new TemplateData();
        amount.mKey = "amount";
        amount.mValue = "120";
        amount.mColor = "#FF0000";
        amount.mFontSize = "20";
        amount.mFontWeight = "normal";
        template.data.add(amount);
        // ref is used only in the action URL, not in the content, so it adds no span to the text.
        TemplateData ref = new TemplateData();
        ref.mKey = "ref";
        ref.mValue = "b7";
        template.data.add(ref);
        TemplateAction pay = new TemplateAction();
        pay.mName = "Pay";
        // An unparseable colour is expected to fall back to the light_black resource colour
        // checked below.
        pay.mColor = "not a colour";
        pay.mValue = "https://pay.example/{{amount.DATA}}?ref={{ref.DATA}}";
        template.actions = Arrays.asList(pay);
        SessionManager.getInstance().saveMessage(session, template, "Bill");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatDetailActivity.createIntent(BaseApplication.appContext, session.identifier)).setup().get();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        View row = list.getAdapter().getView(0, null, list);

        TextView text = row.findViewById(R.id.template_content_text);
        // Worked: {{amount.DATA}} becomes 120 and {{date.DATA}} becomes empty, giving Total 120
        // due .
        assertEquals("Total 120 due .", text.getText().toString());
        TextAppearanceSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        // The single span starts at 6, the length of Total plus its space, which is where 120
        // begins; the weight normal maps to Typeface.NORMAL.
        assertEquals(6, ((Spanned) text.getText()).getSpanStart(spans[0]));
        assertEquals(Typeface.NORMAL, spans[0].getTextStyle());
        // #FF0000 has no alpha digits, so the parsed colour is expected to be opaque red,
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, spans[0].getTextColor().getDefaultColor());

        TextView button = row.findViewById(R.id.action1_text);
        assertEquals("Pay", button.getText().toString());
        assertEquals(BaseApplication.appContext.getResources().getColor(R.color.light_black), button.getCurrentTextColor());
        // With only one action, the second button slot is expected to be hidden.
        assertEquals(View.GONE, row.findViewById(R.id.action2).getVisibility());
        button.performClick();
        android.content.Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Both placeholders in the action value are filled from the data list, amount with 120 and
        // ref with b7, and the filled URL is handed to WebViewActivity.
        assertEquals("https://pay.example/120?ref=b7",
                ((WebViewControlAction) web.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION")).mUrl);
    }
}
