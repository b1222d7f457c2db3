/*
 * Keeps, for each account, the files a user attaches while writing a message. getInstance shares
 * one store per account uuid. addAttachment copies the data into a file named by a new id in the
 * account's attachment directory, records the file name under that id, and returns a MIME part
 * whose body is a content URI built from the account uuid and the id. getAttachmentInfo later maps
 * that id back to the name.
 */
package com.melletix.k9.exchange.store;

import android.content.Context;
import android.net.Uri;

import com.melletix.k9.Account;
import com.melletix.k9.exchange.Body;
import com.melletix.k9.exchange.internet.MimeBodyPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An account's local mail data: here, the files attached to messages being written. Each file is
 * kept under an id in the account's attachment directory, and its name under the same id.
 */
public class LocalStore {

    /**
     * Authority of the content URIs that addAttachment hands out.
     */
    public static final String ATTACHMENT_AUTHORITY = "com.melletix.k9.attachmentprovider";

    /**
     * Stores keyed by account uuid, guarded by the class lock in getInstance.
     */
    private static final Map<String, LocalStore> sStores = new HashMap<>();

    private final Account mAccount;
    private final Context mContext;
    /**
     * Maps each attachment id to its info; held only in memory by this instance.
     */
    private final Map<String, AttachmentInfo> mAttachments = new HashMap<>();
    /**
     * The first attachment gets id "1", the next "2", and so on.
     */
    private long mNextAttachmentId = 1;

    private LocalStore(Account account, Context context) {
        mAccount = account;
        mContext = context;
    }

    public static synchronized LocalStore getInstance(Account account, Context context) {
        // The context from the first call for an account stays with that store; contexts passed in
        // later calls are ignored.
        LocalStore store = sStores.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account, context);
            sStores.put(account.getUuid(), store);
        }
        return store;
    }

    public synchronized AttachmentInfo getAttachmentInfo(String attachmentId) {
        return mAttachments.get(attachmentId);
    }

    /**
     * Keeps a file the user attaches, and returns the part that stands for it in the message.
     */
    public synchronized LocalAttachmentBodyPart addAttachment(String name, String mimeType, InputStream data) throws IOException {
        // The id is taken before writing, so a failed copy still uses up its number.
        String attachmentId = String.valueOf(mNextAttachmentId++);
        File directory = StorageManager.getInstance(mContext).getAttachmentDirectory(mAccount.getUuid(), mAccount.getLocalStorageProviderId());
        // try-with-resources closes the file even when reading fails; the input stream passed in
        // is not closed here.
        try (OutputStream out = new FileOutputStream(new File(directory, attachmentId))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = data.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // Recorded only after the file is fully written, so an IOException leaves no info entry
        // for the id.
        AttachmentInfo info = new AttachmentInfo();
        info.name = name;
        mAttachments.put(attachmentId, info);
        Uri uri = new Uri.Builder().scheme("content").authority(ATTACHMENT_AUTHORITY)
                .appendPath(mAccount.getUuid()).appendPath(attachmentId).build();
        return new LocalAttachmentBodyPart(new LocalAttachmentBody(uri), name, mimeType);
    }

    public static class AttachmentInfo {
        public String name;
    }

    /**
     * A kept file, reached by its content URI: content://authority/accountUuid/attachmentId.
     */
    public static class LocalAttachmentBody implements Body {

        private final Uri mUri;

        public LocalAttachmentBody(Uri uri) {
            mUri = uri;
        }

        public Uri getContentUri() {
            return mUri;
        }
    }

    public static class LocalAttachmentBodyPart extends MimeBodyPart {

        public LocalAttachmentBodyPart(LocalAttachmentBody body, String name, String mimeType) {
            // For name a.pdf and type application/pdf, Content-Type becomes application/pdf;
            // name="a.pdf", and the attachment disposition makes isAttachment return true.
            super(body, mimeType + "; name=\"" + name + "\"");
            setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }
    }
}
