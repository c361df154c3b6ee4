/*
 * Keeps the signed-in user's session in static fields that the whole process shares, so each
 * reader sees the latest write. Nothing here saves, clears or synchronises them. Unset fields hold
 * Java defaults (null, 0, false), apart from the sentinels marked below.
 */
package app.endpoints;

/**
 * 当前登录用户的会话信息（内存中），登录时及 BaseApp.loadUserInfo 从缓存中写入
 */
public class UserSession {

    // 登录凭证
    public static String accessToken;
    public static String refreshToken;
    // 青少年模式是否开启（登录接口返回，或本地开启/关闭后保存）
    public static boolean teenagerMode;

    // 用户信息
    public static String userId;
    public static String encodeUserId;
    public static String phoneNumber;
    public static String userName;
    public static String userAvatar;
    public static String email;
    public static String role;
    public static int power;

    // 当前圈子，0 为未设置
    public static int circleId;
    // 发帖圈子
    public static int postCommunityId;
    /**
     * This name is stored apart from postCommunityId, so a writer has to set both for them to
     * agree.
     */
    public static String postCommunityName;

    // 服务器环境：1、2 为测试环境，其余为正式环境，-1 为未设置
    public static int ipType = -1;
    // 字体大小档位
    public static int wordSize;
    // 导航栏高度（px），-1 为未取得
    public static int navigationBarHeight = -1;
    /**
     * Starts at 0. Unlike navigationBarHeight, it has no sentinel for "not fetched yet".
     */
    public static int unreadCount;

    // 帖子上传状态：没有上传进行中时为已完成
    public static boolean uploadFinished = true;
    /**
     * Starts false and changes separately from uploadFinished.
     */
    public static boolean uploadHidden;

    // 推送注册信息
    public static String pushToken;
    public static String pushPlatform;
}
