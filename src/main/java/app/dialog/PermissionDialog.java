/*
 * Supplies a rationale dialog for the PermissionX library: it reports the permissions to request,
 * exposes its confirm button as the positive button and offers no negative button. onCreate()
 * inflates the layout and uses the type code to pick the title, the explanation text, the visible
 * detail rows and the denial message. The cancel button dismisses the dialog and shows the denial
 * message as a short toast.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.List;

import com.permissionx.guolindev.dialog.RationaleDialog;

/**
 * 权限申请说明对话框
 * 根据类型显示不同权限的说明文本
 */
public class PermissionDialog extends RationaleDialog {

    // 确认按钮
    public AppCompatButton confirmButton;
    // 拒绝后的提示信息
    public String message;

    // 对应权限列表
    public final List<String> permissions;
    // 权限类型
    public final int type;

    /**
     * 构造方法
     *
     * @param context      上下文
     * @param permissions  权限列表
     * @param type         类型：1-存储与相机 2-相机 3-麦克风 4-存储 5-日历 7-位置
     */
    public PermissionDialog(
            @NonNull Context context,
            List<String> permissions,
            int type) {
        super(context);
        this.permissions = permissions;
        this.type = type;
    }

    @Nullable
    @Override
    public View getNegativeButton() {
        // Returning null hands no negative button to the library; the layout's own cancel button
        // is wired in onCreate() instead.
        return null;
    }

    @NonNull
    @Override
    public List<String> getPermissionsToRequest() {
        return permissions;
    }

    @NonNull
    @Override
    public View getPositiveButton() {
        // confirmButton is assigned in onCreate(), so this returns null if called before the
        // dialog has been created.
        return confirmButton;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here rather than in the constructor, so every view lookup below must
        // follow this call.
        setContentView(R.layout.dialog_permission);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawn background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 初始化控件
        AppCompatTextView titleView =
                findViewById(R.id.title_permission_dialog);
        AppCompatTextView contentView =
                findViewById(R.id.content_permission_dialog);

        AppCompatTextView photoView =
                findViewById(R.id.photo_permission_dialog);
        AppCompatTextView storageView =
                findViewById(R.id.storage_permission_dialog);
        AppCompatTextView audioView =
                findViewById(R.id.audio_permission_dialog);
        AppCompatTextView locationView =
                findViewById(R.id.location_permission_dialog);

        AppCompatButton cancelButton =
                findViewById(R.id.cancel_permission_dialog);
        confirmButton =
                findViewById(R.id.confirm_permission_dialog);

        // Types 1, 2, 3, 4, 5 and 7 each have a branch. Any other value leaves the title, content
        // and four rows as the layout defines them and keeps message null.
        if (type == 1) {

            // 存储、相机权限
            titleView.setText("存储、相机权限使用说明");
            // Type 1 uses the photo explanation string and shows both the photo row and the
            // storage row.
            contentView.setText(R.string.permission_photo);
            photoView.setVisibility(View.VISIBLE);
            storageView.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            message = "权限已禁止，可在设置中开启相册权限";

        } else if (type == 2) {

            //相机权限
            titleView.setText("相机权限使用说明");
            contentView.setText(R.string.permission_camera);
            photoView.setVisibility(View.VISIBLE);
            storageView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            message = "权限已禁止，可在设置中开启相机权限";

        } else if (type == 4) {

            //存储权限
            titleView.setText("存储权限使用说明");
            contentView.setText(R.string.permission_storage);
            photoView.setVisibility(View.GONE);
            storageView.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            message = "权限已禁止，可在设置中开启储存权限";

        } else if (type == 3) {

            //麦克风权限
            titleView.setText("麦克风权限使用说明");
            contentView.setText(R.string.permission_audio);
            photoView.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
            audioView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.GONE);
            message = "权限已禁止，可在设置中开启语音权限";

        } else if (type == 5) {

            //日历权限
            titleView.setText("日历权限使用说明");
            // The calendar explanation shows none of the four detail rows.
            contentView.setText(R.string.permission_calendar);
            photoView.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            message = "权限已禁止，可在设置中开启日历权限";

        } else if (type == 7) {

            //位置权限
            titleView.setText("位置权限使用说明");
            contentView.setText(R.string.permission_location);
            photoView.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            locationView.setVisibility(View.VISIBLE);
            message = "权限已禁止，可在设置中开启位置权限";

        }

        // message is read at press time, after onCreate() has set it for the matched type.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            ToastUtils.shortMessage(getContext(), message, false);
        });
    }
}
