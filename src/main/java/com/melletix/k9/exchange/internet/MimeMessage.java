/*
 * Implements a message held in memory as an ordered header plus a body tree. The header accessors
 * read and write MimeHeader fields, turning address lists, dates and encoded words into values on
 * the way. parse() clears both the header and the body, then feeds the stream to mime4j, whose
 * events drive the inner Builder. The Builder keeps a stack whose top is the message, multipart or
 * body part currently being filled, so fields and bodies land in the right place as the parser
 * descends into parts and comes back out.
 */
package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Address;
import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.Message;
import com.melletix.k9.exchange.MessagingException;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * A message kept as its header fields and its body. Addresses, subject and date live in the
 * header; parse() reads a whole RFC 822 message, handing the MIME structure to mime4j.
 */
public class MimeMessage extends Message {

    /**
     * Pattern for the Date header: weekday, day, month name, year, time and a numeric zone such as
     * +0100. Using Locale.US keeps the day and month names in English.
     */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    /**
     * Reported by getSize; parse() never sets it, so it stays 0 unless a subclass sets it.
     */
    protected int mSize;

    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    public MimeMessage() {
    }

    /**
     * Replaces this message's header and body with the parsed message.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        // Clearing first makes parse replace, rather than append to, any earlier header and body.
        // If parsing fails, the message keeps whatever was read before the error.
        mHeader.clear();
        mBody = null;
        // PERMISSIVE lifts mime4j's strict checks and limits. Content decoding means body()
        // receives bytes with base64 or quoted-printable already undone.
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(true);
        // A new Builder for each parse gives it a fresh, empty stack.
        parser.setContentHandler(new Builder());
        try {
            parser.parse(in);
        } catch (MimeException e) {
            // Wraps mime4j's checked exception, so callers only have to handle MessagingException
            // and IOException.
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String getSubject() {
        // Decodes encoded words into plain text, and returns null when there is no Subject field.
        return DecoderUtil.decodeEncodedWords(mHeader.getFirstHeader("Subject"), this);
    }

    @Override
    public void setSubject(String subject) {
        // Replaces every Subject field with the raw string, which is not encoded; a null subject
        // removes them.
        mHeader.setHeader("Subject", subject);
    }

    @Override
    public Date getSentDate() {
        // Only the first Date field counts. A missing or unparseable value yields null instead of
        // an exception. A new formatter is made on each call, so no formatter state is shared
        // between threads.
        String date = mHeader.getFirstHeader("Date");
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void setSentDate(Date sentDate) {
        // Null removes the Date field. Otherwise the date is formatted with the same pattern
        // getSentDate parses, so a date written here reads back to the second; milliseconds are
        // lost.
        mHeader.setHeader("Date", sentDate == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(sentDate));
    }

    @Override
    public Address[] getFrom() {
        // Only the first From field is read; parseAddresses turns a missing field into an empty
        // array.
        return parseAddresses(mHeader.getFirstHeader("From"));
    }

    @Override
    public void setFrom(Address from) {
        // Writes only the bare address, with no display name.
        mHeader.setHeader("From", from == null ? null : from.getAddress());
    }

    @Override
    public void setReplyTo(Address[] replyTo) {
        // A null or empty array removes Reply-To, through joinAddresses.
        mHeader.setHeader("Reply-To", joinAddresses(replyTo));
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        // Only the first To, Cc or Bcc field is read, as chosen by recipientHeader.
        return parseAddresses(mHeader.getFirstHeader(recipientHeader(type)));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        mHeader.setHeader(recipientHeader(type), joinAddresses(addresses));
    }

    @Override
    public String getMessageId() {
        return mHeader.getFirstHeader("Message-ID");
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public boolean hasAttachments() {
        // Walks the whole body tree on every call. Returns true when any leaf counts as an
        // attachment under MimeBodyPart.isAttachment.
        return !MessageHelper.collectAttachments(this).isEmpty();
    }

    @Override
    public void delete(String trashFolderName) throws MessagingException {
    }

    private static String recipientHeader(RecipientType type) {
        // Any type other than CC or BCC, which means TO, maps to the To field.
        switch (type) {
            case CC:
                return "Cc";
            case BCC:
                return "Bcc";
            default:
                return "To";
        }
    }

    private static String joinAddresses(Address[] addresses) {
        // Null or empty gives null, which setHeader treats as removing the field rather than
        // writing an empty one.
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (Address address : addresses) {
            // The separator goes only between entries: addresses a and b give "a, b".
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(address.getAddress());
        }
        return list.toString();
    }

    /**
     * Reads an address list such as {@code "Bob, Jr." <bob@x.com>, carol@x.com}: commas inside
     * quotes or angle brackets don't split, and of a display-name form only the address is kept.
     */
    private static Address[] parseAddresses(String list) {
        // Scans the text once, tracking whether it is inside quotes and how deep it is inside
        // angle brackets; an entry ends at a comma outside both.
        List<Address> addresses = new ArrayList<>();
        if (list == null) {
            return new Address[0];
        }
        boolean quoted = false;
        int angle = 0;
        int start = 0;
        for (int i = 0; i <= list.length(); i++) {
            // Treating the position just past the end as a comma flushes the last entry without
            // separate code.
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '"') {
                // Quotes toggle on and off, so brackets and commas inside a quoted display name
                // are treated as plain text.
                quoted = !quoted;
            } else if (c == '<' && !quoted) {
                angle++;
            } else if (c == '>' && !quoted) {
                angle--;
            } else if (c == ',' && !quoted && angle <= 0) {
                String entry = list.substring(start, i).trim();
                int open = entry.lastIndexOf('<');
                int close = entry.lastIndexOf('>');
                if (open >= 0 && close > open) {
                    entry = entry.substring(open + 1, close).trim();
                }
                // Empty entries, from doubled or trailing commas, are dropped.
                if (!entry.isEmpty()) {
                    addresses.add(new Address(entry));
                }
                // The next entry starts just after this comma.
                start = i + 1;
            }
        }
        return addresses.toArray(new Address[0]);
    }

    /**
     * Builds the header and the body tree from mime4j's parse events.
     */
    private class Builder extends AbstractContentHandler {

        /**
         * Holds the message, then every multipart and body part that has been opened and not yet
         * closed; the top receives the next field or body.
         */
        private final Deque<Object> mStack = new ArrayDeque<>();

        @Override
        public void startMessage() {
            // Only the first startMessage pushes anything. A later startMessage for a nested
            // message finds the stack non-empty and pushes nothing, so its fields go to whatever
            // is on top.
            if (mStack.isEmpty()) {
                mStack.push(MimeMessage.this);
            }
        }

        @Override
        public void field(Field field) {
            // Unfolding joins a field written over several lines into one line; for example, "a"
            // CRLF " b" becomes "a b".
            String value = MimeUtil.unfold(field.getBody());
            Object top = mStack.peek();
            // Only messages and body parts own headers; a field that arrives while a multipart is
            // on top is not stored.
            if (top instanceof MimeMessage) {
                ((MimeMessage) top).mHeader.addHeader(field.getName(), value);
            } else if (top instanceof MimeBodyPart) {
                ((MimeBodyPart) top).mHeader.addHeader(field.getName(), value);
            }
        }

        @Override
        public void startMultipart(BodyDescriptor descriptor) {
            // The multipart becomes the body of the current top before it is pushed, so the parts
            // that follow nest under it.
            Multipart multipart = new Multipart();
            setBodyOfTop(multipart);
            mStack.push(multipart);
        }

        @Override
        public void endMultipart() {
            // Returns the top of the stack to the message or body part that owns this multipart.
            mStack.pop();
        }

        @Override
        public void startBodyPart() {
            // The top must be the multipart opened by startMultipart. The part is appended in
            // stream order, then pushed so it receives its own fields and body.
            MimeBodyPart part = new MimeBodyPart();
            ((Multipart) mStack.peek()).addBodyPart(part);
            mStack.push(part);
        }

        @Override
        public void endBodyPart() {
            // Returns the top of the stack to the enclosing multipart.
            mStack.pop();
        }

        @Override
        public void body(BodyDescriptor descriptor, InputStream in) throws IOException {
            // Reads the whole decoded content into memory in 8 KB chunks.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            if (descriptor.getMimeType().startsWith("text/")) {
                Charset charset = StandardCharsets.UTF_8;
                // A missing charset, or one this JVM does not support, falls back to UTF-8.
                if (descriptor.getCharset() != null && Charset.isSupported(descriptor.getCharset())) {
                    charset = Charset.forName(descriptor.getCharset());
                }
                setBodyOfTop(new TextBody(new String(data.toByteArray(), charset)));
            } else {
                setBodyOfTop(new BinaryBody(data.toByteArray()));
            }
        }

        /**
         * Targets the top of the stack: the message itself for a single-part message, or the body
         * part being read.
         */
        private void setBodyOfTop(Body body) {
            Object top = mStack.peek();
            if (top instanceof MimeMessage) {
                ((MimeMessage) top).mBody = body;
            } else if (top instanceof MimeBodyPart) {
                ((MimeBodyPart) top).setBody(body);
            }
        }
    }
}
