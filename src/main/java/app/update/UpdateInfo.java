/*
 * Immutable holder for an update's SHA-256 value, source URL and strategy code; Strategy lists the
 * accepted codes as the strings 0, 1 and 2.
 */
package app.update;

public class UpdateInfo {
    public final String sha256;
    public final String sourceUrl;
    public final String updateStrategy;  // 升级策略，取值见 Strategy

    public UpdateInfo(String sha256, String sourceUrl, String updateStrategy) {
        this.sha256 = sha256;
        this.sourceUrl = sourceUrl;
        this.updateStrategy = updateStrategy;
    }

    public String getSha256() {
        return sha256;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    @Override
    public String toString() {
        // Prints the strategy first, then sha256 and sourceUrl, each after its label.
        return "updateStrategy: " + updateStrategy +
                " sha256:" + sha256+
                " sourceUrl:" + sourceUrl;
    }

    /**
     * 升级策略
     */
    public static abstract class Strategy {
        public static String VALUE_0 = "0";
        public static String VALUE_1 = "1";
        public static String VALUE_2 = "2";
    }
}
