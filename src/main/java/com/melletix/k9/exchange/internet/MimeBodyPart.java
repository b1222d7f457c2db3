package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.BodyPart;

import java.util.Locale;

/**
 * A part of a multipart body, with its own header.
 */
public class MimeBodyPart extends BodyPart {

    /**
     * Package-private so that MimeMessage's parser can add fields straight into a part's header.
     */
    final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body, String mimeType) {
        mBody = body;
        mHeader.setHeader("Content-Type", mimeType);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    void setBody(Body body) {
        mBody = body;
    }

    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    /**
     * The content type without its parameters, in lower case; text/plain when there is none.
     */
    String getMimeType() {
        String contentType = mHeader.getFirstHeader("Content-Type");
        if (contentType == null) {
            return "text/plain";
        }
        // "Text/HTML; charset=utf-8" gives "text/html". Locale.US keeps the lower-casing the same
        // on every device locale.
        return contentType.split(";")[0].trim().toLowerCase(Locale.US);
    }

    /**
     * An attached file: marked so by its disposition, or a leaf that is neither text nor parts.
     */
    boolean isAttachment() {
        String disposition = mHeader.getFirstHeader("Content-Disposition");
        if (disposition != null) {
            // A disposition decides alone: "inline" is never an attachment, whatever the type.
            return disposition.trim().toLowerCase(Locale.US).startsWith("attachment");
        }
        // Without a disposition, a non-text leaf such as image/png counts. A part with no
        // Content-Type reads as text/plain, so it does not count.
        return !(mBody instanceof Multipart) && !getMimeType().startsWith("text/");
    }
}
