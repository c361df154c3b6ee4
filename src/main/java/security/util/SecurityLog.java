package security.util;

/**
 * 日志管理
 */
public abstract class SecurityLog {

    /**
     * 错误日志入口（当前不输出）
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void logError(String tag, String msg) {
        // Only builds the prefix and discards it; msg is never written anywhere.
        withPrefix(tag);
    }

    /**
     * 报警日志入口（当前不输出）
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void logWarning(String tag, String msg) {
        withPrefix(tag);
    }

    /**
     * 调试日志入口（当前不输出）
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void logDebug(String tag, String msg) {
    }

    public static String withPrefix(String tag) {
        // Every tag gets this fixed component label in front.
        return "SecurityComp10300301: " + tag;
    }
}
