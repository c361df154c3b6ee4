/*
 * Shows the signed-in user's QR code, built from a JSON object holding UserSession.userId, next to
 * the name and avatar passed in the intent. onCreate binds the views and posts message 0, sizes
 * the code image and prepares the ZXing writer in initQrCode, then reads the saved color index on
 * a worker thread, which posts message 1 so that handleMessage calls refreshQrCode on the main
 * thread. Each refresh encodes the content, paints the modules in colors[colorIndex] and writes
 * the index back to the database. The three action rows open the scanner, cycle the color, or
 * capture bitmapItem and save it, each behind a PermissionX request.
 */
package com.eldenor.semiknow.core.mine.scan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ScanCodeBean;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.ViewBitmapUtils;
import com.eldenor.semiknow.view.TopBar;
import com.permissionx.guolindev.PermissionX;

import app.dialog.PermissionDialog;
import app.endpoints.UserSession;
import app.imagesave.ImageSaver;
import app.nav.NavUtils;

import java.util.Hashtable;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout bitmapItem;
    public AppCompatImageView codeImageView;
    public AppCompatTextView nameView;
    public AppCompatImageView headView;

    /**
     * Hints shared by every encode call. They are filled once in initQrCode, so refreshQrCode must
     * not run before it.
     */
    public final Hashtable<EncodeHintType, Object> encodeHints = new Hashtable<>();
    /**
     * Null until initQrCode creates it, which is why the first render waits for message 1 from
     * loadColorIndex.
     */
    public MultiFormatWriter qrWriter;

    public String userHead;
    public String userName;
    /**
     * colorIndex must stay between 0 and colors.length - 1 because refreshQrCode indexes this
     * array directly. The index is persisted as its decimal string.
     */
    public final String[] colors = {"#000000", "#6797DA", "#DD7881", "#42A997"};
    public int colorIndex = 0;

    /**
     * JSON of a ScanCodeBean carrying only the user id. It is built once in initQrCode and encoded
     * again on every refresh.
     */
    public String qrContent;
    public final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_qr);
        edgeToEdge();

        // Either extra may be absent, and handleMessage case 0 then leaves the name and head views
        // as they are.
        userName = getIntent().getStringExtra("userName");
        userHead = getIntent().getStringExtra("userHead");

        // initQrCode must run before loadColorIndex starts, because the worker's message 1 calls
        // refreshQrCode, which needs qrWriter, qrContent and codeImageView set.
        initViews();
        initQrCode();
        loadColorIndex();
    }

    // 从数据库加载颜色索引
    private void loadColorIndex() {
        new Thread(() -> {
            AppUserDataBean qrColor = AppDatabase.getInstance()
                    .msgDao()
                    .getAppUserData(AppUserDataBean.QR_CODE); // type=5 为二维码颜色

            // With no stored row, or an empty value, colorIndex keeps its default 0, the first
            // palette entry. Otherwise the stored text is parsed as the index.
            if (qrColor != null && !TextUtils.isEmpty(qrColor.getMaterial())) {
                colorIndex = Integer.parseInt(qrColor.getMaterial());
            }
            // 加载完成后刷新界面
            handler.sendEmptyMessage(1);
        }).start();
    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_code_qr);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_code_qr, topBar, false);
    }

    /**
     * Binds the three action rows to onClick. The name and avatar are filled later, when
     * handleMessage receives the message 0 posted here.
     */
    private void initViews() {
        LinearLayout scanCodeItem = findViewById(R.id.scanCode_code_qr);
        LinearLayout scanChangeItem = findViewById(R.id.scanChange_code_qr);
        LinearLayout scanSaveItem = findViewById(R.id.scanSave_code_qr);

        nameView = findViewById(R.id.name_code_qr);
        headView = findViewById(R.id.head_code_qr);

        scanCodeItem.setOnClickListener(this);
        scanChangeItem.setOnClickListener(this);
        scanSaveItem.setOnClickListener(this);

        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Runs on the main thread. Message 0 fills the name and avatar after initViews, and
        // message 1 draws the code once the saved color has been read.
        switch (msg.what){
            case 0:
                if (!TextUtils.isEmpty(userName)) nameView.setText(userName);
                if (!TextUtils.isEmpty(userHead)) {
                    Glide.with(getApplicationContext())
                            .load(userHead)
                            .error(R.drawable.png_pic_failed)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headView);
                }
                break;
            case 1:
                refreshQrCode();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id_view = view.getId();
        if(id_view == R.id.scanCode_code_qr){
            requestCameraAndScan();
        }else if(id_view == R.id.scanChange_code_qr){
            // Advances through the palette and wraps around: with four colors, index 3 gives (3 +
            // 1) % 4 = 0. refreshQrCode then redraws the code and persists the new index.
            colorIndex = (colorIndex + 1) % colors.length;
            refreshQrCode();
        }else if(id_view == R.id.scanSave_code_qr){
            // Posting defers the capture until bitmapItem has been laid out, so the bitmap
            // reflects its current rendering. A null capture skips saving.
            bitmapItem.post(() -> {
                Bitmap bitmap = ViewBitmapUtils.getBitmapFromView(bitmapItem);
                if (bitmap != null) saveBitmapToGallery(bitmap);
            });
        }
    }

    /**
     * Requests PermissionUtils group 2, and PermissionX shows PermissionDialog first when it asks
     * for an explanation. ScanCodeActivity opens only when every permission is granted; otherwise
     * a toast is shown.
     */
    private void requestCameraAndScan(){
        QRCodeActivity context = this;
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(2))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, permissions, beforeRequest) -> {
                    PermissionDialog pmDialog = new PermissionDialog(context, permissions, 2);
                    scope.showRequestReasonDialog(pmDialog);
                })
                .request((allGranted, permissions, deniedList) -> {
                    LogUtils.d("CXC_QRCode", "onNext: " + allGranted);
                    if(allGranted){
                        NavUtils.openActivity(context, ScanCodeActivity.class);
                    }else{
                        ToastUtils.shortMessage(context, "权限已禁止，可在设置中开启相机权限", false);
                    }
                });
    }

    /**
     * Uses the same flow as the scan action, with group 4. On a full grant, the bitmap captured in
     * onClick is handed to ImageSaver.saveAsync.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        QRCodeActivity context = this;
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(4))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, permissions, beforeRequest) -> {
                    PermissionDialog pmDialog = new PermissionDialog(context, permissions, 4);
                    scope.showRequestReasonDialog(pmDialog);
                })
                .request((allGranted, permissions, deniedList) -> {
                    LogUtils.d("CXC_QRCode", "onNext: " + allGranted);
                    if(allGranted){
                        ImageSaver imageSaver = new ImageSaver();
                        imageSaver.saveAsync(bitmap, false, "");
                    }else{
                        ToastUtils.shortMessage(context, "权限已禁止，可在设置中开启储存权限", false);
                    }
                });
    }

    public final void initQrCode() {
        bitmapItem = findViewById(R.id.bitmapItem_code_qr);
        ConstraintLayout codeFrame = findViewById(R.id.codeContainer_code_qr);
        codeImageView = findViewById(R.id.codeImage_code_qr);

        // The image side is the screen width minus two big margins and two 25dp margins, e.g. 1080
        // - 2*40 - 2*75 = 850 px. The frame is given that height plus the medium margin.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int marginSmall = getResources().getDimensionPixelSize(R.dimen.medium_margin);
        int marginLarge = getResources().getDimensionPixelSize(R.dimen.big_margin);
        int marginExtra = getResources().getDimensionPixelSize(R.dimen.margin_25dp);
        int imageSize = screenWidth - marginLarge * 2 - marginExtra * 2;

        ViewGroup.LayoutParams frameParams = codeFrame.getLayoutParams();
        frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        frameParams.height = marginSmall + imageSize;

        ViewGroup.LayoutParams imageParams = codeImageView.getLayoutParams();
        imageParams.width = imageSize;
        imageParams.height = imageSize;

        ScanCodeBean json = new ScanCodeBean();
        json.setUserId(UserSession.userId);
        qrContent = gson.toJson(json);

        qrWriter = new MultiFormatWriter();
        encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //编码
        encodeHints.put(EncodeHintType.ERROR_CORRECTION, "H"); //容错率
        encodeHints.put(EncodeHintType.MARGIN, "1"); //边距大小
    }

    /**
     * Encodes qrContent at 500 x 500 and shows the result. An encoding failure is only logged, and
     * the previous image stays in place.
     */
    public final void refreshQrCode() {
        try {
            BitMatrix bitMatrix = qrWriter.encode(
                    qrContent,
                    BarcodeFormat.QR_CODE, 500, 500,
                    encodeHints);
            Bitmap bitmap = createQrBitmap(bitMatrix, colors[colorIndex]);
            codeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogUtils.e("CXC_QRCode", "WriterException: " + e.getMessage());
        }
    }

    /**
     * Besides building the bitmap, this stores colorIndex on a worker thread. An existing QR_CODE
     * row is updated only when its stored value is non-empty, and a new row is inserted only when
     * none exists.
     */
    public Bitmap createQrBitmap(BitMatrix matrix, String color) {
        // 持久化当前颜色索引
        new Thread(() -> {
            AppUserDataBean appUserData = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.QR_CODE);
            if(null != appUserData){
                if(!TextUtils.isEmpty(appUserData.getMaterial())){
                    AppDatabase.getInstance().msgDao().updateAppUserData(AppUserDataBean.QR_CODE, String.valueOf(colorIndex));
                }
                return;
            }

            AppUserDataBean newData = new AppUserDataBean();
            newData.setType(AppUserDataBean.QR_CODE);
            newData.setMaterial(String.valueOf(colorIndex));
            AppDatabase.getInstance().msgDao().insertAppUserData(newData);
        }).start();

        // Each set module becomes the chosen color and every other pixel is white. Pixels are
        // row-major, so for a 500-wide matrix, module x=3, y=2 lands at index 2*500 + 3 = 1003.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        int mainColor = Color.parseColor(color);

        for (int yy = 0; yy < height; yy++) {
            int offset = yy * width;
            for (int xx = 0; xx < width; xx++) {
                pixels[offset + xx] = matrix.get(xx, yy) ? mainColor : Color.WHITE;
            }
        }

        // setPixels copies the array into the ARGB_8888 bitmap, with a stride equal to the matrix
        // width.
        Bitmap codeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        codeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return codeBitmap;
    }

}
