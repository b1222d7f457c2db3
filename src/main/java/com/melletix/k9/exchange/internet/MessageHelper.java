package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.Message;
import com.melletix.k9.exchange.Part;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {

    /**
     * The attached files of a message, at any depth of its multiparts, in order.
     */
    public static List<Part> collectAttachments(Message message) {
        List<Part> attachments = new ArrayList<>();
        collectAttachments(message.getBody(), attachments);
        return attachments;
    }

    /**
     * Only multipart bodies are walked. A message whose whole body is one leaf yields no
     * attachments, even if that leaf is a file.
     */
    private static void collectAttachments(Body body, List<Part> attachments) {
        if (!(body instanceof Multipart)) {
            return;
        }
        Multipart multipart = (Multipart) body;
        for (int i = 0; i < multipart.getCount(); i++) {
            Part part = multipart.getBodyPart(i);
            // A nested multipart is searched rather than added, so the list keeps depth-first
            // document order. Parts that are not MimeBodyPart are never counted.
            if (part.getBody() instanceof Multipart) {
                collectAttachments(part.getBody(), attachments);
            } else if (part instanceof MimeBodyPart && ((MimeBodyPart) part).isAttachment()) {
                attachments.add(part);
            }
        }
    }

    /**
     * Decodes an attachment's name as it is written in a header.
     */
    public static String decode(String name) {
        // A null name stays null.
        return DecoderUtil.decodeEncodedWords(name, null);
    }
}
