/*
 * Stand-in for the Exchange server (Exchange Web Services), which can't be had here: a small JDK
 * HTTP server on 127.0.0.1 that answers the EWS SOAP operations the mail store sends (FindFolder,
 * GetFolder, FindItem with an item or calendar view, GetItem with or without the MIME content,
 * CreateItem, CreateAttachment, SendItem, UpdateItem, DeleteItem, MoveItem) over in-memory
 * mailboxes seeded from mailbox.json beside this file. Every request must carry the Basic
 * credentials of a seeded user (the server asks for them with a 401 challenge) and works on that
 * user's mailbox; a sent message is delivered to the inbox of each recipient that has a mailbox.
 */
package ews;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

public class ReplacementEwsServer {

    public static final String PATH = "/EWS/Exchange.asmx";

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** The folders every mailbox has: distinguished id, display name, parent, element, class. */
    private static final String[][] STANDARD_FOLDERS = {
            {"root", "Root", null, "Folder", "IPF"},
            {"msgfolderroot", "Top of Information Store", "root", "Folder", "IPF"},
            {"inbox", "Inbox", "msgfolderroot", "Folder", "IPF.Note"},
            {"drafts", "Drafts", "msgfolderroot", "Folder", "IPF.Note"},
            {"sentitems", "Sent Items", "msgfolderroot", "Folder", "IPF.Note"},
            {"deleteditems", "Deleted Items", "msgfolderroot", "Folder", "IPF.Note"},
            {"outbox", "Outbox", "msgfolderroot", "Folder", "IPF.Note"},
            {"junkemail", "Junk E-Mail", "msgfolderroot", "Folder", "IPF.Note"},
            {"calendar", "Calendar", "msgfolderroot", "CalendarFolder", "IPF.Appointment"},
            {"contacts", "Contacts", "msgfolderroot", "ContactsFolder", "IPF.Contact"},
            {"tasks", "Tasks", "msgfolderroot", "TasksFolder", "IPF.Task"},
            {"notes", "Notes", "msgfolderroot", "Folder", "IPF.StickyNote"},
            {"journal", "Journal", "msgfolderroot", "Folder", "IPF.Journal"},
            {null, "Conversation Action Settings", "msgfolderroot", "Folder", "IPF.Configuration"},
    };

    public static class Mailbox {
        public final String username;
        public final String password;
        public final String name;
        public final String address;
        public final Map<String, MailFolder> folders = new LinkedHashMap<>();
        public final Map<String, MailItem> items = new LinkedHashMap<>();

        Mailbox(String username, String password, String name, String address) {
            this.username = username;
            this.password = password;
            this.name = name;
            this.address = address;
        }

        public MailFolder folder(String distinguishedIdOrName) {
            for (MailFolder folder : folders.values()) {
                if (distinguishedIdOrName.equals(folder.distinguishedId) || distinguishedIdOrName.equals(folder.name)) {
                    return folder;
                }
            }
            return null;
        }

        public List<MailItem> itemsIn(String distinguishedIdOrName) {
            MailFolder folder = folder(distinguishedIdOrName);
            List<MailItem> list = new ArrayList<>();
            for (MailItem item : items.values()) {
                if (folder != null && item.folderId.equals(folder.id)) {
                    list.add(item);
                }
            }
            return list;
        }
    }

    public static class MailFolder {
        public String id;
        public String distinguishedId;
        public String name;
        public String parentId;
        public String element;
        public String folderClass;
    }

    public static class Attachment {
        public String id;
        public String name;
        public byte[] content;
    }

    public static class MailItem {
        public String id;
        public int changeKey = 1;
        public String folderId;
        public boolean appointment;
        public String subject;
        public String body = "";
        public String bodyType = "HTML";
        public String from;
        public List<String> to = new ArrayList<>();
        public List<String> cc = new ArrayList<>();
        public List<String> bcc = new ArrayList<>();
        public List<String> replyTo = new ArrayList<>();
        public Map<String, String> extraHeaders = new LinkedHashMap<>();
        public List<Attachment> attachments = new ArrayList<>();
        public Date sent;
        public boolean isRead;
        public boolean isDraft;
        public Date start;
        public Date end;
        public String location;
    }

    private final HttpServer mHttp;
    private final Map<String, Mailbox> mMailboxes = new LinkedHashMap<>();
    private int mNextId = 1;

    private ReplacementEwsServer(HttpServer http) {
        mHttp = http;
    }

    /**
     * Starts a server with fresh seed data on 127.0.0.1; port 0 takes a free port.
     */
    public static ReplacementEwsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReplacementEwsServer server = new ReplacementEwsServer(http);
        try (InputStream in = ReplacementEwsServer.class.getResourceAsStream("/ews/mailbox.json")) {
            server.seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        http.createContext(PATH, server::handle);
        http.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + PATH;
    }

    public void stop() {
        mHttp.stop(0);
    }

    public synchronized Mailbox mailbox(String username) {
        return mMailboxes.get(username);
    }

    // ---- seed ----

    private void seed(JsonObject data) {
        for (JsonElement userElement : data.getAsJsonArray("users")) {
            JsonObject user = userElement.getAsJsonObject();
            Mailbox mailbox = new Mailbox(user.get("username").getAsString(), user.get("password").getAsString(),
                    user.get("name").getAsString(), user.get("address").getAsString());
            mMailboxes.put(mailbox.username, mailbox);
            for (String[] standard : STANDARD_FOLDERS) {
                addFolder(mailbox, standard[0], standard[1], standard[2], standard[3], standard[4]);
            }
            for (JsonElement folder : user.getAsJsonArray("folders")) {
                JsonObject f = folder.getAsJsonObject();
                addFolder(mailbox, null, f.get("name").getAsString(), f.get("parent").getAsString(), "Folder", "IPF.Note");
            }
            for (JsonElement message : user.getAsJsonArray("messages")) {
                JsonObject m = message.getAsJsonObject();
                MailItem item = newItem(mailbox, m.get("folder").getAsString());
                item.subject = m.get("subject").getAsString();
                item.body = m.get("body").getAsString();
                item.from = m.get("from").getAsString();
                item.to = strings(m, "to");
                item.cc = strings(m, "cc");
                item.replyTo = strings(m, "replyTo");
                item.sent = Date.from(Instant.parse(m.get("sent").getAsString()));
                item.isRead = m.get("isRead").getAsBoolean();
                if (m.has("headers")) {
                    for (Map.Entry<String, JsonElement> header : m.getAsJsonObject("headers").entrySet()) {
                        item.extraHeaders.put(header.getKey(), header.getValue().getAsString());
                    }
                }
                if (m.has("attachments")) {
                    for (JsonElement a : m.getAsJsonArray("attachments")) {
                        Attachment attachment = new Attachment();
                        attachment.id = "A" + (mNextId++);
                        attachment.name = a.getAsJsonObject().get("name").getAsString();
                        attachment.content = a.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.UTF_8);
                        item.attachments.add(attachment);
                    }
                }
            }
            Instant today = Instant.now().truncatedTo(ChronoUnit.DAYS);
            for (JsonElement appointment : user.getAsJsonArray("appointments")) {
                JsonObject a = appointment.getAsJsonObject();
                MailItem item = newItem(mailbox, "calendar");
                item.appointment = true;
                item.subject = a.get("subject").getAsString();
                item.location = a.get("location").getAsString();
                item.from = mailbox.name + " <" + mailbox.address + ">";
                item.start = Date.from(today.plus(a.get("inDays").getAsLong(), ChronoUnit.DAYS).plus(a.get("hour").getAsLong(), ChronoUnit.HOURS));
                item.end = new Date(item.start.getTime() + a.get("minutes").getAsLong() * 60000L);
                item.isRead = true;
            }
        }
    }

    private static List<String> strings(JsonObject object, String name) {
        List<String> list = new ArrayList<>();
        if (object.has(name)) {
            for (JsonElement element : object.getAsJsonArray(name)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private MailFolder addFolder(Mailbox mailbox, String distinguishedId, String name, String parent, String element, String folderClass) {
        MailFolder folder = new MailFolder();
        folder.id = "F" + (mNextId++);
        folder.distinguishedId = distinguishedId;
        folder.name = name;
        folder.parentId = parent == null ? null : mailbox.folder(parent).id;
        folder.element = element;
        folder.folderClass = folderClass;
        mailbox.folders.put(folder.id, folder);
        return folder;
    }

    private MailItem newItem(Mailbox mailbox, String folder) {
        MailItem item = new MailItem();
        item.id = "I" + (mNextId++);
        item.folderId = mailbox.folder(folder).id;
        mailbox.items.put(item.id, item);
        return item;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Mailbox mailbox = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (mailbox == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            byte[] request = exchange.getRequestBody().readAllBytes();
            String answer;
            synchronized (this) {
                answer = answer(mailbox, request);
            }
            send(exchange, 200, "text/xml; charset=utf-8", answer);
        } catch (Exception e) {
            // Every failure here comes back as HTTP 500 with the exception text as plain text, an
            // operation that is not in the switch included. Exchange reports such errors as a SOAP
            // fault inside an XML envelope.
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private Mailbox authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Mailbox mailbox = login.length == 2 ? mMailboxes.get(login[0]) : null;
        return mailbox != null && mailbox.password.equals(login[1]) ? mailbox : null;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Mailbox mailbox, byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = child(document.getDocumentElement(), "Body");
        Element operation = firstElement(body);
        String name = operation.getLocalName();
        StringBuilder messages = new StringBuilder();
        switch (name) {
            case "FindFolder":
                findFolder(mailbox, operation, messages);
                break;
            case "GetFolder":
                getFolder(mailbox, operation, messages);
                break;
            case "FindItem":
                findItem(mailbox, operation, messages);
                break;
            case "GetItem":
                getItem(mailbox, operation, messages);
                break;
            case "CreateItem":
                createItem(mailbox, operation, messages);
                break;
            case "CreateAttachment":
                createAttachment(mailbox, operation, messages);
                break;
            case "SendItem":
                sendItem(mailbox, operation, messages);
                break;
            case "UpdateItem":
                updateItem(mailbox, operation, messages);
                break;
            case "DeleteItem":
                deleteItem(mailbox, operation, messages);
                break;
            case "MoveItem":
                moveItem(mailbox, operation, messages);
                break;
            default:
                throw new IllegalArgumentException("unsupported operation " + name);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Header>"
                + "<h:ServerVersionInfo xmlns:h=\"" + T + "\" MajorVersion=\"14\" MinorVersion=\"3\" MajorBuildNumber=\"123\" MinorBuildNumber=\"4\" Version=\"Exchange2010_SP2\"/>"
                + "</s:Header><s:Body><m:" + name + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>"
                + messages + "</m:ResponseMessages></m:" + name + "Response></s:Body></s:Envelope>";
    }

    // ---- operations ----

    private void findFolder(Mailbox mailbox, Element request, StringBuilder out) {
        Shape shape = new Shape(child(request, "FolderShape"));
        boolean deep = "Deep".equals(request.getAttribute("Traversal"));
        for (Element parentId : elements(child(request, "ParentFolderIds"))) {
            MailFolder parent = resolveFolder(mailbox, parentId);
            if (parent == null) {
                error(out, "FindFolder", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
                continue;
            }
            List<MailFolder> found = new ArrayList<>();
            collectFolders(mailbox, parent, deep, found);
            out.append(success("FindFolder")).append("<m:RootFolder TotalItemsInView=\"").append(found.size())
                    .append("\" IncludesLastItemInRange=\"true\"><t:Folders>");
            for (MailFolder folder : found) {
                appendFolder(mailbox, folder, shape, out);
            }
            out.append("</t:Folders></m:RootFolder></m:FindFolderResponseMessage>");
        }
    }

    private void collectFolders(Mailbox mailbox, MailFolder parent, boolean deep, List<MailFolder> found) {
        for (MailFolder folder : mailbox.folders.values()) {
            if (parent.id.equals(folder.parentId)) {
                found.add(folder);
                if (deep) {
                    collectFolders(mailbox, folder, true, found);
                }
            }
        }
    }

    private void getFolder(Mailbox mailbox, Element request, StringBuilder out) {
        Shape shape = new Shape(child(request, "FolderShape"));
        for (Element folderId : elements(child(request, "FolderIds"))) {
            MailFolder folder = resolveFolder(mailbox, folderId);
            if (folder == null) {
                error(out, "GetFolder", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
                continue;
            }
            out.append(success("GetFolder")).append("<m:Folders>");
            appendFolder(mailbox, folder, shape, out);
            out.append("</m:Folders></m:GetFolderResponseMessage>");
        }
    }

    private void findItem(Mailbox mailbox, Element request, StringBuilder out) {
        Shape shape = new Shape(child(request, "ItemShape"));
        Element pageView = child(request, "IndexedPageItemView");
        Element calendarView = child(request, "CalendarView");
        for (Element parentId : elements(child(request, "ParentFolderIds"))) {
            MailFolder folder = resolveFolder(mailbox, parentId);
            if (folder == null) {
                error(out, "FindItem", "ErrorFolderNotFound", "The specified folder could not be found in the store.");
                continue;
            }
            List<MailItem> inView = new ArrayList<>();
            for (MailItem item : mailbox.items.values()) {
                if (item.folderId.equals(folder.id)) {
                    inView.add(item);
                }
            }
            int offset = 0;
            int max = Integer.MAX_VALUE;
            if (calendarView != null) {
                Date from = Date.from(Instant.parse(calendarView.getAttribute("StartDate")));
                Date to = Date.from(Instant.parse(calendarView.getAttribute("EndDate")));
                inView.removeIf(item -> !item.appointment || !item.end.after(from) || !item.start.before(to));
                inView.sort((a, b) -> a.start.compareTo(b.start));
                max = intAttribute(calendarView, "MaxEntriesReturned", max);
            } else {
                // Items are always ordered newest sent first, whatever SortOrder or Restriction
                // the request holds, though Exchange applies both. A BasePoint of End in the page
                // view is ignored as well, so Offset always counts from the newest item.
                inView.sort((a, b) -> date(b).compareTo(date(a)));
                if (pageView != null) {
                    offset = intAttribute(pageView, "Offset", 0);
                    max = intAttribute(pageView, "MaxEntriesReturned", max);
                }
            }
            int total = inView.size();
            int end = (int) Math.min(total, (long) offset + max);
            List<MailItem> page = offset >= total ? new ArrayList<>() : inView.subList(offset, end);
            out.append(success("FindItem")).append("<m:RootFolder IndexedPagingOffset=\"").append(end)
                    .append("\" TotalItemsInView=\"").append(total).append("\" IncludesLastItemInRange=\"")
                    .append(end >= total).append("\"><t:Items>");
            for (MailItem item : page) {
                appendItem(mailbox, item, shape, out);
            }
            out.append("</t:Items></m:RootFolder></m:FindItemResponseMessage>");
        }
    }

    private static Date date(MailItem item) {
        return item.sent != null ? item.sent : new Date(0);
    }

    private void getItem(Mailbox mailbox, Element request, StringBuilder out) {
        Shape shape = new Shape(child(request, "ItemShape"));
        for (Element itemId : elements(child(request, "ItemIds"))) {
            MailItem item = mailbox.items.get(itemId.getAttribute("Id"));
            if (item == null) {
                error(out, "GetItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            out.append(success("GetItem")).append("<m:Items>");
            appendItem(mailbox, item, shape, out);
            out.append("</m:Items></m:GetItemResponseMessage>");
        }
    }

    private void createItem(Mailbox mailbox, Element request, StringBuilder out) {
        String disposition = request.getAttribute("MessageDisposition");
        Element savedFolderId = child(request, "SavedItemFolderId");
        MailFolder saveIn = savedFolderId == null ? mailbox.folder("drafts") : resolveFolder(mailbox, firstElement(savedFolderId));
        for (Element message : elements(child(request, "Items"))) {
            MailItem item = newItem(mailbox, "drafts");
            item.folderId = saveIn.id;
            item.isDraft = true;
            item.isRead = true;
            item.from = mailbox.name + " <" + mailbox.address + ">";
            // Only the subject, body and recipient lists of each message are kept. Any other
            // property the request carries, such as MimeContent, is dropped, while Exchange stores
            // it with the item.
            item.subject = text(child(message, "Subject"));
            Element body = child(message, "Body");
            if (body != null) {
                item.body = text(body);
                item.bodyType = body.getAttribute("BodyType");
            }
            item.to = mailboxes(child(message, "ToRecipients"));
            item.cc = mailboxes(child(message, "CcRecipients"));
            item.bcc = mailboxes(child(message, "BccRecipients"));
            item.replyTo = mailboxes(child(message, "ReplyTo"));
            item.sent = new Date();
            if ("SaveOnly".equals(disposition)) {
                out.append(success("CreateItem")).append("<m:Items><t:Message>").append(itemId(item))
                        .append("</t:Message></m:Items></m:CreateItemResponseMessage>");
            } else {
                deliver(mailbox, item, "SendAndSaveCopy".equals(disposition) ? saveIn : null);
                out.append(success("CreateItem")).append("<m:Items/></m:CreateItemResponseMessage>");
            }
        }
    }

    private void createAttachment(Mailbox mailbox, Element request, StringBuilder out) {
        MailItem item = mailbox.items.get(child(request, "ParentItemId").getAttribute("Id"));
        for (Element file : elements(child(request, "Attachments"))) {
            if (item == null) {
                error(out, "CreateAttachment", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            Attachment attachment = new Attachment();
            attachment.id = "A" + (mNextId++);
            attachment.name = text(child(file, "Name"));
            attachment.content = Base64.getDecoder().decode(text(child(file, "Content")).trim());
            item.attachments.add(attachment);
            item.changeKey++;
            out.append(success("CreateAttachment")).append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"")
                    .append(attachment.id).append("\" RootItemId=\"").append(item.id).append("\" RootItemChangeKey=\"CK")
                    .append(item.changeKey).append("\"/></t:FileAttachment></m:Attachments></m:CreateAttachmentResponseMessage>");
        }
    }

    private void sendItem(Mailbox mailbox, Element request, StringBuilder out) {
        boolean save = "true".equals(request.getAttribute("SaveItemToFolder"));
        Element savedFolderId = child(request, "SavedItemFolderId");
        MailFolder saveIn = !save ? null : savedFolderId == null ? mailbox.folder("sentitems") : resolveFolder(mailbox, firstElement(savedFolderId));
        for (Element itemId : elements(child(request, "ItemIds"))) {
            MailItem item = mailbox.items.get(itemId.getAttribute("Id"));
            if (item == null) {
                error(out, "SendItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            deliver(mailbox, item, saveIn);
            out.append(success("SendItem")).append("</m:SendItemResponseMessage>");
        }
    }

    /**
     * Sends the message: a copy lands in the inbox of each recipient with a mailbox here, and the
     * sender's item goes to saveIn (Sent Items, usually) or, with no folder, away.
     */
    private void deliver(Mailbox sender, MailItem item, MailFolder saveIn) {
        item.isDraft = false;
        item.sent = new Date();
        Set<String> recipients = new TreeSet<>();
        for (List<String> list : List.of(item.to, item.cc, item.bcc)) {
            for (String recipient : list) {
                recipients.add(addressOf(recipient).toLowerCase(Locale.US));
            }
        }
        // Only recipients with a mailbox on this server get the message. Any other address is
        // dropped without an error, where Exchange would send it on for outside delivery.
        for (Mailbox mailbox : mMailboxes.values()) {
            if (recipients.contains(mailbox.address.toLowerCase(Locale.US))) {
                MailItem copy = newItem(mailbox, "inbox");
                copy.subject = item.subject;
                copy.body = item.body;
                copy.bodyType = item.bodyType;
                copy.from = item.from;
                copy.to = new ArrayList<>(item.to);
                copy.cc = new ArrayList<>(item.cc);
                copy.replyTo = new ArrayList<>(item.replyTo);
                copy.attachments = new ArrayList<>(item.attachments);
                copy.sent = item.sent;
            }
        }
        if (saveIn == null) {
            sender.items.remove(item.id);
        } else {
            item.folderId = saveIn.id;
            item.changeKey++;
        }
    }

    private void updateItem(Mailbox mailbox, Element request, StringBuilder out) {
        for (Element change : elements(child(request, "ItemChanges"))) {
            MailItem item = mailbox.items.get(child(change, "ItemId").getAttribute("Id"));
            if (item == null) {
                error(out, "UpdateItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            for (Element update : elements(child(change, "Updates"))) {
                String field = child(update, "FieldURI").getAttribute("FieldURI");
                // Only the read flag and the subject are changed; an update to any other field is
                // accepted and ignored. Exchange applies every field it supports. The change key
                // sent with the item id is never compared here, so the answer always reports zero
                // conflicts.
                Element value = "SetItemField".equals(update.getLocalName()) ? firstElement(firstElement(update, 1)) : null;
                if ("message:IsRead".equals(field)) {
                    item.isRead = value != null && "true".equals(text(value));
                } else if ("item:Subject".equals(field)) {
                    item.subject = value == null ? null : text(value);
                }
            }
            item.changeKey++;
            out.append(success("UpdateItem")).append("<m:Items><t:Message>").append(itemId(item))
                    .append("</t:Message></m:Items><m:ConflictResults><t:Count>0</t:Count></m:ConflictResults></m:UpdateItemResponseMessage>");
        }
    }

    private void deleteItem(Mailbox mailbox, Element request, StringBuilder out) {
        String deleteType = request.getAttribute("DeleteType");
        MailFolder deletedItems = mailbox.folder("deleteditems");
        for (Element itemId : elements(child(request, "ItemIds"))) {
            MailItem item = mailbox.items.get(itemId.getAttribute("Id"));
            if (item == null) {
                error(out, "DeleteItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            if ("MoveToDeletedItems".equals(deleteType) && !item.folderId.equals(deletedItems.id)) {
                item.folderId = deletedItems.id;
                item.changeKey++;
            } else {
                // SoftDelete and HardDelete both remove the item for good here. Exchange keeps a
                // soft-deleted item recoverable.
                mailbox.items.remove(item.id);
            }
            out.append(success("DeleteItem")).append("</m:DeleteItemResponseMessage>");
        }
    }

    private void moveItem(Mailbox mailbox, Element request, StringBuilder out) {
        MailFolder destination = resolveFolder(mailbox, firstElement(child(request, "ToFolderId")));
        for (Element itemId : elements(child(request, "ItemIds"))) {
            MailItem item = mailbox.items.get(itemId.getAttribute("Id"));
            if (item == null || destination == null) {
                error(out, "MoveItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                continue;
            }
            item.folderId = destination.id;
            item.changeKey++;
            out.append(success("MoveItem")).append("<m:Items><t:Message>").append(itemId(item))
                    .append("</t:Message></m:Items></m:MoveItemResponseMessage>");
        }
    }

    // ---- writing folders and items ----

    /**
     * Which properties a request asks for: all of them, or the id plus the listed ones.
     */
    private static class Shape {
        final boolean idOnly;
        final Set<String> additional = new TreeSet<>();

        Shape(Element shape) {
            // Any base shape other than IdOnly, Default included, yields every property this
            // server writes. Exchange's Default shape returns fewer properties than AllProperties.
            // Any BodyType asked for in the shape is also ignored, so the body comes back as
            // stored.
            idOnly = shape == null || "IdOnly".equals(text(child(shape, "BaseShape")));
            Element extra = shape == null ? null : child(shape, "AdditionalProperties");
            if (extra != null) {
                for (Element field : elements(extra)) {
                    // Only plain FieldURI entries count, with their prefix cut off: message:IsRead
                    // becomes IsRead. ExtendedFieldURI and IndexedFieldURI entries, which Exchange
                    // answers, add only an empty name here, so they yield nothing.
                    String uri = field.getAttribute("FieldURI");
                    additional.add(uri.substring(uri.indexOf(':') + 1));
                }
            }
        }

        boolean wants(String property, boolean inAllProperties) {
            return additional.contains(property) || (!idOnly && inAllProperties);
        }
    }

    private void appendFolder(Mailbox mailbox, MailFolder folder, Shape shape, StringBuilder out) {
        int total = 0;
        int unread = 0;
        int children = 0;
        for (MailItem item : mailbox.items.values()) {
            if (item.folderId.equals(folder.id)) {
                total++;
                unread += item.isRead ? 0 : 1;
            }
        }
        for (MailFolder other : mailbox.folders.values()) {
            children += folder.id.equals(other.parentId) ? 1 : 0;
        }
        // Folder change keys are always CK1, however the folder or its contents change. Exchange
        // gives a folder a new change key when its properties change.
        out.append("<t:").append(folder.element).append("><t:FolderId Id=\"").append(folder.id).append("\" ChangeKey=\"CK1\"/>");
        if (shape.wants("ParentFolderId", true) && folder.parentId != null) {
            out.append("<t:ParentFolderId Id=\"").append(folder.parentId).append("\" ChangeKey=\"CK1\"/>");
        }
        if (shape.wants("FolderClass", true)) {
            out.append("<t:FolderClass>").append(folder.folderClass).append("</t:FolderClass>");
        }
        if (shape.wants("DisplayName", true)) {
            out.append("<t:DisplayName>").append(escape(folder.name)).append("</t:DisplayName>");
        }
        if (shape.wants("TotalCount", true)) {
            out.append("<t:TotalCount>").append(total).append("</t:TotalCount>");
        }
        if (shape.wants("ChildFolderCount", true)) {
            out.append("<t:ChildFolderCount>").append(children).append("</t:ChildFolderCount>");
        }
        if (shape.wants("UnreadCount", true) && !"CalendarFolder".equals(folder.element)) {
            out.append("<t:UnreadCount>").append(unread).append("</t:UnreadCount>");
        }
        out.append("</t:").append(folder.element).append(">");
    }

    private static String itemId(MailItem item) {
        return "<t:ItemId Id=\"" + item.id + "\" ChangeKey=\"CK" + item.changeKey + "\"/>";
    }

    private void appendItem(Mailbox mailbox, MailItem item, Shape shape, StringBuilder out) {
        String element = item.appointment ? "CalendarItem" : "Message";
        byte[] mime = mime(item).getBytes(StandardCharsets.UTF_8);
        out.append("<t:").append(element).append(">");
        if (shape.wants("MimeContent", false)) {
            out.append("<t:MimeContent CharacterSet=\"UTF-8\">").append(Base64.getEncoder().encodeToString(mime)).append("</t:MimeContent>");
        }
        out.append(itemId(item));
        if (shape.wants("ParentFolderId", true)) {
            out.append("<t:ParentFolderId Id=\"").append(item.folderId).append("\" ChangeKey=\"CK1\"/>");
        }
        if (shape.wants("ItemClass", true)) {
            out.append("<t:ItemClass>").append(item.appointment ? "IPM.Appointment" : "IPM.Note").append("</t:ItemClass>");
        }
        if (shape.wants("Subject", true) && item.subject != null) {
            out.append("<t:Subject>").append(escape(item.subject)).append("</t:Subject>");
        }
        if (shape.wants("Body", true)) {
            out.append("<t:Body BodyType=\"").append(item.bodyType).append("\">").append(escape(item.body)).append("</t:Body>");
        }
        if (shape.wants("Size", true)) {
            out.append("<t:Size>").append(mime.length).append("</t:Size>");
        }
        // Only HasAttachments tells of attached files, and their bytes travel only inside
        // MimeContent. Exchange also lists each file under Attachments with an id that
        // GetAttachment takes, and this server answers no GetAttachment.
        if (shape.wants("HasAttachments", true)) {
            out.append("<t:HasAttachments>").append(!item.attachments.isEmpty()).append("</t:HasAttachments>");
        }
        if (item.appointment) {
            if (shape.wants("Start", true)) {
                out.append("<t:Start>").append(isoDate(item.start)).append("</t:Start>");
            }
            if (shape.wants("End", true)) {
                out.append("<t:End>").append(isoDate(item.end)).append("</t:End>");
            }
            if (shape.wants("Location", true)) {
                out.append("<t:Location>").append(escape(item.location)).append("</t:Location>");
            }
            if (shape.wants("Organizer", true)) {
                out.append("<t:Organizer>").append(mailboxXml(item.from)).append("</t:Organizer>");
            }
        } else {
            if (shape.wants("DateTimeSent", true) && item.sent != null) {
                out.append("<t:DateTimeSent>").append(isoDate(item.sent)).append("</t:DateTimeSent>");
            }
            if (shape.wants("InternetMessageHeaders", true)) {
                out.append("<t:InternetMessageHeaders>");
                for (Map.Entry<String, String> header : headers(item).entrySet()) {
                    out.append("<t:InternetMessageHeader HeaderName=\"").append(escape(header.getKey())).append("\">")
                            .append(escape(header.getValue())).append("</t:InternetMessageHeader>");
                }
                out.append("</t:InternetMessageHeaders>");
            }
            if (shape.wants("IsDraft", true)) {
                out.append("<t:IsDraft>").append(item.isDraft).append("</t:IsDraft>");
            }
            appendMailboxes("ToRecipients", item.to, shape, out);
            appendMailboxes("CcRecipients", item.cc, shape, out);
            if (item.isDraft || mailbox.address.equalsIgnoreCase(addressOf(item.from))) {
                appendMailboxes("BccRecipients", item.bcc, shape, out);
            }
            if (shape.wants("From", true) && item.from != null) {
                out.append("<t:From>").append(mailboxXml(item.from)).append("</t:From>");
            }
            if (shape.wants("InternetMessageId", true)) {
                out.append("<t:InternetMessageId>").append(escape(messageId(item))).append("</t:InternetMessageId>");
            }
            if (shape.wants("IsRead", true)) {
                out.append("<t:IsRead>").append(item.isRead).append("</t:IsRead>");
            }
            appendMailboxes("ReplyTo", item.replyTo, shape, out);
        }
        out.append("</t:").append(element).append(">");
    }

    private static void appendMailboxes(String element, List<String> list, Shape shape, StringBuilder out) {
        if (!shape.wants(element, true) || list.isEmpty()) {
            return;
        }
        out.append("<t:").append(element).append(">");
        for (String address : list) {
            out.append(mailboxXml(address));
        }
        out.append("</t:").append(element).append(">");
    }

    private static String mailboxXml(String address) {
        String name = nameOf(address);
        return "<t:Mailbox>" + (name == null ? "" : "<t:Name>" + escape(name) + "</t:Name>")
                + "<t:EmailAddress>" + escape(addressOf(address)) + "</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>";
    }

    private static String messageId(MailItem item) {
        return "<" + item.id + "@ews.replacement>";
    }

    /**
     * The message's internet header, as its MIME content starts.
     */
    private static Map<String, String> headers(MailItem item) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("From", item.from);
        if (!item.to.isEmpty()) {
            headers.put("To", String.join(", ", item.to));
        }
        if (!item.cc.isEmpty()) {
            headers.put("Cc", String.join(", ", item.cc));
        }
        if (!item.replyTo.isEmpty()) {
            headers.put("Reply-To", String.join(", ", item.replyTo));
        }
        headers.put("Subject", encodeWord(item.subject == null ? "" : item.subject));
        headers.put("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(date(item)));
        headers.put("Message-ID", messageId(item));
        headers.putAll(item.extraHeaders);
        headers.put("MIME-Version", "1.0");
        return headers;
    }

    /**
     * Writes the message as MIME: its header, then its body alone or with its attached files.
     */
    private static String mime(MailItem item) {
        StringBuilder mime = new StringBuilder();
        for (Map.Entry<String, String> header : headers(item).entrySet()) {
            mime.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        String textType = "Content-Type: " + ("HTML".equals(item.bodyType) ? "text/html" : "text/plain")
                + "; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + base64Lines(item.body.getBytes(StandardCharsets.UTF_8));
        if (item.attachments.isEmpty()) {
            return mime.append(textType).toString();
        }
        String boundary = "----=_Part_" + item.id;
        mime.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        mime.append("--").append(boundary).append("\r\n").append(textType);
        for (Attachment attachment : item.attachments) {
            mime.append("--").append(boundary).append("\r\n")
                    .append("Content-Type: application/octet-stream; name=\"").append(encodeWord(attachment.name)).append("\"\r\n")
                    .append("Content-Disposition: attachment; filename=\"").append(encodeWord(attachment.name)).append("\"\r\n")
                    .append("Content-Transfer-Encoding: base64\r\n\r\n").append(base64Lines(attachment.content));
        }
        return mime.append("--").append(boundary).append("--\r\n").toString();
    }

    private static String base64Lines(byte[] data) {
        return Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data) + "\r\n";
    }

    private static String encodeWord(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 126) {
                return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
            }
        }
        return text;
    }

    // ---- small helpers ----

    private static String addressOf(String mailbox) {
        int open = mailbox.lastIndexOf('<');
        return open < 0 ? mailbox.trim() : mailbox.substring(open + 1, mailbox.lastIndexOf('>')).trim();
    }

    private static String nameOf(String mailbox) {
        int open = mailbox.lastIndexOf('<');
        return open <= 0 ? null : mailbox.substring(0, open).trim().replace("\"", "");
    }

    private static List<String> mailboxes(Element list) {
        List<String> addresses = new ArrayList<>();
        if (list != null) {
            for (Element mailbox : elements(list)) {
                String name = text(child(mailbox, "Name"));
                String address = text(child(mailbox, "EmailAddress"));
                addresses.add(name == null || name.isEmpty() ? address : name + " <" + address + ">");
            }
        }
        return addresses;
    }

    private MailFolder resolveFolder(Mailbox mailbox, Element folderId) {
        if ("DistinguishedFolderId".equals(folderId.getLocalName())) {
            return mailbox.folder(folderId.getAttribute("Id"));
        }
        return mailbox.folders.get(folderId.getAttribute("Id"));
    }

    private static StringBuilder success(String operation) {
        return new StringBuilder("<m:").append(operation).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>");
    }

    private static void error(StringBuilder out, String operation, String code, String text) {
        out.append("<m:").append(operation).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>").append(escape(text))
                .append("</m:MessageText><m:ResponseCode>").append(code).append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:")
                .append(operation).append("ResponseMessage>");
    }

    private static String isoDate(Date date) {
        return date.toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static int intAttribute(Element element, String name, int fallback) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    list.add((Element) node);
                }
            }
        }
        return list;
    }

    private static Element firstElement(Element parent) {
        return firstElement(parent, 0);
    }

    private static Element firstElement(Element parent, int index) {
        List<Element> list = elements(parent);
        return list.size() > index ? list.get(index) : null;
    }

    private static Element child(Element parent, String localName) {
        for (Element element : elements(parent)) {
            if (localName.equals(element.getLocalName())) {
                return element;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
