/*
 * Each MediaStore test installs a FakeMediaStore provider under the MediaStore authority, fills it
 * through the content resolver, then calls the library singleton. The library is bound to the
 * application context before every test. Files the image scan looks at are real files in a
 * TemporaryFolder, so their existence and size on disk matter. The FileBrowser tests use that
 * folder or made-up paths, and one stores an entry through FileDbService and reads the row back
 * with SQL.
 */
package com.selnotro.atwork.infrastructure.model.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.foreverht.db.service.file.FileDbService;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.file.FileInfo.FileType;
import com.selnotro.atwork.testing.FakeMediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MediaLibrary's MediaStore scans; FileBrowser's listing and file records. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** Answers no cursor, as a missing provider does. */
    public static class SilentMediaStore extends FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every scan must turn this null cursor into an empty result, as
            // anEmptyOrSilentStoreGivesEmptyScans checks.
            return null;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MediaLibrary library = MediaLibrary.getInstance();

    @Before
    public void setUp() {
        library.init(BaseApplication.appContext);
    }

    /**
     * Takes alternating column names and values, so pairs must have even length. Numbers are
     * widened to long; anything else is cast to String, so a null value is stored as a null
     * String.
     */
    private static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) values.put((String) pairs[i], ((Number) value).longValue());
            else values.put((String) pairs[i], (String) value);
        }
        BaseApplication.appContext.getContentResolver().insert(uri, values);
    }

    /**
     * Writes a real file so scans that check the disk find it, and returns its full path for the
     * _data column.
     */
    private String file(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes());
        return file.getPath();
    }

    /**
     * Inserts into the external images table, giving bucket b the display name Album b.
     */
    private static void image(int id, String bucket, String path, int size, long added, String taken) {
        insert(Images.Media.EXTERNAL_CONTENT_URI, "_id", id, "bucket_id", bucket, "_data", path, "_size", size,
                "bucket_display_name", "Album " + bucket, "datetaken", taken, "date_added", added);
    }

    @Test
    public void audioFilesAreListedOldestFirstAndCounted() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Inserted newest first (id 2, then 1), so the oldest-first result can't come from
        // insertion order.
        for (int id = 2; id >= 1; id--) {
            // Both rows have the title Song but come back as song.amr and b.mp3. The listed title
            // is the file name from _data, not the title column.
            insert(Audio.Media.EXTERNAL_CONTENT_URI, "_id", id, "title", "Song", "album", "A" + id,
                    "artist", "X", "_data", 1 == id ? "song.amr" : "/sdcard/Music/b.mp3", "_display_name", "d",
                    "year", null, "duration", 5000, "_size", 100 * id, "date_added", 10 * id);
        }

        List<AudioFile> audio = library.queryAudio();

        assertEquals(1, audio.get(0).audioId);
        assertEquals("song.amr", audio.get(0).title);
        // Sizes are 100 times the id, so 100 confirms this is row 1.
        assertEquals(100, audio.get(0).size);
        assertEquals("b.mp3", audio.get(1).title);
        assertEquals(2, library.getAudioCount());
    }

    @Test
    public void videosTakeTheirThumbnailFromTheExternalStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Only video 7 has an external thumbnail. Video 8's thumbnail is in the internal table and
        // is not used, so its thumbnailPath stays null.
        insert(Video.Thumbnails.EXTERNAL_CONTENT_URI, "_data", "/thumbs/7.jpg", "video_id", 7);
        insert(Video.Thumbnails.INTERNAL_CONTENT_URI, "_data", "/internal/8.jpg", "video_id", 8);
        for (int id = 7; id <= 8; id++) {
            insert(Video.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/DCIM/v" + id + ".mp4", "_id", id,
                    "_size", 4096);
        }

        List<VideoItem> videos = library.queryVideos();

        assertEquals("v7.mp4", videos.get(0).videoTitle);
        assertEquals(4096, videos.get(0).size);
        assertEquals("/thumbs/7.jpg", videos.get(0).thumbnailPath);
        assertNull(videos.get(1).thumbnailPath);
        assertEquals(2, library.getVideoCount());
    }

    @Test
    public void imagesOnDiskAreGroupedByAlbumNewestFirstWithoutDuplicatesOnRescan() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // sized0.png reports size 0 but has content on disk; missing.jpg has no file; empty.jpg is
        // a zero-byte file. The counts below show that only the first of these is kept.
        image(1, "a", file("old.jpg", "x"), 1, 100, "1500");
        image(2, "a", file("new.jpg", "x"), 1, 300, null);
        image(3, "b", file("sized0.png", "x"), 0, 200, "7");
        image(4, "b", folder.getRoot() + "/missing.jpg", 10, 400, "8");
        image(5, "b", file("empty.jpg", ""), 0, 500, "9");
        // A thumbnail row for image 2 only, so new.jpg gets /thumbs/2.jpg.
        insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, "_id", 1, "image_id", 2, "_data", "/thumbs/2.jpg");

        // Scanning twice before checking counts shows that a rescan doesn't add the same images
        // again.
        library.getBuckets(true, true);
        List<ImageBucket> buckets = library.getBuckets(true, true);

        assertEquals(3, buckets.size());
        // The first bucket is the combined one, counting the three kept images across both albums.
        assertEquals("所有图片", buckets.get(0).bucketName);
        assertEquals(3, buckets.get(0).count);
        // The order of the two albums after the combined bucket isn't fixed, so album a is found
        // by name.
        ImageBucket albumA = "Album a".equals(buckets.get(1).bucketName) ? buckets.get(1) : buckets.get(2);
        assertEquals(2, albumA.count);
        ImageItem newest = albumA.items.get(0);
        assertEquals("new.jpg", newest.title);
        assertEquals("/thumbs/2.jpg", newest.thumbnailPath);
        // A null datetaken reads as 0.
        assertEquals(Long.valueOf(0), newest.takenTimeStamp);
        assertEquals(Long.valueOf(1500), albumA.items.get(1).takenTimeStamp);
        assertEquals(3, library.getImageCount());
        assertEquals(3, library.getAllImages().size());
        // The latest-image lookup gives id 5, the empty.jpg row the buckets leave out. So this
        // lookup doesn't apply the disk checks.
        assertEquals(Integer.valueOf(5),
                MediaLibrary.getLatestImageValues(BaseApplication.appContext).getAsInteger(Images.Media._ID));
    }

    @Test
    public void anEmptyOrSilentStoreGivesEmptyScans() {
        // Runs the same checks on an empty store and on one whose queries return null.
        for (Class<? extends FakeMediaStore> store : Arrays.asList(FakeMediaStore.class, SilentMediaStore.class)) {
            Robolectric.setupContentProvider(store, MediaStore.AUTHORITY);
            assertTrue(library.queryAudio().isEmpty());
            assertTrue(library.queryVideos().isEmpty());
            assertEquals(0, library.getAudioCount() + library.getVideoCount() + library.getImageCount());
            List<ImageBucket> buckets = library.getBuckets(true, true);
            // The combined bucket appears, with count 0, only when the second argument is true.
            assertEquals(1, buckets.size());
            assertEquals(0, buckets.get(0).count);
            assertTrue(library.getBuckets(true, false).isEmpty());
            assertEquals(0, MediaLibrary.getLatestImageValues(BaseApplication.appContext).size());
        }
    }

    @Test
    public void aFileEntryIsSavedAsAFileRecord() throws Exception {
        // 2048 NUL characters encode to one byte each, so the file is 2048 bytes. The upper-case
        // .MP4 still maps to File_Video.
        String path = file("Clip.MP4", new String(new char[2048]));
        FileBrowser.FileEntry entry = new FileBrowser.FileEntry(path);

        assertTrue(FileDbService.getInstance().saveFileInfo(entry.toFileInfo(entry)));
        // A blank FileInfo is refused with false.
        assertFalse(FileDbService.getInstance().saveFileInfo(new FileInfo()));

        // Joins the columns with | into one string so a single comparison checks them all.
        Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery("SELECT file_path || '|' ||"
                + " title || '|' || size || '|' || file_type || '|' || is_dir FROM " + FileDbService.TABLE
                + " WHERE file_path = ?", new String[]{path});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(path + "|Clip.MP4|2048|File_Video|0", cursor.getString(0));
        cursor.close();
        // Passing null gives null rather than a record.
        assertNull(entry.toFileInfo(null));
    }

    @Test
    public void theExtensionTellsTheFileType() throws Exception {
        FileBrowser.FileEntry entry = new FileBrowser.FileEntry(file("Photo.JPeG", "x"));
        // The extension is lower-cased, so JPeG reads as jpeg.
        assertEquals("jpeg", entry.extension);
        assertEquals(FileType.File_Image, entry.fileType);
        // Dots in a directory name don't count: a.b is a folder, and README, with no extension of
        // its own, is unknown.
        assertEquals(FileType.File_Audio, FileInfo.getFileType("/sdcard/a.b/voice.amr"));
        assertEquals(FileType.File_Unknown, FileInfo.getFileType("/sdcard/a.b/README"));
        // A null path gives File_Unknown rather than an exception.
        assertEquals(FileType.File_Unknown, FileInfo.getFileType(null));
    }

    @Test
    public void aListingSkipsHiddenFilesAndPutsDirectoriesFirst() throws Exception {
        file("b.txt", "x");
        file("A.txt", "xyz");
        // Dot-files are hidden and left out of the listing.
        file(".hidden", "x");
        assertTrue(new File(folder.getRoot(), "zdir").mkdir());

        ArrayList<String> names = new ArrayList<>();
        for (FileBrowser.FileEntry entry : new FileBrowser(null, null, folder.getRoot().getPath()).entries) {
            names.add(entry.name + (entry.checkDirectory() ? "/" : ":" + entry.size));
        }
        // Directories come first, then files ordered by name regardless of case (A before b), with
        // sizes in bytes.
        assertEquals("[zdir/, A.txt:3, b.txt:1]", names.toString());

        ArrayList<FileBrowser.FileEntry> passed = new ArrayList<>();
        // Passed-in entries are used as given, in their order, instead of listing the directory:
        // /nowhere doesn't exist, and b stays before a.
        passed.add(new FileBrowser.FileEntry("/nowhere/b.txt"));
        passed.add(new FileBrowser.FileEntry("/nowhere/a.txt"));
        assertEquals("b.txt", new FileBrowser(passed, null, "/nowhere").entries.get(0).name);
        // A null path falls back to /sdcard.
        assertEquals("/sdcard", new FileBrowser(null, null, null).path);
    }
}
