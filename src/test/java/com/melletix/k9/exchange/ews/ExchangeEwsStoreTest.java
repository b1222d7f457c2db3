/*
 * Robolectric tests of the Exchange EWS mail store, run against a ReplacementEwsServer that each
 * test gets fresh and whose mailboxes the tests read and change directly. openStore saves a
 * sign-in and password in the app session, creates a new account whose store URI points at the
 * server, and asks Store for the remote store of that account. setUp opens alice's store with her
 * right password. Most tests call the store or its folders and then assert on the server's mailbox
 * items, so they check what each call changed on the server, not only what it returned.
 */
package com.melletix.k9.exchange.ews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.exchange.Address;
import com.melletix.k9.exchange.AuthenticationException;
import com.melletix.k9.exchange.ConnectionSecurity;
import com.melletix.k9.exchange.FetchProfile;
import com.melletix.k9.exchange.Flag;
import com.melletix.k9.exchange.Folder;
import com.melletix.k9.exchange.Message;
import com.melletix.k9.exchange.MessagingException;
import com.melletix.k9.exchange.ServerSettings;
import com.melletix.k9.exchange.Store;
import com.melletix.k9.exchange.internet.MessageHelper;
import com.melletix.k9.exchange.internet.MimeBodyPart;
import com.melletix.k9.exchange.internet.MimeMessage;
import com.melletix.k9.exchange.internet.Multipart;
import com.melletix.k9.exchange.internet.TextBody;
import com.melletix.k9.exchange.store.LocalStore;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ews.ReplacementEwsServer;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so the application context,
 * the main Looper and LocalBroadcastManager work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeEwsStoreTest {

    /**
     * setUp starts a new server for every test. Tests reach its mailboxes by user name to seed
     * items or to check the results of store calls.
     */
    private ReplacementEwsServer server;
    private Context context;
    /**
     * Reassigned by every openStore call. After a test opens a second store, this field refers to
     * that newer account.
     */
    private Account account;
    /**
     * Alice's store with the right password, opened in setUp. Tests that need other credentials
     * open their own store with openStore.
     */
    private ExchangeEwsStore store;

    @Before
    public void setUp() throws Exception {
        // The server must be running before openStore, because the store URI is built from
        // server.getUrl().
        server = ReplacementEwsServer.start(0);
        context = BaseApplication.appContext;
        store = openStore("alice", "alice123");
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already stopped the server itself.
        server.stop();
    }

    /**
     * Signs the app in as the sign-in screen leaves it, then opens the mail store of a new account
     * whose endpoint is the replacement server.
     */
    private ExchangeEwsStore openStore(String username, String password) throws Exception {
        UserInfo user = new UserInfo();
        user.mUsername = username;
        // The store URI built below has a null password. So the session password saved on the next
        // line is the only thing that differs between the right and the wrong stores in
        // checkSettingsPassesOnlyWithTheRightCredentials.
        AppSessionManager.getInstance().saveLogin(context, user, "token");
        AppSessionManager.getInstance().savePassword(context, password);
        // A new account on every call, so a second openStore in a test leaves the store from setUp
        // on its own account.
        account = Preferences.getPreferences(context).newAccount();
        // The host slot holds the server's full endpoint URL, not a bare host name.
        // theStoreUriKeepsUserPasswordAndEndpoint checks that it survives the round trip
        // unchanged.
        account.setStoreUri(ExchangeEwsStore.buildStoreUri(new ServerSettings("ExchangeEws", server.getUrl(), 443,
                ConnectionSecurity.NONE, null, username, null)));
        // getRemoteInstance returns a Store. The cast holds because the account's URI was built by
        // ExchangeEwsStore.buildStoreUri.
        return (ExchangeEwsStore) Store.getRemoteInstance(account);
    }

    /**
     * Keeps the folders' order, so assertions on the result check the order as well as the names.
     */
    private static List<String> names(List<? extends Folder> folders) {
        List<String> names = new ArrayList<>();
        for (Folder folder : folders) {
            names.add(folder.getName());
        }
        return names;
    }

    /**
     * Counts first, then asks for the 1-based, inclusive range 1..count. With three messages that
     * is getMessages(1, 3), which yields all three. The fetch with an empty FetchProfile and no
     * listener fills in what the tests read next: subjects, senders, recipients, flags and
     * headers.
     */
    private Message[] syncInbox(Folder inbox) throws Exception {
        int count = inbox.getMessageCount();
        Message[] messages = inbox.getMessages(1, count, null, null);
        inbox.fetch(messages, new FetchProfile(), null);
        return messages;
    }

    /**
     * Returns the first match. A message with a null subject never matches, because equals is
     * called on the expected subject. A missing message fails the test with its subject in the
     * error.
     */
    private static Message bySubject(Message[] messages, String subject) {
        for (Message message : messages) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        throw new AssertionError("no message " + subject);
    }

    @Test
    public void theStoreUriKeepsUserPasswordAndEndpoint() {
        // The username carries a backslash and a colon, and the password an @ and a colon. These
        // characters would otherwise split a URI's user-info, so the round trip shows they are
        // encoded and decoded intact.
        String uri = ExchangeEwsStore.buildStoreUri(new ServerSettings("ExchangeEws", "https://mail.example.com/EWS/Exchange.asmx",
                443, ConnectionSecurity.NONE, null, "dom\\a:b", "p@ss:w"));
        assertTrue(uri.startsWith("exchangeEws://"));

        ServerSettings settings = ExchangeEwsStore.parseStoreUri(uri);
        assertEquals("dom\\a:b", settings.username);
        assertEquals("p@ss:w", settings.password);
        assertEquals("https://mail.example.com/EWS/Exchange.asmx", settings.host);
        assertEquals(443, settings.port);
    }

    @Test
    public void checkSettingsPassesOnlyWithTheRightCredentials() throws Exception {
        // Passes if it returns: with alice's right password it throws nothing.
        store.checkSettings();

        // Same user and endpoint as setUp. Only the saved session password differs.
        ExchangeEwsStore wrong = openStore("alice", "nope");
        try {
            wrong.checkSettings();
            fail();
        } catch (AuthenticationException expected) {
        }
        // Listing folders with bad credentials must also fail with AuthenticationException, not
        // return an empty list.
        try {
            wrong.getPersonalNamespaces(true);
            fail();
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void foldersListOnlyTheUsersOwnAndAreFoundByName() throws Exception {
        // The exact list in this order: only Projects and Archive come back.
        assertEquals(List.of("Projects", "Archive"), names(store.getPersonalNamespaces(true)));

        // The lower-case name still finds "Projects", so folder lookup by name ignores case, as
        // asserted here.
        Folder projects = store.getFolder("projects");
        assertEquals(1, projects.getMessageCount());
        assertEquals(1, projects.getUnreadMessageCount());
        Message[] messages = projects.getMessages(1, 1, null, null);
        projects.fetch(messages, new FetchProfile(), null);
        assertEquals("Mobile roadmap", messages[0].getSubject());
    }

    @Test
    public void checkSettingsFailsForAServerAddressThatIsNoUri() throws Exception {
        // A host containing a space cannot be parsed as a URI. checkSettings must report this as a
        // MessagingException.
        account.setStoreUri(ExchangeEwsStore.buildStoreUri(new ServerSettings("ExchangeEws", "http://mail server/EWS", 443,
                ConnectionSecurity.NONE, null, "alice", null)));
        try {
            Store.getRemoteInstance(account).checkSettings();
            fail();
        } catch (MessagingException expected) {
        }
    }

    @Test
    public void twoFoldersCountedInTurnKeepTheirOwnMessages() throws Exception {
        // Inbox is counted first and Projects right after. The following fetch shows that counting
        // Projects did not replace the inbox's messages.
        Folder inbox = store.getFolder("Inbox");
        assertEquals(3, inbox.getMessageCount());
        assertEquals(1, store.getFolder("Projects").getMessageCount());

        Message[] messages = inbox.getMessages(1, 3, null, null);
        inbox.fetch(messages, new FetchProfile(), null);
        assertEquals(3, messages.length);
        // Checks order as well as contents: the first of the three is the report.
        assertEquals("Quarterly report", messages[0].getSubject());
    }

    @Test
    public void anInboxOfExactly1500MessagesStaysWholeOnTheNextRefresh() throws Exception {
        ReplacementEwsServer.Mailbox mailbox = server.mailbox("alice");
        // The seed inbox already holds 3 messages, so ids X3..X1499 add 1497 items and make
        // exactly 1500. Each item carries only an id, the inbox folder's id and a sender.
        for (int i = 3; i < 1500; i++) {
            ReplacementEwsServer.MailItem item = new ReplacementEwsServer.MailItem();
            item.id = "X" + i;
            item.folderId = mailbox.folder("inbox").id;
            item.from = "bob@selnotro.com";
            mailbox.items.put(item.id, item);
        }
        Folder inbox = store.getFolder("Inbox");
        // Each of the ten counts must report exactly 1500, with no partial or grown total as
        // successive refreshes load more.
        for (int refresh = 0; refresh < 10; refresh++) { // loads 100, 200, ... 1300, 1500, then all
            assertEquals(1500, inbox.getMessageCount());
        }
        // The full range 1..1500 must return every message.
        assertEquals(1500, inbox.getMessages(1, 1500, null, null).length);
    }

    @Test
    public void theInboxSyncsEnvelopes() throws Exception {
        // Looks the inbox up by the account's configured inbox name rather than a literal.
        Folder inbox = store.getFolder(account.getInboxFolderName());
        assertEquals(3, inbox.getMessageCount());
        assertEquals(1, inbox.getUnreadMessageCount());

        Message[] messages = syncInbox(inbox);
        assertEquals(3, messages.length);
        Message report = bySubject(messages, "Quarterly report");
        assertFalse(report.isSet(Flag.SEEN));
        assertEquals("bob@selnotro.com", report.getFrom()[0].getAddress());
        assertEquals("alice@selnotro.com", report.getRecipients(Message.RecipientType.TO)[0].getAddress());
        assertEquals("carol@selnotro.com", report.getRecipients(Message.RecipientType.CC)[0].getAddress());
        // Compared as an exact epoch-millisecond instant, so any time-zone shift in parsing fails
        // the test.
        assertEquals(new Date(1709544600000L), report.getSentDate());
        // getHeader returns every value of the header. The report has exactly one X-Priority and
        // one Reply-To value.
        assertArrayEquals(new String[]{"1"}, report.getHeader("X-Priority"));
        assertArrayEquals(new String[]{"reports@selnotro.com"}, report.getHeader("Reply-To"));
        // Only a lower bound: the synced size must count more than the subject line.
        assertTrue(report.getSize() > 200);
        // A non-ASCII subject must also be synced. Its read state maps to SEEN, and a missing
        // Reply-To gives an empty array, not null.
        Message lunch = bySubject(messages, "午餐");
        assertTrue(lunch.isSet(Flag.SEEN));
        assertEquals(0, lunch.getHeader("Reply-To").length);

        // Range numbering counts from the other end of the synced array. With m0, m1 and m2 from
        // the full sync, range 1..2 starts at m1.
        Message[] lastTwo = inbox.getMessages(1, 2, null, null);
        assertEquals(2, lastTwo.length);
        assertEquals(messages[1].getUid(), lastTwo[0].getUid());
    }

    @Test
    public void aFullMessageIsDownloadedAndParsed() throws Exception {
        Folder inbox = store.getFolder("Inbox");
        Message report = bySubject(syncInbox(inbox), "Quarterly report");

        // A null part and a null listener fetch the whole message, after which its body is a
        // parsed multipart.
        inbox.fetchPart(report, null, null);

        assertEquals("Quarterly report", report.getSubject());
        Multipart body = (Multipart) report.getBody();
        // The first body part holds the HTML text as the server stored it, tags included.
        assertEquals("<p>The Q1 numbers are attached.</p>", ((TextBody) body.getBodyPart(0).getBody()).getText());
        assertEquals(1, MessageHelper.collectAttachments(report).size());
    }

    @Test
    public void readDeleteAndMoveReachTheMailbox() throws Exception {
        Folder inbox = store.getFolder("Inbox");
        Message[] messages = syncInbox(inbox);
        Message report = bySubject(messages, "Quarterly report");
        ReplacementEwsServer.Mailbox mailbox = server.mailbox("alice");

        // The message's uid is the server item's id, so the flag can be checked on the item
        // itself. The unread count drops from 1 to 0.
        report.setFlag(Flag.SEEN, true);
        assertTrue(mailbox.items.get(report.getUid()).isRead);
        assertEquals(0, inbox.getUnreadMessageCount());

        // Deleting into the account's trash folder moves the item to the server's deleteditems
        // folder.
        report.delete(account.getTrashFolderName());
        assertEquals(1, mailbox.itemsIn("deleteditems").size());

        Message welcome = bySubject(messages, "Welcome");
        inbox.moveMessages(new Message[]{welcome}, store.getFolder("Archive"));
        assertEquals("Welcome", mailbox.itemsIn("Archive").get(0).subject);

        Folder trash = store.getFolder(account.getTrashFolderName());
        // Deleting from trash with trash as the target removes the items outright, leaving
        // deleteditems empty.
        trash.delete(trash.getMessages(1, trash.getMessageCount(), null, null), account.getTrashFolderName());
        assertTrue(mailbox.itemsIn("deleteditems").isEmpty());
        // Inbox goes from 3 to 1: the report went to trash and Welcome went to Archive.
        assertEquals(1, inbox.getMessageCount());
    }

    @Test
    public void aMessageWithAnAttachmentIsSentAndKeptInSentItems() throws Exception {
        LocalStore localStore = LocalStore.getInstance(account, context);
        Multipart body = new Multipart();
        body.addBodyPart(new MimeBodyPart(new TextBody("<b>Hello Bob</b>"), "text/html"));
        // The attachment is built through the local store from a stream of bytes, as it would be
        // when composed in the app.
        body.addBodyPart(localStore.addAttachment("plan.txt", "text/plain",
                new ByteArrayInputStream("step 1".getBytes(StandardCharsets.UTF_8))));
        MimeMessage message = new MimeMessage();
        message.setSubject("Plan");
        message.setBody(body);
        message.setRecipients(Message.RecipientType.TO, new Address[]{new Address("bob@selnotro.com")});
        message.setRecipients(Message.RecipientType.CC, new Address[]{new Address("alice@selnotro.com")});

        store.sendMessages(new Message[]{message});

        // Bob's inbox must receive the subject, the HTML body unchanged, and the attachment's name
        // and bytes.
        ReplacementEwsServer.MailItem received = server.mailbox("bob").itemsIn("inbox").get(0);
        assertEquals("Plan", received.subject);
        assertEquals("<b>Hello Bob</b>", received.body);
        assertEquals("plan.txt", received.attachments.get(0).name);
        assertEquals("step 1", new String(received.attachments.get(0).content, StandardCharsets.UTF_8));
        ReplacementEwsServer.Mailbox alice = server.mailbox("alice");
        // The sent copy lands in alice's sentitems and no draft is left behind.
        assertEquals("Plan", alice.itemsIn("sentitems").get(0).subject);
        assertTrue(alice.itemsIn("drafts").isEmpty());
        // Alice was on CC, so her inbox grows from the seed 3 to 4.
        assertEquals(4, alice.itemsIn("inbox").size());

        // The shadow clears the active network, so the next send must fail with this exact message
        // before reaching the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            store.sendMessages(new Message[]{message});
            fail();
        } catch (MessagingException expected) {
            assertEquals("network is not available", expected.getMessage());
        }
        // Bob still has one message: the failed send delivered nothing.
        assertEquals(1, server.mailbox("bob").itemsIn("inbox").size());
    }

    @Test
    public void aPlainTextMessageIsSentAndAFailedSendIsReported() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setSubject("Note");
        message.setBody(new TextBody("See you at 3"));
        message.setRecipients(Message.RecipientType.TO, new Address[]{new Address("bob@selnotro.com")});

        store.sendMessages(new Message[]{message});
        // A plain TextBody arrives as the item's body text.
        assertEquals("See you at 3", server.mailbox("bob").itemsIn("inbox").get(0).body);

        // With the server stopped, the send must fail with a MessagingException rather than some
        // other exception type.
        server.stop();
        try {
            store.sendMessages(new Message[]{message});
            fail();
        } catch (MessagingException expected) {
        }
    }

    @Test
    public void calendarItemsFollowTheSyncWindow() throws Exception {
        List<String> subjects = new ArrayList<>();
        for (Item item : store.getCalendarItems()) {
            // The cast to Appointment is needed to read the location. Each entry is recorded as
            // subject@location to check both fields and their order.
            subjects.add(item.getSubject() + "@" + ((Appointment) item).getLocation());
        }
        assertEquals(List.of("Stand-up@Room 1", "Design review@Room 2"), subjects);

        // The same store reads the account's new sync window on its next call and returns three
        // items instead of two.
        account.setSyncWindow(4);
        assertEquals(3, store.getCalendarItems().size());
    }

    @Test
    public void anUnauthorizedSyncSendsTheAuthErrorBroadcast() throws Exception {
        List<Intent> received = new ArrayList<>();
        // The receiver only collects intents, so the assertions below can check how many came and
        // what they carried.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_ACCOUNT_INCOMING_AUTH_ERROR"));

        ExchangeEwsStore wrong = openStore("alice", "nope");
        // With the wrong password, the count answers 0 instead of throwing. The auth error goes
        // out as a broadcast instead.
        assertEquals(0, wrong.getFolder("Inbox").getMessageCount());
        // LocalBroadcastManager delivers on the main looper, so the looper must run its pending
        // work before the receiver sees the intent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Account reported = (Account) received.get(0).getSerializableExtra("ACTION_ERROR_ACCOUNT");
        assertNotNull(reported);
        // account was reassigned by the openStore call above, so the broadcast must name the
        // failing account, not the one from setUp.
        assertEquals(account.getUuid(), reported.getUuid());
    }
}
