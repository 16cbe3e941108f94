/*
 * Reads image and video entries from the device's shared media store through a ContentResolver,
 * turns each row into a MediaBean for the selector, and formats video lengths as hh:mm:ss; it also
 * exposes one remote lookup of media metadata. getImages and getVideos each run a sorted query and
 * walk the cursor backwards, so the newest entries come first. getVideos first builds a
 * video-id-to-thumbnail map with getVideoThumbnails and falls back to the file path when a video
 * has no thumbnail. Every query closes its cursor in a finally block, and a null cursor gives an
 * empty result rather than an error.
 */
package com.altavio.modules.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.MediaModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.selector.bean.MediaBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum MediaService {

    /**
     * The single enum constant makes this a process-wide singleton; the fields below are set up
     * once, when the enum class is initialized.
     */
    INSTANCE;

    /**
     * Selection with three placeholders, so any query that uses it must pass exactly three MIME
     * strings, matched in order.
     */
    String QUERY_IMAGE_MIME_TYPE = "mime_type=? or mime_type=? or mime_type=?";

    /**
     * Retrofit client used only by getMediaExtraByBosId.
     */
    MediaModel mMediaModel = RetrofitHelper.create("https://files.service.example", MediaModel.class);

    /**
     * 获取相册里面的图片
     */
    public List<MediaBean> getImages(Context context) {

        List<MediaBean> mImageMediaBeanList = new ArrayList<>();
        getImageThumbnails(context);
        MediaBean mMediaBean;
        String[] imageMimeType = {"image/jpeg", "image/jpg", "image/png"};

        Cursor mCursor = null;
        try {
            //获得图片
            ContentResolver mContentResolver = context.getContentResolver();
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // A null projection returns all columns; the sort column has no direction, so rows
            // come oldest-modified first and the backwards walk below yields the newest first.
            mCursor = mContentResolver.query(mImageUri, null, QUERY_IMAGE_MIME_TYPE, imageMimeType, MediaStore.Files.FileColumns.DATE_MODIFIED);

            if (mCursor == null) {
                return mImageMediaBeanList;
            }

            //遍历所有图片
            if (mCursor.moveToLast()) {
                // Starting at moveToLast and stepping with moveToPrevious visits each row once,
                // from last to first; an empty cursor makes moveToLast false and the list stays
                // empty.
                do {
                    mMediaBean = new MediaBean();
                    mMediaBean.url = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    mMediaBean.id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    mMediaBean.name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // Images use their own file path as the thumbnail.
                    mMediaBean.thumbnailUrl = mMediaBean.url;
                    mMediaBean.type = "picture";

                    mImageMediaBeanList.add(mMediaBean);
                } while (mCursor.moveToPrevious());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return mImageMediaBeanList;
    }

    /**
     * 获取所有的相册预览图
     */
    public HashMap<String, String> getImageThumbnails(Context context) {
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        HashMap<String, String> thumbileMap = new HashMap<>();

        Cursor mCursor = null;
        try {
            mCursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            if (mCursor == null) {
                return thumbileMap;
            }

            if (mCursor.moveToFirst()) {
                do {
                    // Column 0 is the image id and column 1 the thumbnail path, following the
                    // projection order; a repeated image id keeps the last path read.
                    thumbileMap.put(mCursor.getString(0), mCursor.getString(1));
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return thumbileMap;
    }

    /**
     * 获取相册里面的视频
     */
    public List<MediaBean> getVideos(Context context) {

        List<MediaBean> mVideoMediaBeanList = new ArrayList<>();
        HashMap<Integer, String> thumb = getVideoThumbnails(context);
        MediaBean mMediaBean;

        Cursor mCursor = null;
        try {
            //获得视频
            ContentResolver mContentResolver = context.getContentResolver();
            Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // Sorted ascending by date added, so the backwards walk lists the most recently added
            // videos first.
            mCursor = mContentResolver.query(mVideoUri, null, null, null, MediaStore.Files.FileColumns.DATE_ADDED);

            if (mCursor == null) {
                return mVideoMediaBeanList;
            }

            //遍历所有视频
            if (mCursor.moveToLast()) {
                do {
                    // Inside a do-while, the continue below jumps to the moveToPrevious condition,
                    // so a skipped zero-length row still advances the cursor.
                    int duration = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    //时长为0的视频过滤掉
                    if (duration == 0) continue;

                    mMediaBean = new MediaBean();
                    mMediaBean.url = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    mMediaBean.id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    mMediaBean.name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // The thumbnail map is keyed by Integer, so the id is read with getInt to box
                    // to a matching key; a video with no thumbnail row gives null here.
                    mMediaBean.thumbnailUrl = thumb.get(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mMediaBean.duration = duration;
                    // Duration is in milliseconds and the integer division truncates: 90500 ms
                    // becomes 90 seconds and is formatted as 00:01:30.
                    mMediaBean.durationStr = convertSecondToHMS(duration / 1000);
                    mMediaBean.type = "video";

                    if (mMediaBean.thumbnailUrl == null) {
                        mMediaBean.thumbnailUrl = mMediaBean.url;
                    }

                    mVideoMediaBeanList.add(mMediaBean);
                } while (mCursor.moveToPrevious());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return mVideoMediaBeanList;
    }

    /**
     * 获取所有的视频预览图
     */
    public HashMap<Integer, String> getVideoThumbnails(Context context) {
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA};
        HashMap<Integer, String> thumbileMap = new HashMap<>();

        Cursor mCursor = null;
        try {
            mCursor = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            if (mCursor == null) {
                return thumbileMap;
            }

            if (mCursor.moveToFirst()) {
                do {
                    // The key is the video id as an int, so getVideos can look it up by the row
                    // id.
                    thumbileMap.put(mCursor.getInt(0), mCursor.getString(1));
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return thumbileMap;
    }

    /**
     * 将秒数转换为时分秒样式
     */
    public String convertSecondToHMS(int second) {
        // Worked example: 36066 seconds gives h = 10, m = 66 / 60 = 1, s = 6, formatted as
        // 10:01:06. Hours are not capped, so 360000 seconds gives 100:00:00.
        int h = second / 3600;
        int m = (second % 3600) / 60;
        int s = second % 60;
        return String.format("%s:%s:%s", padToTwoDigits(h), padToTwoDigits(m), padToTwoDigits(s));
    }

    /**
     * 不足两位时补0
     * @param time 小时、分、秒
     * @return 两位数的字符串
     */
    private String padToTwoDigits(int time) {
        // Only values below 10 get a leading zero; larger values are printed in full.
        return (time < 10) ? "0" + time : String.valueOf(time);
    }

    /**
     * 根据 bosId 获取对应 MediaExtra
     */
    public Observable<MediaExtra> getMediaExtraByBosId(String bosId) {
        // Delegates the request to the Retrofit model and wraps the result with RxApi.createApi.
        return RxApi.createApi(mMediaModel.getMediaExtraByBosId(bosId));
    }

    public static void main(String[] args) {
        // Prints the formatted result for 36066 seconds, which is 10:01:06.
        System.out.println(INSTANCE.convertSecondToHMS(36066));
    }
}
