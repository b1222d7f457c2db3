/*
 * Tests how ChatImageLoader fills ImageViews from the local cache, the server or a placeholder and
 * sizes the bubble, plus a few BitmapUtils helpers. setUp starts the replacement server, signs the
 * seed user in and seeds two media as base64 PNGs in the server's data. Each test then adds fresh
 * zero-sized ImageViews to a FrameLayout in a plain activity. It waits through Waiter until a
 * bitmap of the expected width appears, since the widths tell the sources apart.
 */
package com.selnotro.atwork.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatStickerMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.utils.ChatFileStorage;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat images: from the cache, the server or the placeholder, sized in their bubble; stickers; bitmap helpers. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageLoaderTest {

    private ReplacementServer server;
    private Activity activity;
    /**
     * Content root of the activity; every view() call adds one more child to it.
     */
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        JsonObject medias = new JsonObject();
        // The thumbnail is 8x4 and the original 30x10, so a shown width of 8 or 30 tells which of
        // the two reached the view.
        medias.addProperty("thumb-1", Base64.getEncoder().encodeToString(png(8, 4)));
        medias.addProperty("original-1", Base64.getEncoder().encodeToString(png(30, 10)));
        // Stored in the server's data under medias, where downloads by media id find them.
        server.getData().add("medias", medias);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so every test gets its own.
        server.stop();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private ImageView view() {
        ImageView view = new ImageView(activity);
        // Zero-by-zero params give the loader something to overwrite; a view it does not resize
        // reads back as 0x0.
        root.addView(view, new ViewGroup.LayoutParams(0, 0));
        return view;
    }

    private static ChatVideoMessage message(String deliveryId, String thumbnailMediaId, String mediaId) {
        ChatVideoMessage message = new ChatVideoMessage();
        message.deliveryId = deliveryId;
        message.thumbnailMediaId = thumbnailMediaId;
        message.mediaId = mediaId;
        return message;
    }

    private static int shownWidth(ImageView view) {
        // Gives -1 when no drawable is set, else the bitmap's width.
        return null == view.getDrawable() ? -1 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static String size(ImageView view) {
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    @Test
    public void aChatImageComesFromTheCacheTheServerOrThePlaceholderAndSizesItsBubble() throws Exception {
        // An image saved under the delivery id is shown at once, 40 wide, without waiting and
        // ahead of the thumbnail and original ids the message also carries.
        ChatFileStorage.saveImage(activity, "d-cached", png(40, 20));
        ImageView cached = view();
        ChatImageLoader.loadChatImage(message("d-cached", "thumb-1", "original-1"), cached);
        assertEquals(40, shownWidth(cached));
        // The 40x20 image has a 2:1 ratio, so at 200 wide the bubble becomes 200x100.
        assertEquals("200x100", size(cached));

        ImageView thumbnail = view();
        // With nothing cached, the thumbnail media is fetched and shown, 8 wide.
        ChatImageLoader.loadChatImage(message("d-thumb", "thumb-1", "original-1"), thumbnail);
        Waiter.until(() -> 8 == shownWidth(thumbnail));

        ChatVideoMessage original = message("d-original", null, "original-1");
        // With no thumbnail id the original is downloaded. The bubble follows info's 300x150, a
        // 2:1 ratio, not the 30x10 bitmap's 3:1. The file is then saved under the delivery id.
        original.info.width = 300;
        original.info.height = 150;
        ImageView downloaded = view();
        ChatImageLoader.loadChatImage(original, downloaded);
        Waiter.until(() -> 30 == shownWidth(downloaded));
        assertEquals("200x100", size(downloaded));
        assertTrue(new File(ChatFileStorage.getImagePath(activity, "d-original")).exists());

        ImageView missing = view();
        // An unknown media id ends on the placeholder, 4 wide, marks the id as not found and
        // leaves the view's size untouched.
        ChatImageLoader.loadChatImage(message("d-missing", null, "no-such-media"), missing);
        Waiter.until(() -> 4 == shownWidth(missing));
        assertTrue(ImageLoader.isMediaNotFound("no-such-media"));
        assertEquals("0x0", size(missing));

        // a view rebound before its download fails keeps the image of the message it shows now
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ImageView recycled = view();
        ChatImageLoader.loadChatImage(message("d-missing", null, "no-such-media"), recycled);
        ChatImageLoader.loadChatImage(message("d-cached", "thumb-1", "original-1"), recycled);
        // With AsyncTasks run inline, the failed download's result is still queued on the main
        // looper when the view is rebound. Idling delivers it afterwards, and the view must keep
        // the 40-wide cached image.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(40, shownWidth(recycled));
    }

    @Test
    public void stickersAndProgressShowAndSizeTheirImages() throws Exception {
        // The sticker URL is a plain local path to a 12x6 image, declared as 60x30.
        File file = new File(activity.getFilesDir(), "sticker.png");
        Files.write(file.toPath(), png(12, 6));
        ChatStickerMessage sticker = new ChatStickerMessage();
        sticker.deliveryId = "d-sticker";
        sticker.stickerUrl = file.getPath();
        sticker.width = 60;
        sticker.height = 30;
        ImageView loaded = view();
        ImageView shown = view();
        ChatImageLoader.displayImage(sticker, shown);
        // Before any load, displayImage has nothing to show for the sticker.
        assertNull(shown.getDrawable());

        ChatImageLoader.loadMessageImage(activity, loaded, sticker);
        Waiter.until(() -> 12 == shownWidth(loaded));
        assertEquals("60x30", size(loaded));
        // After loadMessageImage, displayImage shows the same 12-wide bitmap straight away, sized
        // to the declared 60x30.
        ChatImageLoader.displayImage(sticker, shown);
        assertEquals(12, shownWidth(shown));
        assertEquals("60x30", size(shown));

        ImageView image = view();
        ImageView progress = view();
        // The progress view is visible until the original arrives, then gone. With no info size,
        // the 30x10 image's 3:1 ratio gives 200 by 200/3, truncated to 66.
        ChatImageLoader.loadImageWithLoading(activity, image, progress, message("d-gif", null, "original-1"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        Waiter.until(() -> View.GONE == progress.getVisibility());
        assertEquals(30, shownWidth(image));
        assertEquals("200x66", size(image));
    }

    @Test
    public void bitmapUtilitiesFindMipmapsAssetsAndBlur() {
        // getMipmapIdByName returns -1 for an unknown or empty name, and loadAssetBitmap returns
        // null for a missing asset.
        assertEquals(R.mipmap.no_photo, BitmapUtils.getMipmapIdByName("no_photo"));
        assertEquals(-1, BitmapUtils.getMipmapIdByName("no_such_icon"));
        assertEquals(-1, BitmapUtils.getMipmapIdByName(""));
        assertNull(BitmapUtils.loadAssetBitmap("no/such.png"));

        // A white pixel between two black ones. After the blur both edges read 0xff555555, and
        // 0x55 is 255/3 per channel; the source bitmap keeps its white pixel.
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 0, 0xffffffff);
        bitmap.setPixel(0, 0, 0xff000000);
        bitmap.setPixel(2, 0, 0xff000000);
        View view = view();
        BitmapUtils.setBlurBackground(view, bitmap);
        Bitmap blurred = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(0xff555555, blurred.getPixel(0, 0));
        assertEquals(0xff555555, blurred.getPixel(2, 0));
        assertEquals(0xffffffff, bitmap.getPixel(1, 0));
    }
}
