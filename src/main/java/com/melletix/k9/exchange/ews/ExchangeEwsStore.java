/*
 * Connects the mail app's store, folder and message types to an Exchange server through the EWS
 * Java API. The store reads its server settings from the account's store URI and builds a new
 * ExchangeService for each operation, with credentials, the endpoint URL and two custom HTTP
 * headers. Through that service it lists folders, sends outgoing messages and reads calendar
 * appointments. Each inner folder fills two caches, one keyed by item id and one by position, in
 * getMessageCount. getMessages(start, end) and fetch read only from those caches, so a count must
 * come first on the same folder object. Folder objects live in a store-wide map keyed by display
 * name, which is cleared whenever the folder list is reloaded.
 */
package com.melletix.k9.exchange.ews;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.folder.CalendarFolder;
import microsoft.exchange.webservices.data.core.service.folder.ContactsFolder;
import microsoft.exchange.webservices.data.core.service.folder.TasksFolder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.InternetMessageHeader;
import microsoft.exchange.webservices.data.property.complex.InternetMessageHeaderCollection;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.MimeContent;
import microsoft.exchange.webservices.data.search.CalendarView;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.shared.AccountDataFactory;
import com.selnotro.atwork.infrastructure.shared.AccountPreferences;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.codec.EncodeUtil;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.cache.MessageStore;
import com.melletix.k9.controller.MessageRetrievalListener;
import com.melletix.k9.exchange.AuthenticationException;
import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.BodyPart;
import com.melletix.k9.exchange.CertificateValidator;
import com.melletix.k9.exchange.Flag;
import com.melletix.k9.exchange.Folder;
import com.melletix.k9.exchange.Message;
import com.melletix.k9.exchange.MessagingException;
import com.melletix.k9.exchange.Part;
import com.melletix.k9.exchange.ServerSettings;
import com.melletix.k9.exchange.Store;
import com.melletix.k9.exchange.internet.DecoderUtil;
import com.melletix.k9.exchange.internet.MessageHelper;
import com.melletix.k9.exchange.internet.MimeBodyPart;
import com.melletix.k9.exchange.internet.MimeMessage;
import com.melletix.k9.exchange.internet.Multipart;
import com.melletix.k9.exchange.internet.TextBody;
import com.melletix.k9.exchange.store.LocalStore;
import com.melletix.k9.exchange.store.StorageManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.james.mime4j.io.EOLConvertingInputStream;

/**
 * Store backed by Exchange Web Services.
 */
public class ExchangeEwsStore extends Store {
    /**
     * A shared zero-length array passed to toArray, so every empty or partial result comes back as
     * a Message[] of the correct type.
     */
    private static final Message[] EMPTY_MESSAGES = new Message[0];
    /**
     * Maps a display name, exactly as the caller gave it, to its folder object. The server lookup
     * behind it ignores case, but the map key does not.
     */
    private HashMap<String, ExchangeEwsFolder> folderCache = new HashMap<String, ExchangeEwsFolder>();
    /**
     * Filled on the first call to getSentFolder and reused after that.
     */
    private Folder sentFolder = null;
    /**
     * Parsed once in the constructor. When it is null, createService returns null and every server
     * operation falls back to its empty or no-op path.
     */
    private ExchangeServerSettings serverSettings = null;

    String uriPrefix = "";

    /**
     * Adds nothing to ServerSettings. It exists so that parseStoreUri and the serverSettings field
     * have a type specific to this store.
     */
    public static class ExchangeServerSettings extends ServerSettings {
        public ExchangeServerSettings(String schemes, String host, int port, com.melletix.k9.exchange.ConnectionSecurity security, CertificateValidator certificateValidator, String username, String password) {
            super(schemes, host, port, security, certificateValidator, username, password);
        }
    }

    /**
     * A malformed store URI makes parseStoreUri throw IllegalArgumentException, which is wrapped
     * here so callers only need to handle MessagingException.
     */
    public ExchangeEwsStore(Account account) throws MessagingException {
        super(account);
        try {
            serverSettings = parseStoreUri(mAccount.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }
    }

    /**
     * The URI's user info holds three URL-encoded fields joined by colons: username, password and
     * the endpoint URL. Encoding them keeps their own colons from splitting the text, so
     * "user:pw:encodedUrl" yields exactly three parts. The URI host and the ConnectionSecurity
     * value play no part in reaching the server.
     */
    public static ExchangeServerSettings parseStoreUri(String uri) {
        String username = null;
        String password = null;
        URI storeUri;
        try {
            storeUri = new URI(uri);
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Invalid WebDavStore URI", use); //NON-NLS
        }
        String scheme = storeUri.getScheme();
        // getUserInfo decodes the URI's own percent-escapes once. The multi-argument URI
        // constructor used in buildStoreUri escaped each '%' as %25, so after this call the text
        // still has the URLEncoder escapes, which URLDecoder then removes.
        String userInfo = storeUri.getUserInfo();

        String path = "";

        if (userInfo != null) {
            try {
                String[] userInfoParts = userInfo.split(":");

                String usernameEt = userInfoParts[0];
                usernameEt = URLDecoder.decode(usernameEt, "UTF-8");
                username = usernameEt;
                String[] domainAndUsernameParts = usernameEt.split("\\\\", 2);
                if (userInfoParts.length > 1) {
                    password = userInfoParts[1];
                    password = URLDecoder.decode(password, "UTF-8");
                }
                if (userInfoParts.length > 2) {
                    path = userInfoParts[2];
                    path = URLDecoder.decode(path, "UTF-8");
                }

            } catch (UnsupportedEncodingException enc) {
                // This shouldn't happen since the encoding is hardcoded to UTF-8
                throw new IllegalArgumentException("Couldn't urldecode username or password.", enc); //NON-NLS
            }
        }

        // The decoded endpoint URL goes into the host field, and createService later turns it into
        // the service URL. The port comes from the URI itself, which is -1 when the URI has no
        // port.
        ExchangeServerSettings settings = new ExchangeServerSettings("ExchangeEws",
                path,
                storeUri.getPort(),
                com.melletix.k9.exchange.ConnectionSecurity.NONE,
                null,
                username, password);
        return settings;
    }

    /**
     * Builds the inverse of parseStoreUri. The password can be null and is then written as an
     * empty field, so parsing still finds three colon-separated parts.
     */
    public static String buildStoreUri(ServerSettings server) {
        String username;
        String password;
        String path;

        try {
            username = URLEncoder.encode(server.username, "UTF-8"); //NON-NLS
            if (server.password != null) {
                password = URLEncoder.encode(server.password, "UTF-8"); //NON-NLS
            } else {
                password = "";
            }
            path = URLEncoder.encode(server.host, "UTF-8");

        } catch (UnsupportedEncodingException enc) {
            // This shouldn't happen since the encoding is hardcoded to UTF-8
            throw new IllegalArgumentException("Could not encode username or password", enc); //NON-NLS
        }

        // The three-part text is passed below as the user-info argument, and the fixed literal is
        // passed as the host. The server location is stored only in the third user-info field.
        String authority = username + ":" + password + ":" + path;

        try {
            return new URI(
                    "exchangeEws", //NON-NLS
                    authority,
                    "11.11.11.11",
                    server.port,
                    "",
                    null,
                    null
            ).toString();
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Can't create ExchangeEws URI", use);
        }

    }

    /**
     * The first request for a name searches the server. A name with no match is still cached, with
     * a null FolderId, and the folder then works only if the name maps to a well-known folder.
     */
    @Override
    public Folder getFolder(final String folderName) {
        ExchangeEwsFolder folder = folderCache.get(folderName);
        if (folder == null) {
            FolderId exchangeFolder = findExchangeFolder(folderName);
            folder = new ExchangeEwsFolder(this, folderName, exchangeFolder);
            folderCache.put(folderName, folder);
        }
        return folder;
    }

    /**
     * Returns the id of the first folder anywhere under the message folder root whose display name
     * matches, ignoring case. It returns null when there is no service, no match or any failure
     * during the search.
     */
    private FolderId findExchangeFolder(final String folderName) {
        ExchangeService service = null;
        try {
            service = createService();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (service == null) {
            return null;
        }
        try {
            // Requesting Integer.MAX_VALUE entries in one view asks for every folder in a single
            // call, and the property set limits each result to its id, display name and class.
            FolderView folderView = new FolderView(Integer.MAX_VALUE);
            PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly);
            propertySet.add(FolderSchema.DisplayName);
            propertySet.add(FolderSchema.FolderClass);
            folderView.setPropertySet(propertySet);

            folderView.setTraversal(FolderTraversal.Deep);
            FindFoldersResults results = service.findFolders(WellKnownFolderName.MsgFolderRoot, folderView);

            for (microsoft.exchange.webservices.data.core.service.folder.Folder folder : results) {
                if (folder.getDisplayName().equalsIgnoreCase(folderName)) {
                    FolderId exchangeFolder = folder.getId();
                    return exchangeFolder;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        LinkedList<Folder> folderList = new LinkedList<Folder>();
        ExchangeService service = null;
        try {
            service = createService();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (service == null) {
            return folderList;
        }

        try {

            FolderView folderView = new FolderView(Integer.MAX_VALUE);
            PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly);
            propertySet.add(FolderSchema.DisplayName);
            propertySet.add(FolderSchema.FolderClass);
            folderView.setPropertySet(propertySet);

            folderView.setTraversal(FolderTraversal.Deep);
            FindFoldersResults results = service.findFolders(WellKnownFolderName.MsgFolderRoot, folderView);
            // Clearing before the loop means each listed folder is built fresh with its current
            // server id. It also drops folders that getFolder cached earlier under names that may
            // no longer exist.
            folderCache.clear();
            for (microsoft.exchange.webservices.data.core.service.folder.Folder folder : results) {
                if (!(folder instanceof CalendarFolder
                        || folder instanceof TasksFolder
                        || folder instanceof ContactsFolder)) {
                    String folderName = folder.getDisplayName();
                    // Skip system folders that are not listed to the user
                    if (!("Conversation Action Settings".equalsIgnoreCase(folderName) ||
                            "Journal".equalsIgnoreCase(folderName) ||
                            "Outbox".equalsIgnoreCase(folderName) ||
                            "Drafts".equalsIgnoreCase(folderName) ||
                            "Inbox".equalsIgnoreCase(folderName) ||
                            "Deleted Items".equalsIgnoreCase(folderName) ||
                            "Sent Items".equalsIgnoreCase(folderName) ||
                            "Junk E-Mail".equalsIgnoreCase(folderName) ||
                            "Notes".equalsIgnoreCase(folderName) ||
                            "RSS 源".equalsIgnoreCase(folderName) ||
                            "冲突".equalsIgnoreCase(folderName) ||
                            "同步问题".equalsIgnoreCase(folderName) ||
                            "快速步骤设置".equalsIgnoreCase(folderName) ||
                            "新闻源".equalsIgnoreCase(folderName) ||
                            "服务器故障".equalsIgnoreCase(folderName) ||
                            "本地故障".equalsIgnoreCase(folderName) ||
                            "收件箱".equalsIgnoreCase(folderName) ||
                            "发件箱".equalsIgnoreCase(folderName) ||
                            "草稿".equalsIgnoreCase(folderName) ||
                            "已删除邮件".equalsIgnoreCase(folderName) ||
                            "已发送邮件".equalsIgnoreCase(folderName) ||
                            "垃圾邮件".equalsIgnoreCase(folderName))) {
                        // Two server folders with the same display name produce a single entry,
                        // because getOrCreateFolder returns null once the name is cached. The
                        // first one met in the traversal wins.
                        addFolder(folderList, folderName, folder.getId());
                    }
                }
            }
        } catch (Exception e) {
            throw new AuthenticationException("auth fail");
        }
        return folderList;
    }

    private void addFolder(LinkedList<Folder> folderList, String folderName, FolderId exchangeFolder) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        ExchangeEwsFolder folder = getOrCreateFolder(folderName, exchangeFolder);
        if (folder != null) {
            folderList.add(folder);
        }
    }

    /**
     * Returns a folder only when it creates a new one. For a name that is already cached it
     * returns null, which addFolder reads as "already listed".
     */
    private ExchangeEwsFolder getOrCreateFolder(final String folderName, FolderId exchangeFolder) {
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        ExchangeEwsFolder folder = null;
        if (!folderCache.containsKey(folderName)) {
            folder = new ExchangeEwsFolder(this, folderName, exchangeFolder);
            folderCache.put(folderName, folder);
        }
        return folder;
    }

    @Override
    public void sendMessages(Message[] messages) throws MessagingException {
        ExchangeEwsFolder localFolder = null;
        try {
            // The drafts folder is opened here and closed in the finally block. Its close resets
            // that folder's cached counts even when sending fails or the network check throws.
            localFolder = (ExchangeEwsFolder) getFolder(mAccount.getDraftsFolderName());

            if (!NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
                throw new MessagingException("network is not available");
            }

            ExchangeService service = null;
            try {
                service = createService();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            localFolder.open(0);

            try {
                for (Message message : messages) {
                    EmailMessage instanceMessage = new EmailMessage(service);
                    instanceMessage.setSubject(message.getSubject());

                    Body messageBody = message.getBody();
                    if (messageBody != null) {
                        // A multipart body is searched recursively for its text parts. A single
                        // text body is sent as is. Both are marked HTML.
                        if (messageBody instanceof Multipart) {
                            addBodyParts(messageBody, instanceMessage);
                        } else if (messageBody instanceof TextBody) {
                            MessageBody body = new MessageBody();
                            body.setText(((TextBody) messageBody).getText());
                            body.setBodyType(BodyType.HTML);
                            instanceMessage.setBody(body);
                        }
                    }

                    if (message.hasAttachments()) {
                        for (Part viewablePart : MessageHelper.collectAttachments(message)) {
                            // Only attachments held in the local store are uploaded. Each one is
                            // identified by a content URI whose first two path segments are the
                            // account uuid and the attachment id.
                            if (viewablePart instanceof LocalStore.LocalAttachmentBodyPart) {
                                LocalStore.LocalAttachmentBody partBody = (LocalStore.LocalAttachmentBody)
                                        ((LocalStore.LocalAttachmentBodyPart) viewablePart).getBody();
                                Uri uri = partBody.getContentUri();
                                if (uri == null) {
                                    continue;
                                }
                                List<String> segments = uri.getPathSegments();
                                String accountUuid = segments.get(0);
                                String attachmentId = segments.get(1);
                                LocalStore.AttachmentInfo attachment = LocalStore.getInstance(mAccount, BaseApplication.appContext).getAttachmentInfo(attachmentId);

                                // getAttachmentFile throws FileNotFoundException when the file is
                                // absent. That exception reaches the outer handler and aborts the
                                // whole send rather than skipping only that attachment.
                                File file = getAttachmentFile(accountUuid, attachmentId);
                                if (file.exists()) {
                                    instanceMessage.getAttachments().addFileAttachment(MessageHelper.decode(attachment.name), file.getAbsolutePath());
                                }
                            }
                        }
                    }

                    com.melletix.k9.exchange.Address[] recipients = message.getRecipients(Message.RecipientType.TO);
                    if (recipients != null) {
                        for (com.melletix.k9.exchange.Address toAddress : recipients)
                            instanceMessage.getToRecipients().add(new EmailAddress(toAddress.getAddress()));
                    }
                    //cc
                    recipients = message.getRecipients(Message.RecipientType.CC);
                    if (recipients != null) {
                        for (com.melletix.k9.exchange.Address ccAddress : recipients)
                            instanceMessage.getCcRecipients().add(new EmailAddress(ccAddress.getAddress()));
                    }
                    //bcc
                    recipients = message.getRecipients(Message.RecipientType.BCC);
                    if (recipients != null) {
                        for (com.melletix.k9.exchange.Address bccAddress : recipients) {
                            instanceMessage.getBccRecipients().add(new EmailAddress(bccAddress.getAddress()));
                        }
                    }
                    // Sends the message, and EWS saves a copy in the sender's Sent Items folder,
                    // so nothing is appended to the sent folder here.
                    instanceMessage.sendAndSaveCopy();
                }
            } catch (ServiceLocalException e) {
                throw new MessagingException("send fail", e);
            } catch (Exception e) {
                throw new MessagingException("send fail", e);
            }
        } finally {
            if (localFolder != null) {
                localFolder.close();
            }
        }
    }

    /**
     * Resolves the account from its uuid, then finds the file named by the attachment id inside
     * that account's attachment directory for its storage provider.
     */
    private File getAttachmentFile(String accountUuid, String attachmentId) throws FileNotFoundException {
        Account account = Preferences.getPreferences(BaseApplication.appContext).getAccount(accountUuid);
        File attachmentDirectory = StorageManager.getInstance(BaseApplication.appContext).getAttachmentDirectory(accountUuid, account.getLocalStorageProviderId());
        File file = new File(attachmentDirectory, attachmentId);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Walks the parts depth first, recursing into nested multiparts. Each text part found replaces
     * the message body set before it, so the last text part in that order wins. For
     * multipart/alternative with plain text then HTML, the HTML part is what gets sent.
     */
    private void addBodyParts(Body messageBody, EmailMessage instanceMessage) throws Exception {
        Multipart multiBody = (Multipart) messageBody;
        if (multiBody != null) {
            int count = multiBody.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    BodyPart part = multiBody.getBodyPart(i);
                    if (part != null && part instanceof MimeBodyPart) {
                        Body body = ((MimeBodyPart) part).getBody();
                        if (body != null && body instanceof Multipart) {
                            addBodyParts(body, instanceMessage);
                        }

                        MessageBody oBody = new MessageBody();
                        if (body != null) {
                            if (body instanceof TextBody) {
                                oBody.setText(((TextBody) body).getText());
                                oBody.setBodyType(BodyType.HTML);
                                instanceMessage.setBody(oBody);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolved through getFolder once, so later calls skip the name lookup even if the account's
     * sent-folder name changes.
     */
    public Folder getSentFolder() throws MessagingException {
        if (sentFolder == null) {
            sentFolder = getFolder(mAccount.getSentFolderName());
        }
        return sentFolder;
    }

    @Override
    public void checkSettings() throws MessagingException {
            try {
                ExchangeService service = createService();
                service.findFolders(WellKnownFolderName.Root, new FolderView(Integer.MAX_VALUE));
            } catch (URISyntaxException e) {
                throw new MessagingException("bad url", e);
            } catch (Exception e) {
                throw new AuthenticationException("auth fail");
            }
    }

    /**
     * Synchronized so concurrent callers do not build services at the same moment. Each call still
     * returns a new service, so no service is shared between operations.
     */
    public synchronized ExchangeService createService() throws URISyntaxException {
        if (serverSettings == null) {
            return null;
        }
        ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);

        String username = serverSettings.username;
        // The username comes from the parsed store URI, but the password comes from the app's
        // account data, not from serverSettings.password.
        service.setCredentials(new WebCredentials(username, AccountDataFactory.getPassword(BaseApplication.appContext)));

        service.setUrl(new URI(serverSettings.host));

        // Each request made by this service carries the extra source and account headers set
        // below.
        transformHeaders(service);

        return service;
    }

    /**
     * Adds a "source" header with the encoded app source and an "account" header. The account
     * header uses the stored account preference only when it is non-empty and equal to the
     * username ignoring case, and otherwise uses the username. For a stored "Alice" and a username
     * "alice", "Alice" is sent.
     */
    private void transformHeaders(ExchangeService oService) {
        oService.getHttpHeaders().put("source", EncodeUtil.encode(AppState.appSource));
        String accountFromSP = AccountPreferences.getInstance().getAccount(BaseApplication.appContext);
        String mail = AccountDataFactory.getUsername(BaseApplication.appContext);
        String account = TextUtils.isEmpty(accountFromSP) || !mail.equalsIgnoreCase(accountFromSP) ? AccountDataFactory.getUsername(BaseApplication.appContext) : accountFromSP;
        oService.getHttpHeaders().put("account", account);
    }

    /**
     * Returns null when no service can be built, or when a failure happens before the list is
     * created. If the property load fails, the list of appointments is returned without those
     * properties.
     */
    public List<Item> getCalendarItems() throws MessagingException {
        ExchangeService service = null;
        List<Item> items = null;
        try {
            service = createService();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (service == null) {
            return null;
        }
        try {
            CalendarFolder oCalendar = CalendarFolder.bind(service, WellKnownFolderName.Calendar, new PropertySet());
            Calendar startDate = Calendar.getInstance();
            // The window starts the sync window's number of days in the past and ends two years
            // (730 days) after that start. With a 7-day window it runs from 7 days ago to 723 days
            // ahead.
            startDate.add(Calendar.DATE, 0 - getSyncWindowDays());
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.DATE, 0 - getSyncWindowDays() + 365 * 2);
            CalendarView calView = new CalendarView(
                    startDate.getTime(),
                    endDate.getTime(),
                    Integer.MAX_VALUE);
            FindItemsResults<Appointment> calendarItems = oCalendar.findAppointments(calView);
            items = new ArrayList<Item>();
            for (Appointment calendarItem : calendarItems) {
                items.add(calendarItem);
            }
            // Loads the first-class properties for all found appointments in one batch request,
            // instead of binding each one.
            service.loadPropertiesForItems(items, PropertySet.FirstClassProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Converts the account's sync-window setting into days: 0 gives 3, 1 gives 7, 2 gives 14 and 4
     * gives 90. Any other value, 3 included, gives 30.
     */
    private int getSyncWindowDays() {
        int days;
        switch (mAccount.getSyncWindow()) {
            case 0:
                days = 3;
                break;

            case 1:
                days = 7;
                break;

            case 2:
                days = 14;
                break;

            case 4:
                days = 90;
                break;

            default:
                days = 30;
                break;
        }
        return days;
    }

    /**
     * A message that starts as only a uid and a folder. fetch fills its headers from the folder
     * cache, and fetchPart replaces its content with the parsed MIME from the server.
     */
    public static class ExchangeEwsMessage extends MimeMessage {
        ExchangeEwsMessage(String messageId, Folder folder) {
            this.uid = messageId;
            this.folder = folder;
        }

        public void setSize(int size) {
            mSize = size;
        }

        @Override
        public void parse(InputStream in) throws IOException, MessagingException {
            super.parse(in);
        }

        @Override
        public void delete(String trashFolderName) throws MessagingException {
            // Delegates to the owning folder, so the choice between a hard delete and a move
            // follows ExchangeEwsFolder.delete.
            folder.delete(new Message[]{this}, trashFolderName);
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // Sets the flag locally first, then asks the folder to apply it on the server. Only
            // SEEN and DELETED have any server effect there.
            super.setFlag(flag, set);
            folder.setFlags(new Message[]{this}, new Flag[]{flag}, set);
        }

        private String mUrl = "";

    }

    /**
     * A folder whose server identity is either a well-known folder, matched through the account's
     * configured special names, or the FolderId found by a display-name search.
     */
    class ExchangeEwsFolder extends Folder {
        private ExchangeEwsStore exchangeStore;
        private String mName;
        private FolderId remoteFolder;
        /**
         * Both maps are rebuilt together in fetchMessageCount. messageIdByIndex gives the server
         * result order from 0 upward, and messageById holds the matching items for fetch to read.
         */
        private final Map<String, EmailMessage> messageById = new HashMap<String, EmailMessage>();
        private final Map<Integer, String> messageIdByIndex = new HashMap<Integer, String>();
        private boolean isOpen = false;
        private int messageCount = 0;
        private int unreadCount = 0;
        /**
         * When true, getMessages(start, end) returns nothing, without reaching the server or the
         * caches.
         */
        private boolean isStopped = false;

        protected ExchangeEwsFolder(ExchangeEwsStore exchangeStore, String name, FolderId remoteFolder) {
            super(exchangeStore.getAccount());
            this.exchangeStore = exchangeStore;

            this.mName = name;
            this.remoteFolder = remoteFolder;

        }

        protected ExchangeEwsStore getStore() {
            return exchangeStore;
        }

        @Override
        public boolean exists() throws MessagingException {
            // No server check is made. Every folder object is reported as existing and creatable.
            return true;
        }

        @Override
        public boolean create(Folder.OpenMode mode) throws MessagingException {
            return true;
        }

        @Override
        public void open(int mode) throws MessagingException {
            // Only records that the folder is open. No server state is loaded here.
            isOpen = true;
        }

        @Override
        public void close() {
            // Resetting messageCount to 0 matters to getMessages(start, end), whose range math
            // uses it, so a count must be fetched again after close.
            messageCount = 0;
            unreadCount = 0;
            isOpen = false;
        }

        @Override

        public int getMode() {
            return 0;
        }

        @Override
        public Map<String, String> moveMessages(Message[] messages, Folder destFolder) throws MessagingException {
            // The return value is always null, so callers get no old-to-new uid mapping for moved
            // messages.
            deleteOrMoveMessages(messages, destFolder.getName(), true);
            return null;
        }

        @Override
        public int getMessageCount() throws MessagingException {
            open(0);
            // Each call goes to the server and reloads the caches, with a page size chosen by how
            // many entries are already cached.
            messageCount = fetchMessageCount(true);

            return messageCount;
        }

        /**
         * Lists up to one page of items, rebuilds both caches from the results and returns the
         * server's total item count, which can exceed the number of items cached. On failure it
         * returns the previous messageCount.
         */
        synchronized private int fetchMessageCount(boolean allMessages) {
            Log.e("K9", "start get message count");
            ExchangeService service = null;
            try {
                service = createService();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (service == null) {
                return 0;
            }
            try {
                FindItemsResults<Item> findResults = null;

                // Well-known folders are searched by their standard name, and other folders by the
                // id found at creation. For the latter, a null id makes the call fail and return
                // the old count.
                if (getWellKnownFolderName() == null) {
                    findResults = service.findItems(remoteFolder, new ItemView(getMessagePageSize()));
                } else {
                    findResults = service.findItems(getWellKnownFolderName(), new ItemView(getMessagePageSize()));
                }

                int index = 0;
                messageById.clear();
                messageIdByIndex.clear();

                for (Item item : findResults) {
                    String uid = item.getId().getUniqueId();
                    // The cast assumes that every item in the folder is an EmailMessage. A
                    // different item type throws, ends the loop and leaves the caches partly
                    // filled.
                    messageById.put(uid, (EmailMessage) item);
                    messageIdByIndex.put(index, uid);
                    index++;
                }
                messageCount = findResults.getTotalCount();
                return messageCount;

            } catch (ServiceRequestException e) {
                String message = e.getLocalizedMessage();
                // An HTTP 401 in the error message is broadcast locally as an
                // incoming-authentication error for this account, so the UI can prompt again for
                // credentials.
                if (!TextUtils.isEmpty(message) && message.contains("401")) {
                    Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
                    intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
                    LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(intent);
                }
                Log.e("K9", "exception on get message count " + e.getMessage());
            } catch (Exception e) {
            } finally {
                return messageCount;
            }
        }

        /**
         * The page size grows with the number of entries already loaded, so each refresh asks for
         * the next tier. For example, 150 loaded asks for 200, and 1200 loaded asks for 1300. 1500
         * or more asks for everything.
         */
        private int getMessagePageSize() {
            int size = messageIdByIndex.size();
            if (size < 100) {
                return 100;
            } else if (size < 200) {
                return 200;
            } else if (size < 300) {
                return 300;
            } else if (size < 400) {
                return 400;
            } else if (size < 500) {
                return 500;
            } else if (size < 800) {
                return 800;
            } else if (size < 1000) {
                return 1000;
            } else if (size < 1300) {
                return 1300;
            } else if (size < 1500) {
                return 1500;
            } else if (size >= 1500) {
                return Integer.MAX_VALUE;
            } else {
                return 100;
            }
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            // Binds the server folder on each call to read its current unread count. A failure
            // leaves the value from the previous call, or 0 after close.
            open(0);
            Log.e("k9", "get unread message count");
            try {
                unreadCount = microsoft.exchange.webservices.data.core.service.folder.Folder.bind(createService(), getRemoteFolderId()).getUnreadCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return unreadCount;
        }

        @Override

        public int getFlaggedMessageCount() throws MessagingException {
            // -1 tells callers that a flagged count is not provided.
            return -1;
        }

        @Override
        public Map<String, String> appendMessages(Message[] messages) throws MessagingException {
            // Nothing is uploaded, and null is returned in place of a uid map.
            return null;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override

        public int getMessageIndex(String uid) throws MessagingException {
            return 0;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            // Makes only a shell with the uid and no server call. Its contents come later through
            // fetch or fetchPart.
            return new ExchangeEwsMessage(uid, this);
        }

        public WellKnownFolderName getWellKnownFolderName() {
            // Checks the account's special folder names in a fixed order, ignoring case, and the
            // first match wins. A name that matches none returns null, and the folder then uses
            // its searched FolderId.
            if (mName.equalsIgnoreCase(mAccount.getInboxFolderName())) {
                return WellKnownFolderName.Inbox;
            } else if (mName.equalsIgnoreCase(mAccount.getDraftsFolderName())) {
                return WellKnownFolderName.Drafts;
            } else if (mName.equalsIgnoreCase(mAccount.getOutboxFolderName())) {
                return WellKnownFolderName.Outbox;
            } else if (mName.equalsIgnoreCase(mAccount.getSentFolderName())) {
                return WellKnownFolderName.SentItems;
            } else if (mName.equalsIgnoreCase(mAccount.getTrashFolderName())) {
                return WellKnownFolderName.DeletedItems;
            } else if (mName.equalsIgnoreCase(mAccount.getSpamFolderName())) {
                return WellKnownFolderName.JunkEmail;
            }
            return null;
        }

        @Override
        public Message[] getMessages(int start, int end, Date earliestDate, MessageRetrievalListener listener) throws MessagingException {
            Log.e("TAG", "get messages start = " + start + " and end = " + end);
            ArrayList<Message> messages = new ArrayList<Message>();
            try {
                ExchangeService service = createService();
                if (service == null) {
                    return messages.toArray(EMPTY_MESSAGES);
                }

                if (isStopped) {
                    return messages.toArray(EMPTY_MESSAGES);
                }

                // Worked example: messageCount 250, start 1, end 100 gives from = 150 and to =
                // 249, so indexes 150 to 249 are read, 100 in all.
                int from = messageCount - end;
                int to = end - start + from;
                // This MessagingException is caught by the handler at the end of the method, so an
                // invalid range returns an empty array instead of propagating.
                if (from < 0 || to < 0 || to < from) {
                    throw new MessagingException(String.format(Locale.US, "Invalid message set %d %d",
                            from, to));
                }

                for (int i = from; i <= to; i++) {
                    String messageId = messageIdByIndex.get(i);
                    EmailMessage message = messageById.get(messageId);
                    if (listener != null) {
                        // Listener progress uses the index into the cached list and the server
                        // total, not a position within the requested range.
                        listener.messageStarted(message.getId().getUniqueId(), i, messageCount);
                    }
                    ExchangeEwsMessage currentMessage = new ExchangeEwsMessage(message.getId().getUniqueId(), this);
                    messages.add(currentMessage);
                    if (listener != null) {
                        listener.messageFinished(currentMessage, i, messageCount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return messages.toArray(EMPTY_MESSAGES);
        }

        @Override
        public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
            // Passing null uids makes the uid-based overload return an empty array, so this
            // overload never lists the folder.
            return getMessages(null, listener);
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener) throws MessagingException {
            ArrayList<Message> messages = new ArrayList<Message>();
            if (uids == null || uids.length == 0) {
                return messages.toArray(EMPTY_MESSAGES);
            }

            int count = uids.length;
            for (int i = 0; i < count; i++) {
                if (listener != null) {
                    listener.messageStarted(uids[i], i, count);
                }
                ExchangeEwsMessage message = new ExchangeEwsMessage(uids[i], this);
                messages.add(message);

                if (listener != null) {
                    listener.messageFinished(message, i, count);
                }
            }
            return messages.toArray(EMPTY_MESSAGES);
        }

        @Override

        public void fetchPart(Message message, Part part, MessageRetrievalListener listener) throws MessagingException {
            try {
                ExchangeService service = createService();
                if (service == null) {
                    return;
                }
                if (!(message instanceof ExchangeEwsMessage)) {
                    return;
                }
                ExchangeEwsMessage ewsMessage = (ExchangeEwsMessage) message;
                String uid = message.getUid();
                if (listener != null) {
                    listener.messageStarted(uid, 0, 1);
                }

                long fetchPartStartTime = System.currentTimeMillis();
                PropertySet propertySet = new PropertySet(EmailMessageSchema.MimeContent);
                // Binding with only the MimeContent property fetches the raw message without its
                // other properties.
                MimeContent mimeContent = EmailMessage.bind(service, new ItemId(message.getUid()), propertySet).getMimeContent();
                long fetchPartEndTime = System.currentTimeMillis();
                // The content is wrapped so that its line endings are normalized before the MIME
                // parser reads it.
                ewsMessage.parse(new EOLConvertingInputStream(new ByteArrayInputStream(mimeContent.getContent())));
                long parsePartEndTime = System.currentTimeMillis();
                // Posts the subject, size and the three timestamps to the crash reporter as a
                // caught, non-fatal exception, so the fetch and parse durations can be seen from
                // there.
                CrashReport.postCatchedException(new IllegalArgumentException("fetch part message subject = " + message.getSubject() + " message size = " + message.getSize() + " and fetchPartStartTime = " + fetchPartStartTime
                        + " fetchPartEndTime = " + fetchPartEndTime + " parsePartEndTime = " + parsePartEndTime));
                if (listener != null) {
                    listener.messageFinished(message, 0, 1);
                }
            } catch (Exception e) {
                // Any failure, including a missing item or a parse error, becomes a
                // MessagingException whose text is the full stack trace.
                throw new MessagingException(Log.getStackTraceString(e));
            }

        }

        public Message[] createMessageArray(Message[] messages) throws MessagingException {
            // Returns a new array of the same length in which every entry is null. The input
            // messages are not copied.
            Message[] retMessages = new Message[messages.length];
            return retMessages;
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean set) throws MessagingException {
            String[] uids = new String[messages.length];
            for (int i = 0, count = messages.length; i < count; i++) {
                uids[i] = messages[i].getUid();
            }

            for (Flag flag : flags) {
                if (flag == Flag.SEEN) {
                    setSeenFlags(uids, set);
                } else if (flag == Flag.DELETED) {
                    deleteMessages(uids);
                }
            }
        }

        /**
         * Binds each message and writes its read state back. AlwaysOverwrite makes the server
         * accept the change even if the item changed in the meantime. The first failure stops the
         * loop and is only printed.
         */
        private void setSeenFlags(String[] uids, boolean set) throws MessagingException {
            try {
                ExchangeService service = createService();
                if (service == null) {
                    return;
                }
                for (String uid : uids) {
                    EmailMessage message = EmailMessage.bind(service, new ItemId(uid));
                    if (message != null) {
                        message.setIsRead(set);
                        message.update(ConflictResolutionMode.AlwaysOverwrite);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * HardDelete removes the items permanently, without passing through Deleted Items. The
         * cancellation and task-occurrence arguments only affect meeting and task items.
         */
        private void deleteMessages(String[] uids) throws MessagingException {
            try {
                ExchangeService service = createService();
                if (service == null) {
                    return;
                }
                for (String uid : uids) {
                    service.deleteItem(new ItemId(uid), DeleteMode.HardDelete, SendCancellationsMode.SendToNone, AffectedTaskOccurrence.AllOccurrences);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same loop as deleteMessages, but each item is moved to the server's Deleted Items
         * folder, where it can be restored.
         */
        private void moveMessagesToDeleted(String[] uids) {
            try {
                ExchangeService service = createService();
                if (service == null) {
                    return;
                }
                for (String uid : uids) {
                    service.deleteItem(new ItemId(uid), DeleteMode.MoveToDeletedItems, SendCancellationsMode.SendToNone, AffectedTaskOccurrence.AllOccurrences);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The destination id is resolved once. The first failed move stops the loop, so later uids
         * stay where they are.
         */
        private void moveMessagesTo(String[] uids, ExchangeEwsFolder destFolder) {
            try {
                ExchangeService service = createService();
                FolderId destId = destFolder.getRemoteFolderId();
                for (String uid : uids) {
                    service.moveItem(new ItemId(uid), destId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private FolderId getRemoteFolderId() throws Exception {
            // A well-known name is preferred over the searched id, so the Inbox resolves even when
            // it was never found by display name.
            return getWellKnownFolderName() == null ? remoteFolder : new FolderId(getWellKnownFolderName());
        }

        @Override
        public void setFlags(Flag[] flags, boolean value) throws MessagingException {
            Log.e("k9", "Unimplemented method setFlags(Flag[], boolean) breaks markAllMessagesAsRead and EmptyTrash");
        }

        @Override
        public void delete(boolean recurse) throws MessagingException {
            // Throws an Error, not a MessagingException, so a checked-exception handler does not
            // catch it.
            throw new Error("ExchangeEws.delete() not implemeneted");
        }

        @Override
        public String getUidFromMessageId(Message message)
                throws MessagingException {
            // Returning null gives callers no uid for a message, so they cannot tell it is already
            // in this folder.
            Log.e("k9", "Unimplemented method getUidFromMessageId in " +
                    "WebDavStore.WebDavFolder could lead to duplicate messages " +
                    " being uploaded to the Sent folder");
            return null;
        }

        @Override
        public void fetch(Message[] messages, com.melletix.k9.exchange.FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {

            if (messages == null || messages.length == 0) {
                return;
            }
            Log.e("TAG", "start fetch message ======" + messages.length);
            int count = messages.length;
            for (int i = 0; i < messages.length; i++) {
                try {
                    // Thrown inside the per-message try, so a foreign message type is logged and
                    // the loop moves on to the next message.
                    if (!(messages[i] instanceof ExchangeEwsMessage)) {
                        throw new MessagingException("ExchangeEwsStore fetch called with non-ExchangeEwsMessage");
                    }
                    ExchangeEwsMessage holder = (ExchangeEwsMessage) messages[i];
                    String uid = holder.getUid();
                    if (listener != null) {
                        listener.messageStarted(uid, i, count);
                    }
                    EmailMessage exOrgMessage = messageById.get(uid);
                    if (exOrgMessage != null) {
                        Log.e("k9", "fetch ews message " + uid + " time = " + System.currentTimeMillis());
                        // setFlagInternal changes only the local flag. A SEEN state read from the
                        // server is therefore not sent back to the server.
                        holder.setFlagInternal(Flag.SEEN, exOrgMessage.getIsRead());
                        Log.e("k9", "is read = " + exOrgMessage.getIsRead());
                        // This goes through ExchangeEwsMessage.setFlag and so through
                        // folder.setFlags, which ignores DRAFT, so no server call results.
                        holder.setFlag(Flag.DRAFT, exOrgMessage.getIsDraft());
                        holder.setSize(exOrgMessage.getSize());
                        // Resets the uid from the server item. For a cached entry this is the same
                        // id that was used to look it up.
                        holder.setUid(exOrgMessage.getId().getUniqueId());
                        holder.setSentDate(exOrgMessage.getDateTimeSent());

                        if (exOrgMessage.getFrom() != null) {
                            holder.setFrom(new com.melletix.k9.exchange.Address(exOrgMessage.getFrom().getAddress()));
                        }

                        EmailAddressCollection receivedToList = exOrgMessage.getToRecipients();
                        int size = receivedToList.getCount();
                        com.melletix.k9.exchange.Address[] toAddrs = new com.melletix.k9.exchange.Address[size];
                        Iterator<EmailAddress> iter = receivedToList.iterator();
                        int index = 0;
                        while (iter.hasNext()) {
                            EmailAddress entry = iter.next();
                            toAddrs[index] = new com.melletix.k9.exchange.Address(entry.getAddress());
                            index++;
                        }
                        holder.setRecipients(Message.RecipientType.TO, toAddrs);
                        //cc
                        EmailAddressCollection receivedCCList = exOrgMessage.getCcRecipients();
                        if (receivedCCList != null) {
                            size = receivedCCList.getCount();
                            com.melletix.k9.exchange.Address[] ccAddrs = new com.melletix.k9.exchange.Address[size];
                            // Iterating getItems() and iterating the collection itself both walk
                            // the same recipient list, so Cc and Bcc are converted the same way.
                            iter = receivedCCList.getItems().iterator();
                            index = 0;
                            while (iter.hasNext()) {
                                EmailAddress entry = iter.next();
                                ccAddrs[index] = new com.melletix.k9.exchange.Address(entry.getAddress());
                                index++;
                            }
                            holder.setRecipients(Message.RecipientType.CC, ccAddrs);
                        }
                        //bcc
                        EmailAddressCollection receivedBCCList = exOrgMessage.getBccRecipients();
                        if (receivedBCCList != null) {
                            size = receivedBCCList.getCount();
                            com.melletix.k9.exchange.Address[] bccAddrs = new com.melletix.k9.exchange.Address[size];
                            iter = receivedBCCList.iterator();
                            index = 0;
                            while (iter.hasNext()) {
                                EmailAddress entry = iter.next();
                                bccAddrs[index] = new com.melletix.k9.exchange.Address(entry.getAddress());
                                index++;
                            }
                            holder.setRecipients(Message.RecipientType.BCC, bccAddrs);
                        }

                        // reply-to
                        EmailAddressCollection replyToList = exOrgMessage.getReplyTo();
                        // An empty Reply-To list is skipped, so the holder keeps whatever reply-to
                        // it had before.
                        if (replyToList != null && replyToList.getCount() > 0) {
                            com.melletix.k9.exchange.Address[] replyToAddrs = new com.melletix.k9.exchange.Address[replyToList.getCount()];
                            for (int r = 0; r < replyToAddrs.length; r++) {
                                replyToAddrs[r] = new com.melletix.k9.exchange.Address(replyToList.getPropertyAtIndex(r).getAddress());
                            }
                            holder.setReplyTo(replyToAddrs);
                        }

                        //header
                        InternetMessageHeaderCollection headers = exOrgMessage.getInternetMessageHeaders();
                        // Each server header is written onto the holder by name through setHeader,
                        // after the fields set above.
                        if (headers != null) {
                            Iterator<InternetMessageHeader> it = headers.iterator();
                            while (it.hasNext()) {
                                InternetMessageHeader header = it.next();
                                holder.setHeader(header.getName(), header.getValue());
                            }
                        }

                        String subject = exOrgMessage.getSubject();
                        // A null subject is replaced by a fixed placeholder, so the decode call
                        // and later display code always get text.
                        if (exOrgMessage.getSubject() == null) {
                            subject = "无主题";
                        }

                        // Decodes RFC 2047 encoded words, such as =?UTF-8?B?...?=, into plain
                        // text. A null charset argument leaves the charset choice to the decoder.
                        holder.setSubject(DecoderUtil.decodeEncodedWords(subject, null));

                        // Registers the filled message in MessageStore by uid.
                        MessageStore.getInstance().add(holder);

                        if (listener != null) {
                            listener.messageFinished(holder, i, count);
                        }
                        Log.e("k9", "fetch ews message subject = " + exOrgMessage.getSubject() + " message size = " + exOrgMessage.getSize());
                    }
                } catch (ServiceLocalException e) {
                    // Logs both to standard error and to the Android log. The loop then goes on to
                    // the next message.
                    e.printStackTrace();
                    Log.e("k9", Log.getStackTraceString(e));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("k9", Log.getStackTraceString(e));
                }
            }
        }

        /**
         * A move to the trash folder sends messages to Deleted Items, a move to any other folder
         * moves them there, and the other branch hard-deletes them.
         */
        private void deleteOrMoveMessages(Message[] messages, String destFolder, boolean isMove) throws MessagingException {
            String[] uids = new String[messages.length];
            for (int i = 0, count = messages.length; i < count; i++) {
                uids[i] = messages[i].getUid();
            }
            if (isMove && !destFolder.equalsIgnoreCase(mAccount.getTrashFolderName())) {
                // The destination is resolved through the store's folder cache, which searches the
                // server by display name the first time that name is seen.
                moveMessagesTo(uids, (ExchangeEwsFolder) getStore().getFolder(destFolder));
            } else if (isMove) {
                moveMessagesToDeleted(uids);
            } else {
                deleteMessages(uids);
            }
        }

        @Override
        public void delete(Message[] msgs, String folder) throws MessagingException {
            // An empty array returns before any folder lookup or server call.
            if (msgs.length == 0) {
                return;
            }

            if (folder == null || getName().equalsIgnoreCase(folder)) {
                setFlags(msgs, new Flag[]{Flag.DELETED}, true);
            } else {
                // Resolving the target through getFolder may create and cache a folder object for
                // a name not seen before.
                ExchangeEwsFolder destFolder = (ExchangeEwsFolder) getStore().getFolder(folder);
                moveMessages(msgs, destFolder);
            }
        }
    }
}
