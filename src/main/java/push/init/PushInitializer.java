/*
 * Picks one vendor push SDK from the lowercased Build.MANUFACTURER and starts it, doing nothing
 * when the manufacturer is empty or matches no branch. The OPPO and vivo paths get a registration
 * id back through asynchronous callbacks and write it, with a platform label, into the shared
 * static UserSession fields. On vivo this takes two steps: turnOnPush must report state 0 before
 * the id is queried through VivoRegIdListener. The Honor, Huawei and Xiaomi paths only start their
 * SDKs, and nothing here stores a token for them.
 */
package push.init;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.endpoints.UserSession;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.push.HmsMessaging;
import com.eldenor.semiknow.utils.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Locale;

public abstract class PushInitializer {

    public static void initByManufacturer(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            LogUtils.d(TAG, "Manufacturer is empty, use common push.");
            return;
        }
        // Locale.ROOT keeps the case folding independent of the device locale, so a locale with
        // special casing rules cannot change letters and break the substring matches below.
        manufacturer = manufacturer.toLowerCase(Locale.ROOT);
        LogUtils.d(TAG, "Device manufacturer: " + manufacturer);
        // Matching is by substring and the first true branch wins, so "iqoo" goes to vivo and
        // "oneplus" goes to OPPO. "honor" is tested only after "huawei", so a manufacturer string
        // containing both would use the Huawei path.
        if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
            initVivoPush(context);
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            initOppoPush(context);
        } else if (manufacturer.contains("xiaomi")) {
            initXiaomiPush(context);
        } else if (manufacturer.contains("huawei")) {
            initHuaweiPush(context);
        } else if (manufacturer.contains("honor")) {
            initHonorPush(context);
        } else {
            LogUtils.d(TAG, "No specific push SDK for this device.");
        }
    }


    public static void initHonorPush(Context context) {
        // 判断设备是否支持荣耀推送服务
        boolean isSupport = HonorPushClient.getInstance().checkSupportHonorPush(context.getApplicationContext());

        // The Honor SDK is started only when the support check passes. On unsupported devices
        // nothing happens and nothing is logged.
        if (isSupport) {
            HonorPushClient.getInstance().init(context.getApplicationContext(),true);
        }
    }

    /**
     * This only turns on automatic initialization in the Huawei SDK. No token is read or stored in
     * UserSession here.
     */
    public static void initHuaweiPush(Context context) {
        //申请token
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    public static void initOppoPush(Context context) {
        HeytapPushManager.init(context, false);
        // Registration is asynchronous, and its outcome arrives only through the callback object
        // below.
        HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerID, String packageName, String miniPackageName) {
                // registerID overwrites any value already in UserSession.
                UserSession.pushToken = registerID;
                // The label travels with the token so readers of UserSession can tell which SDK
                // issued it, because vivo writes the same two fields.
                UserSession.pushPlatform= "OPPO";
                LogUtils.d(TAG, "oppo_regid："+registerID);
            }
            // Unregister, status and push-time results are ignored.
            @Override
            public void onUnRegister(int responseCode, String packageName, String miniPackageName) {
            }
            @Override
            public void onGetPushStatus(int responseCode, int status) {
            }

            @Override
            public void onSetPushTime(int responseCode, String pushTime) {
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
            }

            @Override
            public void onError(int errorCode, String message, String packageName, String miniPackageName) {
                // Registration failures are only logged. UserSession keeps whatever it held
                // before.
                LogUtils.e(TAG, "有必须的oppoPush配置未配置所致，需要仔细检查集成指南的各项配置: "+message);
            }
        });
    }


    public static void initVivoPush(Context context) {
        try {
            PushConfig pushConfig = new PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build();
            // If initialization throws, the exception is logged and execution still goes on to
            // turnOnPush below.
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
            LogUtils.e(TAG, "有必须的vivoPush配置未配置所致，需要仔细检查集成指南的各项配置: "+e.getMessage());
        }
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 0 leads to the registration-id query. Any other state leaves
                // UserSession unchanged.
                if (state == 0) {
                    // The id comes back asynchronously in VivoRegIdListener, which writes the
                    // UserSession fields.
                    PushClient.getInstance(context).getRegId(new VivoRegIdListener());
                }
            }
        });
    }

    public static void initXiaomiPush(Context context) {
        // 注册小米推送服务
        MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    /**
     * This is the same tag string VivoRegIdListener uses, so logs from both classes appear under
     * one tag.
     */
    private static final String TAG = "CXC_PushInterface";
}
