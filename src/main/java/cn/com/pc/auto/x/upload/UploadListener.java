/*
 * Callback that receives each upload event from OssUpload as a key-value map.
 */
package cn.com.pc.auto.x.upload;

import java.util.HashMap;

public interface UploadListener {
    public void uploadResult(HashMap<String, Object> result);
}
