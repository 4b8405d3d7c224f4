// Replacement for the Aliyun VOD upload client: the VOD service can't be had, so each added file is
// stored in a folder under the app's files, on a worker thread, in chunks, and its video id is a
// digest of its content.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl {
    private static final int CHUNK_SIZE = 64 * 1024;

    private final Context context;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private String expireTime;
    private String region = "default";
    private ResumableVODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
        this.context = context;
    }

    /** The keys and token would sign requests to the service; only the expiry is checked here. */
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
                     ResumableVODUploadCallback callback) {
        this.expireTime = expireTime;
        this.callback = callback;
    }

    public void setRegion(String region) {
        if (region != null && !region.isEmpty()) {
            this.region = region;
        }
    }

    /** The video's details would go to the service with the file; only the file is stored here. */
    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath));
    }

    public void start() {
        new Thread(this::upload, "vod-upload").start();
    }

    private void upload() {
        if (expireTime != null && OffsetDateTime.parse(expireTime).toInstant().isBefore(Instant.now())) {
            callback.onUploadTokenExpired();
            return;
        }
        File folder = new File(context.getFilesDir(), "vod/" + region);
        for (UploadFileInfo info : files) {
            File source = new File(info.getFilePath());
            if (!source.isFile()) {
                callback.onUploadFailed(info, "FileNotExist", "The file does not exist: " + info.getFilePath());
                continue;
            }
            try {
                folder.mkdirs();
                File part = File.createTempFile("upload", ".part", folder);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                long total = source.length();
                long uploaded = 0;
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                    byte[] chunk = new byte[CHUNK_SIZE];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                        digest.update(chunk, 0, n);
                        uploaded += n;
                        callback.onUploadProgress(info, uploaded, total);
                    }
                }
                StringBuilder videoId = new StringBuilder();
                for (byte b : digest.digest()) {
                    videoId.append(String.format("%02x", b));
                }
                File stored = new File(folder, videoId.toString());
                if (!part.renameTo(stored)) {
                    part.delete();
                }
                callback.onUploadFinished(info, new VodUploadResult(videoId.toString()));
            } catch (Exception e) {
                callback.onUploadFailed(info, "UploadFailed", String.valueOf(e.getMessage()));
            }
        }
    }
}
