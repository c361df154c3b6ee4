/*
 * A custom action bar: init inflates view_topbar into this layout, keeps references to its back
 * arrow, title, spacer and right-side icon and text, then applies the TopBar XML attributes. The
 * public setters show those children and attach behaviour at runtime, and may override what the
 * attributes set. Each setter works on fields filled by init, so the layout must contain every
 * looked-up id.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;

import androidx.core.content.ContextCompat;

/**
 * 功能描述: 自定义ActionBar
 */
public class TopBar extends ConstraintLayout {
    private static final String TAG = "CXC_TopBar";

    public TopBar(Context context) {
        // No AttributeSet here, so init skips all styled attributes and the bar keeps the layout's
        // defaults.
        super(context);
        init(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    //控件
    private AppCompatImageView back;
    private AppCompatTextView title;
    private Space space;
    private AppCompatImageView subtitle_icon;
    private AppCompatTextView subtitle_txt;

    /**
     * 获取你需要的控件
     *
     * @param context      上下文
     * @param attributeSet AttributeSet
     */
    private void init(@NonNull Context context, AttributeSet attributeSet) {
        //载入xml布局到这个TopBar上
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children directly to this ConstraintLayout, so the findViewById
        // calls below search them.
        layoutInflater.inflate(R.layout.view_topbar, this, true);
        View divider = findViewById(R.id.divider_topbar);
        space = findViewById(R.id.space_topbar);
        back = findViewById(R.id.back_topbar);
        title = findViewById(R.id.title_topbar);
        subtitle_icon = findViewById(R.id.subtitleIcon_topbar);
        subtitle_txt = findViewById(R.id.subtitleText_topbar);

        if (attributeSet != null) {
            // The wrapper is closed when the try block ends, including when an attribute read
            // throws.
            try (RecyclableTypedArray array = new RecyclableTypedArray(context
                    .obtainStyledAttributes(attributeSet, R.styleable.TopBar))) {
                TypedArray typedArray = array.getTypedArray();

                if (typedArray.getBoolean(R.styleable.TopBar_topBar_background, false)) {
                    //如果有顶部的TopBar背景
                    int color = ContextCompat.getColor(context, R.color.topBar_background);
                    setBackgroundColor(color);
                }

                // Off by default; INVISIBLE still reserves the divider's space, unlike GONE.
                divider.setVisibility(typedArray.getBoolean(R.styleable.TopBar_topbar_divider, false) ? VISIBLE : INVISIBLE); //分割线
                String title_res = typedArray.getString(R.styleable.TopBar_topbar_title);
                // The title stays in its layout visibility when the attribute is missing or empty.
                if (!TextUtils.isEmpty(title_res)) { //标题文字
                    title.setText(title_res);
                    title.setVisibility(VISIBLE);
                }

                if (typedArray.hasValue(R.styleable.TopBar_topbar_subtitleIcon)) { //右边的图标
                    int subtitleResId = typedArray.getResourceId(R.styleable.TopBar_topbar_subtitleIcon, 0);
                    // A resource id of 0 means no usable drawable, so the icon is left as in the
                    // layout.
                    if (subtitleResId != 0) {
                        subtitle_icon.setImageResource(subtitleResId);
                        subtitle_icon.setVisibility(VISIBLE);
                    }
                }

                String subtitle_res = typedArray.getString(R.styleable.TopBar_topbar_subtitle);
                if (!TextUtils.isEmpty(subtitle_res)) { //右边的文字
                    subtitle_txt.setText(subtitle_res);
                    subtitle_txt.setVisibility(VISIBLE);
                }

                if (typedArray.getBoolean(R.styleable.TopBar_topbar_tint_mode, false)) { //着色模式，返回键和标题改为白色
                    // Tints the back arrow's background, not its image, and makes the title text
                    // white.
                    back.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                    title.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed, so attributes after the failing read are
                // not applied.
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * 设置左边的箭头返回到上个页面
     *
     * @param activity 需要关闭页面的Activity
     */
    public void setLeftArrowListener(BaseActivity activity) {
        // Shows the arrow even if the layout hides it by default.
        back.setVisibility(VISIBLE);
        back.setOnClickListener(view -> {
            // Hides the keyboard before finish so it does not stay open over the next screen.
            KeyboardUtils.hideKeyboard(activity);
            activity.finish();
        });
    }

    /**
     * 设置左边自定义点击事件
     *
     * @param view_listener Listener
     */
    public void setLeftCustomListener(OnClickListener view_listener) {
        back.setVisibility(VISIBLE);
        back.setOnClickListener(view_listener);
    }

    /**
     * 设置右边自定义
     *
     * @param resId         图片资源
     * @param view_listener 点击事件
     */
    public void setRightCustomListener(int resId, OnClickListener view_listener) {
        subtitle_icon.setVisibility(VISIBLE);
        subtitle_icon.setImageResource(resId);
        subtitle_icon.setOnClickListener(view_listener);
    }

    /**
     * 设置右边自定义
     *
     * @param txt            文字
     * @param textSize_Res   文字大小资源
     * @param textColor_Res  文字颜色资源
     * @param view_listener  点击事件
     */
    public void setRightCustomListener(String txt,
                                       int textSize_Res,
                                       int textColor_Res,
                                       OnClickListener view_listener) {
        subtitle_txt.setVisibility(VISIBLE);
        // textColor_Res must be a color resource id, resolved against the view's own context.
        subtitle_txt.setTextColor(ContextCompat.getColor(getContext(), textColor_Res));
        // textSize_Res is a dimension resource; its pixel size is applied with COMPLEX_UNIT_PX so
        // the text is not scaled a second time.
        subtitle_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(textSize_Res));
        subtitle_txt.setText(txt);
        subtitle_txt.setOnClickListener(view_listener);
    }

    /**
     * 设置占位高度
     * @param height 高度
     */
    public void setSpaceItem(int height) {
        ViewGroup.LayoutParams params = space.getLayoutParams();
        // Height is in pixels; the spacer already has layout params because it comes from the
        // inflated layout.
        params.height = height;
        // Setting the params back is what makes the new height take effect on the next layout
        // pass.
        space.setLayoutParams(params);
    }

    /**
     * 设置中间字
     * @param txt 字
     */
    public void setTitleContent(String txt) {
        // Makes the title visible in case neither the XML nor an earlier call did.
        title.setVisibility(VISIBLE);
        title.setText(txt);
    }
}
