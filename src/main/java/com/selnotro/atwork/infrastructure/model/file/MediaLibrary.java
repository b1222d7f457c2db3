/*
 * Reads audio, video and image records from Android's external media store through one shared
 * ContentResolver and turns them into AudioFile, VideoItem and ImageItem lists. init must run
 * before any query method, because the resolver is only set there. Images are grouped into
 * ImageBucket objects by folder id, and every kept image is also added to the shared images list.
 * getBuckets, getImageCount and getAllImages clear and refill that list, so any list they handed
 * out changes on the next such call. Each query opens a cursor, walks it from the first row and
 * closes it afterwards.
 */
package com.selnotro.atwork.infrastructure.model.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.selnotro.atwork.infrastructure.utils.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MediaLibrary {

    final String TAG = getClass().getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static MediaLibrary instance = null;
    private ContentResolver contentResolver;
    /**
     * queryImageBuckets adds every image it keeps to this list, newest first across all folders.
     * getBuckets and getAllImages clear it before each refill, and the same list object is handed
     * out to callers.
     */
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Set to true after an image scan finishes. Nothing in this class sets it back.
     */
    boolean imagesLoaded = false;

    private MediaLibrary() {

    }

    public static MediaLibrary getInstance() {
        if (null == instance) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    /**
     * Takes the resolver from the application context, not the context passed in. The query
     * methods use this field, so they fail with a null resolver if this has not been called.
     */
    public void init(Context context) {
        contentResolver = context.getApplicationContext().getContentResolver();
    }

    public ArrayList<AudioFile> queryAudio() {
        ArrayList<AudioFile> files = new ArrayList<>();
        // Reads all columns, with the oldest-added audio first.
        Cursor cursorAudio = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " ASC");
        // A null cursor, or one with no rows, gives an empty list.
        if (cursorAudio != null && cursorAudio.moveToFirst()) {
            do {
                AudioFile audioFile = new AudioFile();
                audioFile.audioId = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                audioFile.title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                audioFile.album = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                audioFile.artist = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                audioFile.path = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Replaces the store's title with the file name after the last slash.
                // "/sdcard/Music/a.mp3" has its last slash at 13, so start is 14 and the title
                // becomes "a.mp3". A path with no slash gives start 0, which keeps the whole path.
                int start = audioFile.path.lastIndexOf("/") + 1;
                int end = audioFile.path.length();
                audioFile.title = audioFile.path.substring(start, end);
                audioFile.display_name = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                audioFile.year = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                audioFile.duration = cursorAudio.getInt(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                audioFile.size = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                audioFile.addDate = cursorAudio.getLong(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                files.add(audioFile);
            } while (cursorAudio.moveToNext());
        }
        if (cursorAudio != null)
            cursorAudio.close();
        return files;
    }

    public int getAudioCount() {
        // The count is the size of freshly queried lists, so each call reads every audio row
        // again.
        return queryAudio() != null ? queryAudio().size() : 0;
    }

    public ArrayList<VideoItem> queryVideos() {
        // Maps a video id, as a string, to its thumbnail file path. It is filled before the video
        // query so that each video row can look up its thumbnail.
        HashMap<String, String> videoThumbnailsMap = new HashMap<>();
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        String[] projection = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        String[] projectionVideos = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE};
        Cursor cursorThumbnails = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        if (cursorThumbnails != null && cursorThumbnails.moveToFirst()) {
            int index = 0;
            do {
                index = cursorThumbnails.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                // When several thumbnail rows share a video id, the last one read wins.
                videoThumbnailsMap.put(cursorThumbnails.getInt(cursorThumbnails.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID)) + "", cursorThumbnails.getString(index));
            } while (cursorThumbnails.moveToNext());
        }
        if (cursorThumbnails != null)
            cursorThumbnails.close();

        // No sort order is given, so rows come in the provider's default order.
        Cursor cursorVideos = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, null, null, null);
        if (cursorVideos != null && cursorVideos.moveToFirst()) {
            do {
                int columnData = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int columnId = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int columnTitle = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                int columnMimeType = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                int columnDateTaken = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                int columnDateAdded = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED);
                int columnDateModify = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                int columnSize = cursorVideos.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                VideoItem item = new VideoItem();
                item.videoId = cursorVideos.getInt(columnId);
                item.videoPath = cursorVideos.getString(columnData);
                // Same last-slash rule as for audio, so "/sdcard/DCIM/v.mp4" gives the title
                // "v.mp4".
                int start = item.videoPath.lastIndexOf("/") + 1;
                int end = item.videoPath.length();
                item.videoTitle = item.videoPath.substring(start, end);

                item.videoType = cursorVideos.getString(columnMimeType);
                item.takenTimeStamp = cursorVideos.getLong(columnDateTaken);
                item.modifyTimeStamp = cursorVideos.getLong(columnDateModify);
                item.addedTimeStamp = cursorVideos.getLong(columnDateAdded);
                item.size = cursorVideos.getLong(columnSize);
                // Stays null when no thumbnail row matched this video id.
                item.thumbnailPath = videoThumbnailsMap.get(item.videoId + "");
                videoItems.add(item);
            } while (cursorVideos.moveToNext());
        }
        if (cursorVideos != null)
            cursorVideos.close();
        return videoItems;
    }

    public int getVideoCount() {
        // Builds the whole video list, including the thumbnail lookup, each time it is asked for a
        // count.
        return queryVideos() != null ? queryVideos().size() : 0;
    }

    /**
     * Maps an image id, as a string, to its thumbnail path. queryImageBuckets looks each image up
     * in it by the image's own id. When ids repeat, the last row read wins.
     */
    private HashMap<String, String> queryImageThumbnails() {
        String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        HashMap<String, String> thumbnails = new HashMap<>();
        if ((cursor != null) && cursor.moveToFirst()) {
            int _id;
            int image_id;
            String image_path;
            int _idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // Get the field values
                _id = cursor.getInt(_idColumn);
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);
                thumbnails.put(image_id + "", image_path);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return thumbnails;
    }

    /**
     * Reads every image, newest added first, and drops rows whose files are gone or empty. It
     * groups the rest into buckets keyed by bucket id and also adds each one to images. It never
     * clears images, so callers clear it first or the same images would appear twice.
     */
    HashMap<String, ImageBucket> queryImageBuckets() {
        long startTime = System.currentTimeMillis();
        HashMap<String, String> thumbnails = queryImageThumbnails();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        // With DATE_ADDED descending, both each bucket's items and the images list end up newest
        // first.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        HashMap<String, ImageBucket> result = new HashMap<>();

        if ((cursor != null) && cursor.moveToFirst()) {
            int _id;
            String bucketId;
            String picasaId;
            String name;
            String path;
            String title;
            long size;
            String bucketName;
            int width, height;

            int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int picasaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
            int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int columnWidth;
            int columnHeight;
            // Width and height columns are only looked up from Jelly Bean on. Below that, or when
            // getColumnIndex finds no such column, the index is -1 and the item keeps -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                columnWidth = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                columnHeight = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            } else {
                columnWidth = -1;
                columnHeight = -1;
            }

            // Counts every row, including those skipped below.
            int totalNum = cursor.getCount();

            do {
                _id = cursor.getInt(_idColumn);
                name = cursor.getString(nameColumn);
                path = cursor.getString(dataColumn);
                title = cursor.getString(titleColumn);
                size = cursor.getLong(sizeColumn);
                bucketName = cursor.getString(bucketNameColumn);
                bucketId = cursor.getString(bucketIdColumn);
                picasaId = cursor.getString(picasaIdColumn);
                width = -1;
                height = -1;
                if (-1 != columnWidth) {
                    width = cursor.getInt(columnWidth);
                }

                if (-1 != columnHeight) {
                    height = cursor.getInt(columnHeight);
                }
                File file = new File(path);
                // Skips a row whose file does not exist, or whose size is 0 both in the store and
                // on disk. Because && binds tighter than ||, a missing file is skipped whatever
                // its size. A store size of 0 with a non-empty file is kept.
                if (!file.exists() || size == 0 && 0 == file.length()) {
                    continue;
                }
                long dateTake = NumberUtil.parseLong(cursor.getString(dateTakenColumn));

                Log.i(TAG, _id + ", bucketId: " + bucketId + ", picasaId: " + picasaId + " name:" + name
                        + " path:" + path + " title: " + title + " size: " + size + " bucket: " + bucketName + "taken_date:" + dateTake + "---");
                // The first kept row of a bucket creates it and sets its name. Later rows with the
                // same bucket id only add items.
                ImageBucket bucket = result.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    result.put(bucketId, bucket);
                    bucket.items = new ArrayList<>();
                    bucket.bucketName = bucketName;
                }
                // Raised once for each item added, so count equals items.size() for every bucket
                // built here.
                bucket.count++;
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = _id;
                imageItem.imagePath = path;
                // Uses the same string key as queryImageThumbnails, the image id. The value is
                // null when the image has no thumbnail row.
                imageItem.thumbnailPath = thumbnails.get(_id + "");
                imageItem.takenTimeStamp = dateTake;
                imageItem.title = title;
                // The title read from the cursor above is replaced by the file name, so
                // "/sdcard/DCIM/Camera/IMG_1.jpg" gives "IMG_1.jpg".
                int start = imageItem.imagePath.lastIndexOf("/") + 1;
                int end = imageItem.imagePath.length();
                imageItem.title = imageItem.imagePath.substring(start, end);
                imageItem.size = size;
                imageItem.width = width;
                imageItem.height = height;
                bucket.items.add(imageItem);
                images.add(imageItem);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Set even when the cursor was null or empty.
        imagesLoaded = true;
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "use time: " + (endTime - startTime) + " ms");
        return result;
    }

    /**
     * Uses the given context's resolver, so it does not depend on init or the shared instance.
     * Only the first row, which is the most recently added image, is copied into the result. A
     * null cursor or no rows gives an empty ContentValues.
     */
    public static ContentValues getLatestImageValues(Context context) {
        ContentValues values = new ContentValues();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if ((cursor != null) && cursor.moveToFirst()) {
            int _id;
            String bucketId;
            String picasaId;
            String name;
            String path;
            String title;
            int size;
            String bucketName;

            int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int picasaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
            int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            _id = cursor.getInt(_idColumn);
            name = cursor.getString(nameColumn);
            path = cursor.getString(dataColumn);
            title = cursor.getString(titleColumn);
            // Read as an int here, while queryImageBuckets reads size as a long.
            size = cursor.getInt(sizeColumn);
            bucketName = cursor.getString(bucketNameColumn);
            bucketId = cursor.getString(bucketIdColumn);
            picasaId = cursor.getString(picasaIdColumn);

            values.put(MediaStore.Images.Media._ID, _id);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.SIZE, size);
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
            values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
            values.put(MediaStore.Images.Media.PICASA_ID, picasaId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    /**
     * Runs a fresh image scan on every call. When requested, the first entry is an all-images
     * group whose items is the shared images list itself. The folder buckets follow in HashMap
     * iteration order, which has no set sequence.
     */
    public List<ImageBucket> getBuckets(boolean refresh, boolean addAllImageGroup) {

        // Cleared before the scan because queryImageBuckets only adds to the list.
        images.clear();
        List<ImageBucket> list = new ArrayList<>();

        HashMap<String, ImageBucket> buckets = queryImageBuckets();
        ImageBucket allImages = new ImageBucket();
        allImages.bucketName = "所有图片";
        // Read after the scan so it counts the images just kept. For example, 3 kept in one folder
        // and 2 in another give 5.
        allImages.count = images.size();
        // Replaces the identifier the field initializer already made, so this group gets a new one
        // on every call.
        allImages.identifier = UUID.randomUUID().toString();
        allImages.items = images;
        if (addAllImageGroup) {
            list.add(allImages);
        }
        if (buckets == null)
            return list;

        Iterator<Map.Entry<String, ImageBucket>> iterator = buckets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImageBucket> entry = iterator.next();
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * Adds up the folder buckets only, leaving out the all-images group so that no image is
     * counted twice. Each call rescans the store and refills images.
     */
    public int getImageCount() {

        int count = 0;
        for (ImageBucket imageBucket : getBuckets(true, false)) {
            count += imageBucket.items.size();
        }
        return count;
    }

    /**
     * Returns the shared images list, not a copy. A later getBuckets, getImageCount or
     * getAllImages call clears and refills the same list the caller is holding.
     */
    public List<ImageItem> getAllImages() {
        if (images == null) {
            images = new ArrayList<>();
        }

        // getBuckets clears the list again, so the result holds a single pass of kept images,
        // newest added first.
        images.clear();
        getBuckets(true, true);
        return images;
    }
}
