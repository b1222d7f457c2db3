/*
 * Robolectric tests for FileSelectActivity: the recent-file list read from FileDbService, the
 * count and size limits given as extras, the drive's result round trip, and local storage browsed
 * by category. start() builds a picker from its limits and records each controller, so tearDown
 * destroys every picker built in a test, including the ones replaced inside loops. Local storage
 * data comes from real files on the emulated external storage plus rows put into FakeMediaStore.
 * Two private fragment fields, an executor and a handler, are read by reflection so tests can wait
 * for background loads and check pending messages.
 */
package com.selnotro.atwork.modules.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.file.FileDbService;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.file.FileBrowser;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.fragment.FileTraversalFragment;
import com.selnotro.atwork.modules.file.fragment.LocalFileFragment;
import com.selnotro.atwork.testing.FakeMediaStore;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file picker: recent files, limits, the drive, local storage by category. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {

    /**
     * Filled by start(); several pickers may be built in one test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Destroys every picker built in the test, not just the last.
            controller.destroy();
        }
    }

    private FileSelectActivity start(boolean multi, int maxCount, long maxSingle, long maxTotal) {
        // A size limit of -1 imposes no limit in these tests; the drive row is always shown.
        Intent intent = new Intent(BaseApplication.appContext, FileSelectActivity.class)
                .putExtra(FileSelectActivity.EXTRA_MULTI_SELECT, multi)
                .putExtra(FileSelectActivity.EXTRA_MAX_SELECT_COUNT, maxCount)
                .putExtra(FileSelectActivity.EXTRA_MAX_SINGLE_FILE_SIZE, maxSingle)
                .putExtra(FileSelectActivity.EXTRA_MAX_TOTAL_FILE_SIZE, maxTotal)
                .putExtra(FileSelectActivity.EXTRA_SHOW_DROPBOX_ITEM, true);
        ActivityController<FileSelectActivity> controller = Robolectric.buildActivity(FileSelectActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void record(String path, long size, long date) {
        // Saving the same path twice with different dates creates two records, which the recent
        // list must show once.
        FileBrowser.FileEntry entry = new FileBrowser.FileEntry(path);
        FileInfo file = entry.toFileInfo(entry);
        file.size = size;
        file.date = date;
        FileDbService.getInstance().saveFileInfo(file);
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static String texts(AdapterView<?> list, int id) {
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** A page's own executor or handler, which no view shows. */
    private static <T> T field(Fragment page, String name) throws Exception {
        java.lang.reflect.Field field = page.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked cast; the caller's target type decides T.
        return (T) field.get(page);
    }

    private static ListView recent(FileSelectActivity picker) {
        ListView recent = picker.findViewById(R.id.recent_files_listview);
        // The recent list gets its adapter after an asynchronous load, so callers wait here.
        Waiter.until(() -> null != recent.getAdapter());
        return recent;
    }

    @Test
    public void recentFilesAreListedOnceNewestFirstAndEachLimitIsRefusedWithItsToast() {
        // a.txt is recorded at dates 100 and 200, and b.mp3 at 300.
        record("/sdcard/a.txt", 10, 100);
        record("/sdcard/b.mp3", 20, 300);
        record("/sdcard/a.txt", 10, 200);

        FileSelectActivity picker = start(true, 2, -1, -1);
        ListView recent = recent(picker);
        // a.txt appears once, and b.mp3 (date 300) comes before a.txt (newest date 200).
        assertEquals("[b.mp3, a.txt]", texts(recent, R.id.file_title));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.current_file_tv).getVisibility());
        // Picks b.mp3 and then a.txt, which is within the limit of 2 and gives "Send (2)".
        click(recent, 0);
        click(recent, 1);
        assertEquals("Send (2)", ((TextView) picker.findViewById(R.id.file_select_send)).getText().toString());
        // Clicking b.mp3 again deselects it, leaving a.txt first.
        click(recent, 0);
        assertEquals("a.txt", picker.selectedFiles.get(0).title);

        // Each row is count, single-size and total-size limits; picking a.txt (10B) and then b.mp3
        // (20B) breaks exactly one of them: 2 files > 1, 20 > 15, 10 + 20 = 30 > 25.
        long[][] limits = {{1, -1, -1}, {9, 15, -1}, {9, -1, 25}};
        String[] refusals = {"Select 1 files at most", "A file may be 15B at most", "The files may total 25B at most"};
        for (int i = 0; i < limits.length; i++) {
            picker = start(true, (int) limits[i][0], limits[i][1], limits[i][2]);
            click(recent(picker), 1);
            click(recent(picker), 0);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // The refused second pick leaves only a.txt selected.
            assertEquals(1, picker.selectedFiles.size());
        }

        // In single-select mode, the first pick ends the picker and returns the file.
        picker = start(false, 9, -1, -1);
        click(recent(picker), 0);
        assertTrue(picker.isFinishing());
        List<FileInfo> result = (List<FileInfo>) shadowOf(picker).getResultIntent().getSerializableExtra(FileSelectActivity.RESULT_FILES);
        assertEquals("b.mp3", result.get(0).title);
    }

    @Test
    public void theDriveRowOpensTheDriveAndItsResultClosesThePicker() throws Exception {
        // The drive needs a signed-in session, so this test starts its own server and stops it in
        // finally.
        ReplacementServer server = TestSession.startServer();
        try {
            TestSession.signIn("alice", "alice123");
            FileSelectActivity picker = start(true, 9, -1, -1);
            picker.findViewById(R.id.select_dropbox_file_layout).performClick();
            // The drive is built from the exact intent the picker sent for a result, so its extras
            // reach the drive.
            Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
            SaveToDropboxActivity drive = Robolectric.buildActivity(SaveToDropboxActivity.class, request).setup().get();
            // alice's session shows her user id u001 and the domain on the drive page.
            assertEquals("User u001 · atwork", ((TextView) drive.findViewById(R.id.dropbox_owner)).getText().toString());
            drive.findViewById(R.id.dropbox_done).performClick();
            Intent chosen = shadowOf(drive).getResultIntent();

            // The drive's result is handed to the picker by hand, with the original request, the
            // drive's code and its intent.
            shadowOf(picker).receiveResult(request, shadowOf(drive).getResultCode(), chosen);

            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The picker returns the drive's chosen items unchanged as its own result.
            assertEquals(chosen.getSerializableExtra(SaveToDropboxActivity.RESULT_ITEMS),
                    shadowOf(picker).getResultIntent().getSerializableExtra(FileSelectActivity.RESULT_FILES));
        } finally {
            server.stop();
        }
    }

    @Test
    public void localStorageShowsItsCountsAndOpensImagesFilesAndFolders() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A 30-byte PDF in Downloads for the Downloads category.
        Files.write(new File(downloads, "report.pdf").toPath(), new byte[30]);
        // Two images in the Camera bucket, one audio row and one video row are inserted, each
        // pointing at a path under external storage.
        FakeMediaStore.install();
        for (int id = 1; id <= 2; id++) {
            File image = new File(storage, "p" + id + ".png");
            Files.write(image.toPath(), new byte[5]);
            FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", id, "bucket_id", "cam", "_data",
                    image.getPath(), "_size", 5, "bucket_display_name", "Camera", "date_added", id);
        }
        FakeMediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 3, "_data", storage + "/song.mp3",
                "_size", 40, "duration", 1000, "date_added", 1, "title", "Song", "album", "A", "artist", "X", "_display_name", "d", "year", "2020");
        FakeMediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 4, "_data", storage + "/clip.mp4", "_size", 50);

        // notes.txt is picked first from the recent list, so later selection counts include it.
        record("/sdcard/notes.txt", 10, 100);

        FileSelectActivity picker = start(true, 9, -1, -1);
        click(recent(picker), 0);
        picker.findViewById(R.id.select_local_file_layout).performClick();
        shadowOf(getMainLooper()).idle();
        ListView folders = picker.findViewById(R.id.local_file_folder_listview);
        // Counts arrive asynchronously; the prefix means 2 images, 1 audio and 1 video.
        Waiter.until(() -> texts(folders, R.id.folder_count).startsWith("[2, 1, 1"));
        assertEquals("[Images, Audio, Video, Downloads, Phone storage]", texts(folders, R.id.folder_title));
        // Waits until the counting executor has finished, so no background load runs during the
        // clicks below.
        Waiter.until(((ExecutorService) field(picker.getSupportFragmentManager().findFragmentByTag(LocalFileFragment.TAG), "executor"))::isTerminated);

        click(folders, 0);
        GridView grid = picker.findViewById(R.id.image_gridview);
        Waiter.until(() -> 2 == grid.getAdapter().getCount());
        // The image becomes the second selection, after notes.txt.
        click(grid, 1);
        assertEquals(FileInfo.FileType.File_Image, picker.selectedFiles.get(1).fileType);

        String[] expected = {"[song.mp3]", "[clip.mp4]", "[report.pdf]"};
        // Categories 1 to 3 are audio, video and downloads; each pick raises the selection from 2
        // to 3 and a second click brings it back to 2.
        for (int category = 1; category <= 3; category++) {
            // Pops back to the folder list before opening the next category.
            picker.getSupportFragmentManager().popBackStackImmediate();
            click(picker.findViewById(R.id.local_file_folder_listview), category);
            ListView files = picker.findViewById(R.id.file_list_view);
            Waiter.until(() -> 0 < files.getAdapter().getCount());
            assertEquals(expected[category - 1], texts(files, R.id.file_title));
            click(files, 0);
            assertEquals(3, picker.selectedFiles.size());
            click(files, 0);
            assertEquals(2, picker.selectedFiles.size());
        }

        picker.getSupportFragmentManager().popBackStackImmediate();
        // Category 4, phone storage, lists the storage root, where the images were written.
        click(picker.findViewById(R.id.local_file_folder_listview), 4);
        assertTrue(texts(picker.findViewById(R.id.file_list_view), R.id.file_title).contains("p1.png"));

        // the image picked after notes.txt shows picked when the images open again
        picker.getSupportFragmentManager().popBackStackImmediate();
        click(picker.findViewById(R.id.local_file_folder_listview), 0);
        GridView again = picker.findViewById(R.id.image_gridview);
        Waiter.until(() -> 2 == again.getAdapter().getCount());
        // The image picked earlier is shown checked when the grid is rebuilt.
        assertTrue(((CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.image_select)).isChecked());

        // the audio page left before its files show takes its pending load along
        picker.getSupportFragmentManager().popBackStackImmediate();
        ListView last = picker.findViewById(R.id.local_file_folder_listview);
        // Clicks audio without idling the looper, so its file load is still pending.
        last.performItemClick(last.getAdapter().getView(1, null, last), 1, 1);
        // Adds the audio fragment now, so it can be found by tag before its load is delivered.
        picker.getSupportFragmentManager().executePendingTransactions();
        Fragment audio = picker.getSupportFragmentManager().findFragmentByTag(FileTraversalFragment.TAG);
        ((ExecutorService) field(audio, "executor")).awaitTermination(10, TimeUnit.SECONDS);
        Handler loaded = field(audio, "mHandler");
        picker.getSupportFragmentManager().popBackStackImmediate();
        // Popping the page must remove the message the finished load left on its handler.
        assertFalse(loaded.hasMessages(18));
    }
}
