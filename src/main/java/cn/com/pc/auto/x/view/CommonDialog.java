/*
 * Builds a title-less dialog from a fixed layout and exposes chained setters that fill or restyle
 * its title, message and two buttons, left and right. Every constructor runs initView, which
 * inflates the layout and looks up the four text views that all setters work on. Each setter
 * returns the dialog itself, so calls can be strung together before show(). Clicks are handled
 * only by listeners the caller passes in.
 */
package cn.com.pc.auto.x.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.auto.x.R;

public class CommonDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mLeftTv;
    private TextView mRightTv;

    public CommonDialog(Context context) {
        super(context);
        initView();
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * The window feature has to be requested before setContentView, or Android throws; the
     * transparent window background lets the layout's own shape show instead of the default dialog
     * frame.
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.common_dialog1);

        Window window = getWindow();
        if(null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        mTitleTv = findViewById(R.id.title);
        mContentTv = findViewById(R.id.content);
        mLeftTv = findViewById(R.id.left);
        mRightTv = findViewById(R.id.right);
    }

    public CommonDialog setTitle(String title) {
        // Null or empty titles hide the title view entirely, so the layout closes the gap instead
        // of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(title);
            mTitleTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }

    public CommonDialog setContent(String content) {
        mContentTv.setText(content);
        return this;
    }

    public CommonDialog setLeft(String text) {
        mLeftTv.setText(text);
        return this;
    }

    public CommonDialog setRight(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setLeftListener(View.OnClickListener clickListener) {
        mLeftTv.setOnClickListener(clickListener);
        return this;
    }

    public CommonDialog setRightListener(View.OnClickListener clickListener) {
        mRightTv.setOnClickListener(clickListener);
        return this;
    }

    public CommonDialog setRightTextColor(int right) {
        mRightTv.setTextColor(right);
        return this;
    }

    public CommonDialog setLeftBackground(Drawable left) {
        mLeftTv.setBackground(left);
        return this;
    }

    public CommonDialog setRightBackground(Drawable right) {
        mRightTv.setBackground(right);
        return this;
    }

    public CommonDialog setLeftBackgroundRes(int left) {
        mLeftTv.setBackgroundResource(left);
        return this;
    }

    public CommonDialog setRightBackgroundRes(int right) {
        mRightTv.setBackgroundResource(right);
        return this;
    }

    public CommonDialog setContentGone() {
        mContentTv.setVisibility(View.GONE);
        return this;
    }
    public CommonDialog setContentTextSize(int sp) {
        mContentTv.setTextSize(sp);
        return this;
    }

    public CommonDialog setOnlyRight(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);

        mLeftTv.setVisibility(View.GONE);

        // The cast assumes the right button sits in a RelativeLayout; the button is stretched to
        // full width with 40dp side margins so it fills the space left by the hidden left button.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRightTv.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = convertDIP2PX(getContext(), 40);
        layoutParams.rightMargin = convertDIP2PX(getContext(), 40);
        mRightTv.setLayoutParams(layoutParams);
        return this;
    }

    public static int convertDIP2PX(Context context, float dipValue) {
        if (null == context) {
            return -1;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds or subtracts 0.5 before the int cast truncates toward zero, so values round half
        // away from zero: 40dp at density 2.75 gives 110.5, cast to 110; -1.5dp at density 2 gives
        // -3.5, cast to -3. A null context yields -1.
        return (int) (dipValue * scale + (dipValue >= 0 ? 0.5F : -0.5f));
    }
}
