/*
 * Reads a video file's pixel size from its metadata and returns it as a list of width then height
 * as shown on screen, swapping the two for videos rotated by 90 or 270 degrees. A single shared
 * instance, created on first use, holds the app's ContentResolver.
 */
package cn.com.pc.auto.x.meida;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.com.pc.auto.x.AutoXApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaFileViewModel {
    private final ContentResolver mContentResolver;

    private static volatile MediaFileViewModel sInstance;

    private MediaFileViewModel() {
        mContentResolver = AutoXApp.gContext.getContentResolver();
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to other threads, and the second null check stops two threads that both passed the first
     * check from building two instances.
     */
    public static MediaFileViewModel getInstance() {
        if (sInstance == null) {
            synchronized (MediaFileViewModel.class) {
                if (sInstance == null) {
                    sInstance = new MediaFileViewModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns an empty list when the path cannot be read, when width or height is missing, or when
     * the rotation value is missing or not a number. publicId is not read. Example: a 1920x1080
     * clip with rotation 90 yields [1080, 1920].
     */
    public List<Integer> queryVideoWidthHeight(String publicId, String videoPath) {
        List<Integer> widthHeightList = new ArrayList<Integer>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            // An unreadable path gives no metadata, so the list stays empty.
            e.printStackTrace();
        }
        String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(videoWidth)&&!TextUtils.isEmpty(videoHeight)) {
            try {
                int videoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (videoRotation == 90 || videoRotation == 270) {
                    widthHeightList.add(Integer.parseInt(videoHeight));
                    widthHeightList.add(Integer.parseInt(videoWidth));
                } else {
                    widthHeightList.add(Integer.parseInt(videoWidth));
                    widthHeightList.add(Integer.parseInt(videoHeight));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // release frees the retriever's native resources. Its IOException is only printed, so
            // the list is still returned.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return widthHeightList;
    }
}
