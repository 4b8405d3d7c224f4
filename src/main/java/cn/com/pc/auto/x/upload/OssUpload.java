/*
 * Uploads one local file to Alibaba Cloud video-on-demand with temporary credentials given at
 * construction. Each outcome goes to an UploadListener as a map whose "method" key names the
 * event: upload_failure with code and message, upload_success with videoId, or upload_progress
 * with byte counts. Every start call builds a new uploader with its own callback and sends the
 * file again.
 */
package cn.com.pc.auto.x.upload;

import cn.com.pc.auto.x.AutoXApp;

import com.alibaba.sdk.android.vod.upload.ResumableVODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OssUpload {

    /**
     * Credentials, their expiry, the region and the local file path, all read only in start.
     */
    String accessKeyId;
    String accessKeySecret;
    String secretToken;
    String expireTime;
    String regionId;
    String filePath;

    public OssUpload(String accessKeyId, String accessKeySecret, String secretToken, String expireTime,String regionId,String filePath) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.secretToken = secretToken;
        this.expireTime = expireTime;
        this.regionId = regionId;
        this.filePath = filePath;
    }

    /**
     * The steps run in order: init with the credentials and the callback, then region, then
     * addFile, then start.
     */
    public void start(UploadListener uploadListener) {
        //上传实例
        VODUploadClientImpl uploader = new VODUploadClientImpl(AutoXApp.gContext);
        ResumableVODUploadCallback callback = new ResumableVODUploadCallback() {
            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                //如果上传失败，可以获得失败的原因。
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                hashMap.put("method","upload_failure");
                hashMap.put("code",code);
                hashMap.put("message",message);
                uploadListener.uploadResult(hashMap);
            }

            @Override
            public void onUploadFinished(UploadFileInfo info, VodUploadResult result) {
                //上传成功，获得videoId
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                hashMap.put("method","upload_success");
                hashMap.put("videoId",result.getVideoid());
                uploadListener.uploadResult(hashMap);
            }

            // A token expiry sends an empty map with no "method" key, so listeners must handle a
            // map without it.
            @Override
            public void onUploadTokenExpired() {
                //上传凭证过期时的回调
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                uploadListener.uploadResult(hashMap);
            }

            // Progress is given in bytes; for example, 524288 of 2097152 means a quarter has been
            // sent.
            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                //上传进度的回调
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                hashMap.put("method","upload_progress");
                hashMap.put("uploadedSize",uploadedSize);
                hashMap.put("totalSize",totalSize);
                uploadListener.uploadResult(hashMap);
            }

        };
        //初始化
        uploader.init(accessKeyId,accessKeySecret,secretToken,expireTime,callback);
        uploader.setRegion(regionId);

        //设置点播相关参数
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("title");
        vodInfo.setDesc("desc");
        vodInfo.setCateId(19);

        //设置tag
        List<String> tags = new ArrayList<String>(){{
            add("sports");
        }};
        vodInfo.setTags(tags);
        /*第一个参数：文件路径；
         *第二个参数：点播相关的参数*/
        uploader.addFile(filePath, vodInfo);
        //开始上传
        uploader.start();
    }



}
