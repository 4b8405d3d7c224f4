/*
 * Shows a borderless, top-anchored banner explaining why a runtime permission is requested. The
 * constructor builds the window and layout and sizes a spacer to the status bar. show(String)
 * fills the title and subtitle for a permission name and then runs the overridden show(), which
 * widens the window to the screen and turns off dimming before displaying it.
 */
package cn.com.pc.auto.x.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.pc.auto.x.R;

public class PermissionHintPop extends Dialog {
    private Context mContext;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private View mTopView;

    public PermissionHintPop(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.TOP);
            // A transparent background removes the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View mRootView = LayoutInflater.from(mContext)
                .inflate(R.layout.pop_permission_hint, null);
        setContentView(mRootView);

        mTitleTv = mRootView.findViewById(R.id.title_tv);
        mSubTitleTv = mRootView.findViewById(R.id.sub_title_tv);
        mTopView = mRootView.findViewById(R.id.top);

        // Runs only after the views are found, since it resizes mTopView.
        setTopHeight();

    }

    @Override
    public void show() {

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // A dim amount of zero keeps the screen behind the banner undarkened; the width falls back
        // to MATCH_PARENT only when display metrics are unavailable.
        layoutParams.dimAmount = 0f;

        if (mContext != null && mContext.getResources() != null && mContext.getResources().getDisplayMetrics() != null) {
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialogWindow.setAttributes(layoutParams);
        super.show();
    }

    public void show(String type) {
        setPermissionUi(type);
        show();
    }

    public void setPermissionUi(String type) {
        // Only the fine location, camera, external storage write and audio recording permissions
        // are matched; any other name leaves the previous title and subtitle texts as they were.
        switch (type) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                mTitleTv.setText("位置权限说明");
                mSubTitleTv.setText("皆电申请获得您的地理位置权限");
                break;
            case Manifest.permission.CAMERA:
                mTitleTv.setText("相机权限说明");
                mSubTitleTv.setText("为了能够让你更改头像、发布内容等功能");
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                mTitleTv.setText("存储权限说明");
                mSubTitleTv.setText("为了能够向您提供上传和保存、缓存图片等相关服务");
                break;
            case Manifest.permission.RECORD_AUDIO:
                mTitleTv.setText("麦克风权限说明");
                mSubTitleTv.setText("为了能够让你录制视频、发布内容功能");
                break;
        }
    }

    void setTopHeight(){
        // The spacer above the hint takes the status bar's height, so the hint clears the bar.
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not found, and then the spacer
        // keeps the height given in the layout.
        if (id > 0) {
            mTopView.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(id);
        }
    }

}
