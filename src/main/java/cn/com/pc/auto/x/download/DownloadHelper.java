/*
 * Queues an APK download through the system DownloadManager, using one lazily created shared
 * instance that every caller reaches through getInstance.
 */
package cn.com.pc.auto.x.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import cn.com.pc.auto.x.AutoXApp;

import java.io.File;

public class DownloadHelper {

    /**
     * The JVM loads this holder class on the first getInstance call, so the single instance is
     * created lazily and thread-safely without locking.
     */
    private static class DownloadHelperHolder {

        private static final DownloadHelper downloadHelper = new DownloadHelper();
    }

    private DownloadHelper() {

    }

    public static DownloadHelper getInstance() {
        return DownloadHelperHolder.downloadHelper;
    }

    public void downloadApk(String downloadUrl) {
        File directory = new File(AutoXApp.gContext.getFilesDir(), "dl");
        String downloadApkPath = directory.getAbsolutePath();
        DownloadManager downloadManager = (DownloadManager) AutoXApp.gContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 下载中及完成后通知栏显示
        request.setTitle("皆电app");
        request.setMimeType("application/vnd.android.package-archive");
        File downloadDir = new File(AutoXApp.gContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadApkPath);
        // An existing file at the same place is deleted before enqueueing, so the download manager
        // writes a fresh file.
        if (downloadDir.exists()) {
            downloadDir.delete();
        }

        request.setDestinationInExternalFilesDir(AutoXApp.gContext, Environment.DIRECTORY_DOWNLOADS, downloadApkPath);
        // enqueue only schedules the download and returns an id that is not kept here, so progress
        // and completion are left to the system notification.
        downloadManager.enqueue(request);
    }
}
