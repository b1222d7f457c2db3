/*
 * Drives the image picker under Robolectric against three generated PNGs entered into a fake
 * MediaStore, checking album listing, selection limits, size refusals and the full, direct and
 * original modes. Each picker is opened through start, which passes the request and mode flags in
 * the intent and waits for the asynchronous image load. Cells are then tapped with click, and the
 * returned images are read with sent. Every controller built is kept in controllers so tearDown
 * can destroy it, and tearDown also resets the static full-size limit a test lowers.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.component.ImageAlbumItem;
import com.selnotro.atwork.modules.image.component.ImageSelectItemView;
import com.selnotro.atwork.testing.FakeMediaStore;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image picker: albums and images from the MediaStore, its limits and its preview modes. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Length of the last PNG written in setUp; the three are encoded from identical blank 8x4
     * images, so the tests use it as the size of each one.
     */
    private long imageSize;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        // Bucket id and album name per image: i1 and i2 land in Camera, i3 in Shots, giving two
        // albums besides the all-images one.
        String[][] images = {{"cam", "Camera"}, {"cam", "Camera"}, {"shot", "Shots"}};
        for (int id = 1; id <= images.length; id++) {
            File file = new File(Environment.getExternalStorageDirectory(), "i" + id + ".png");
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", file);
            imageSize = file.length();
            // date_added equals the id, and the tests expect the grid newest first: position 0 is
            // i3.png and position 2 is i1.png.
            FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", id, "bucket_id", images[id - 1][0],
                    "_data", file.getPath(), "_size", imageSize, "bucket_display_name", images[id - 1][1], "date_added", id);
        }
    }

    @After
    public void tearDown() {
        // A static that the first test lowers; without this reset the full-size refusal would
        // carry into later tests.
        AppState.fullImageSizeLimit = -1;
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    /**
     * Original mode is read from the request, so a null request means false. Images load
     * asynchronously, hence the wait for all three before the picker is returned.
     */
    private ImageSelectActivity start(ChooseImagesRequest request, boolean full, boolean direct) {
        Intent intent = new Intent(BaseApplication.appContext, ImageSelectActivity.class)
                .putExtra(ImageSelectActivity.EXTRA_CHOOSE_IMAGES_REQUEST, request)
                .putExtra(ImageSelectActivity.EXTRA_FULL_MODE, full)
                .putExtra(ImageSelectActivity.EXTRA_DIRECT_PREVIEW, direct)
                .putExtra(ImageSelectActivity.EXTRA_ORIGINAL_MODE, null != request && request.originalMode);
        ActivityController<ImageSelectActivity> controller = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup();
        controllers.add(controller);
        Waiter.until(() -> 3 == grid(controller.get()).getAdapter().getCount());
        return controller.get();
    }

    /**
     * The tests pass -1 where a limit must not refuse anything.
     */
    private static ChooseImagesRequest limits(int count, long single, long total) {
        ChooseImagesRequest request = new ChooseImagesRequest();
        request.chooseLimit.maxSelectCount = count;
        request.chooseLimit.maxSingleSize = single;
        request.chooseLimit.maxTotalSize = total;
        return request;
    }

    /**
     * Clicks through a fresh view from the adapter with the position as id, then idles the main
     * looper so any toast or view update the click posts has happened before the caller asserts.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static GridView grid(Activity picker) {
        return picker.findViewById(R.id.image_gridview);
    }

    private static List<ImageItem> sent(Activity picker) {
        return (List<ImageItem>) shadowOf(picker).getResultIntent().getSerializableExtra(ImageSelectActivity.RESULT_IMAGES);
    }

    /**
     * Takes an activity or a view; an activity is searched from its decor view.
     */
    private static String text(Object view, int id) {
        view = view instanceof Activity ? ((Activity) view).getWindow().getDecorView() : view;
        return ((TextView) ((View) view).findViewById(id)).getText().toString();
    }

    @Test
    public void albumsAndImagesShowTheirDataAndSelectionKeepsToTheLimits() {
        ImageSelectActivity picker = start(limits(2, -1, -1), false, false);
        ListView albums = picker.findViewById(R.id.album_list);
        GridView grid = grid(picker);
        ImageAlbumItem all = (ImageAlbumItem) albums.getAdapter().getView(0, null, albums);
        assertEquals("所有图片 3 images", text(all, R.id.image_album_name) + " " + text(all, R.id.image_total));
        assertEquals("所有图片", text(picker, R.id.album_name));
        Waiter.until(() -> null != ((ImageView) all.findViewById(R.id.album_image)).getDrawable());

        // The third pick breaks the count of two and is refused; tapping position 0 again clears
        // it, leaving only position 1 selected.
        click(grid, 0);
        click(grid, 1);
        click(grid, 2);
        assertEquals("Select 2 images at most", ShadowToast.getTextOfLatestToast());
        click(grid, 0);
        assertEquals("Send (1)", text(picker, R.id.image_select_send));
        ImageSelectItemView cell = (ImageSelectItemView) grid.getAdapter().getView(1, null, grid);
        assertTrue(((CheckBox) cell.findViewById(R.id.image_select)).isChecked());
        Waiter.until(() -> null != ((ImageView) cell.findViewById(R.id.image_item)).getDrawable());

        // The two named albums may follow the all-images row in either order, so the Shots row is
        // found by its name.
        int shots = "Shots".equals(text(albums.getAdapter().getView(1, null, albums), R.id.image_album_name)) ? 1 : 2;
        click(albums, shots);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Shots", text(picker, R.id.album_name));
        // The pick made in Camera survives the album switch: selecting i3 here gives two images,
        // sent in the order picked.
        click(grid, 0);
        picker.findViewById(R.id.image_select_send).performClick();
        List<ImageItem> sent = sent(picker);
        assertEquals(2, sent.size());
        assertEquals("i3.png", sent.get(1).title);

        // One byte below an image's size. Each round taps two images under one limit: a
        // single-size cap of under refuses both; a total cap of imageSize takes the first and
        // refuses the second, since two would total 2 * imageSize; with no request and the
        // full-image box checked, the global full-size limit refuses both.
        long under = imageSize - 1;
        AppState.fullImageSizeLimit = under;
        ChooseImagesRequest[] requests = {limits(9, under, -1), limits(9, -1, imageSize), null};
        String[] refusals = {"An image may be %dB at most", "The images may total %dB at most", "A full-size image may be %dB at most"};
        for (int i = 0; i < 3; i++) {
            picker = start(requests[i], false, false);
            ((CheckBox) picker.findViewById(R.id.full_image_check)).setChecked(2 == i);
            click(grid(picker), 1);
            click(grid(picker), 0);
            assertEquals(String.format(refusals[i], 1 == i ? imageSize : under), ShadowToast.getTextOfLatestToast());
            assertEquals(1 == i ? 1 : 0, picker.selectedImages.size());
        }
    }

    @Test
    public void inFullOrOriginalModeATapPreviewsOrReturnsTheImage() {
        // Full mode without direct preview: a tap opens the preview for a result instead of
        // selecting; position 2 is the oldest image, i1.
        ImageSelectActivity picker = start(null, true, false);
        click(grid(picker), 2);
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class, request).setup();
        controllers.add(preview);
        assertEquals("i1.png", text(preview.get(), R.id.preview_title));
        preview.get().findViewById(R.id.preview_send).performClick();
        // The preview's result code and intent are fed back to the picker, which then finishes
        // with the previewed image marked selected.
        shadowOf(picker).receiveResult(request, shadowOf(preview.get()).getResultCode(), shadowOf(preview.get()).getResultIntent());
        assertTrue(picker.isFinishing());
        List<ImageItem> sent = sent(picker);
        assertEquals("i1.png", sent.get(0).title);
        assertTrue(sent.get(0).isSelected);

        // With direct preview as well, a tap returns the newest image at once, with no preview in
        // between.
        picker = start(null, true, true);
        click(grid(picker), 0);
        sent = sent(picker);
        assertEquals("i3.png", sent.get(0).title);

        // Original mode with a total cap one byte under an image: the tap is refused with the
        // total-size toast and no preview opens.
        ChooseImagesRequest original = limits(9, -1, imageSize - 1);
        original.originalMode = true;
        picker = start(original, false, false);
        click(grid(picker), 0);
        assertEquals("The images may total " + (imageSize - 1) + "B at most", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivityForResult());
    }
}
