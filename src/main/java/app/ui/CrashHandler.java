/*
 * Process-wide handler for uncaught exceptions. It logs the stack trace, logs a simulated upload
 * and then passes the exception on to whichever handler was the default when the singleton was
 * created.
 */
package app.ui;

import android.util.Log;

import com.eldenor.semiknow.utils.LogUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler instance;

    public CrashHandler() {
        // Captured before install replaces it, so forwarding reaches the previous handler instead
        // of this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    public static synchronized CrashHandler getInstance() {//保证在第一次调用getInstance时对象单例
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 安装自定义的异常处理器
     */
    public void install() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String crashInfo = Log.getStackTraceString(e);
        long timestamp = System.currentTimeMillis();
        LogUtils.e("CXC_CrashHandler", "崩溃信息: " + crashInfo);
        logCrashUpload(crashInfo,timestamp);  //模拟上传，仅记录日志

        // 如果默认的异常处理器存在，也进行调用，以保持默认的异常处理流程
        if (defaultHandler != null) {
            // Forwarding keeps the platform's usual outcome for the crash, such as ending the
            // process.
            defaultHandler.uncaughtException(t, e);
        }
    }
    public final void logCrashUpload(String crashInfo, long timestamp){
        LogUtils.d("CXC_CrashHandler", "崩溃日志已上传："+crashInfo+" timestamp："+timestamp);
    }
}
