package com.eldenor.semiknow.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerOfflineActivity;
import com.eldenor.semiknow.event.TeenagerEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

/**
 * Time lock of teenager mode. Runs while TeenagerPostListActivity is open: once a minute it adds
 * the minute to today's usage and locks the app (TeenagerOfflineActivity) during the night rest
 * (22:00 to 06:00) or when today's minutes are used up (workingDay on Monday to Friday, restDay at
 * the weekend, from the user's time-lock settings). A TeenagerEvent while locked is a parent's
 * exemption and allows LOCK_TIME more minutes.
 */
public class TeenagerService extends Service {
    private static final String TAG = "CXC_TeenagerService";
    private static final long MINUTE = 60 * 1000L;
    // Minutes a parent's password allows; TeenagerOfflineActivity shows it as "lockTime".
    private static final int LOCK_TIME = 40;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int workingDay = 40, restDay = 40;
    public long exemptUntil = 0;
    // True while the offline screen is shown by this service.
    public boolean locked = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!locked) {
                String key = usageKey();
                SharedPreferenceUtils.putInt(TeenagerService.this, key, SharedPreferenceUtils.getInt(TeenagerService.this, key, 0) + 1);
            }
            checkLock();
            handler.postDelayed(this, MINUTE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        loadTimeLock();
        checkLock();
        handler.postDelayed(tick, MINUTE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void loadTimeLock() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        RequestHelper.post(this, holder, paramMap, ServerUrls.teenagerGetUserTimeLockUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject content = json.optJSONObject("content");
                    if (json.optInt("code") == 200 && content != null) {
                        workingDay = content.optInt("workingDay", 40);
                        restDay = content.optInt("restDay", 40);
                        checkLock();
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Opens the offline screen when use is not allowed now, and closes it (TeenagerEvent) when use
     * is allowed again.
     */
    public final void checkLock() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        boolean night = hour >= 22 || hour < 6;
        int day = now.get(Calendar.DAY_OF_WEEK);
        int limit = (day == Calendar.SATURDAY || day == Calendar.SUNDAY) ? restDay : workingDay;
        boolean usedUp = SharedPreferenceUtils.getInt(this, usageKey(), 0) >= limit;
        boolean lock = (night || usedUp) && System.currentTimeMillis() >= exemptUntil;
        if (lock && !locked) {
            // Night: until 06:00. Used up: until midnight, when a new day starts at zero.
            Calendar end = (Calendar) now.clone();
            if (night && hour >= 22) end.add(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.HOUR_OF_DAY, night ? 6 : 0);
            if (!night) end.add(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            int availableTime = (int) ((end.getTimeInMillis() - now.getTimeInMillis()) / 1000);
            Intent intent = new Intent(this, TeenagerOfflineActivity.class);
            intent.putExtra("dateModule", night ? 1 : 0);
            intent.putExtra("availableTime", availableTime);
            intent.putExtra("lockTime", LOCK_TIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            locked = true;
            startActivity(intent);
        } else if (!lock && locked) {
            locked = false;
            EventBus.getDefault().post(new TeenagerEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeenagerEvent(TeenagerEvent event) {
        // Posted by this service after unlocking (locked is already false), or by the parent's
        // password while the offline screen is up.
        if (locked) {
            locked = false;
            exemptUntil = System.currentTimeMillis() + LOCK_TIME * MINUTE;
        }
    }

    public final String usageKey() {
        return "teenager_used_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }
}
