package com.eldenor.semiknow.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 当前任务栈中的页面查询
 */
public class ActivityUtils {

    private static final String VOICE_PACKAGE = "com.eldenor.semiknow.core.letter.chat.voice";

    /**
     * 任务栈中是否有该页面（栈底或栈顶）
     */
    public static boolean isActivityInStack(Context context, Class<? extends Activity> activityClass) {
        for (ActivityManager.AppTask task : getTasks(context)) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (isClass(info.baseActivity, activityClass.getName()) || isClass(info.topActivity, activityClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否在语音界面 (GrayInnerService, on an incoming call): true when no voice call screen is in
     * front, so the call's answer screen may open; false while the user is in a call already (the
     * call then goes to that screen's listener, which leaves it unanswered).
     */
    public static boolean isVoiceActivityTop(Context context) {
        for (ActivityManager.AppTask task : getTasks(context)) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && top.getClassName().startsWith(VOICE_PACKAGE + ".")) {
                return false;
            }
        }
        return true;
    }

    private static boolean isClass(ComponentName component, String className) {
        return component != null && className.equals(component.getClassName());
    }

    private static List<ActivityManager.AppTask> getTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? java.util.Collections.emptyList() : am.getAppTasks();
    }
}
