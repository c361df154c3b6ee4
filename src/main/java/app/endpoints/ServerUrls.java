/*
 * Holds the backend endpoint addresses the app calls, as public static strings made by joining a
 * base host to a fixed path. At class load, address picks the host: the semiknow.server system
 * property when it is set, otherwise the production host. Each endpoint field is then built, in
 * declaration order, from baseUrl or chatBaseUrl. applyEnvironmentUrls later picks a host from
 * UserSession.ipType, passes it through address again so the property still takes precedence, and
 * rebuilds the declared endpoint fields. It also switches the chat path layout for environments 1
 * and 2. Callers read the fields directly, so they get whatever host the most recent assignment
 * set.
 */
package app.endpoints;

/**
 * 服务端接口url
 */

public abstract class ServerUrls {

    /**
     * The address to use: with -Dsemiknow.server (the backend replacement on this machine) that
     * server followed by path, else the production address given (null where there is none).
     */
    public static String address(String path, String production) {
        // The property is read on every call and not cached. A value set with System.setProperty
        // before the class loads, or before applyEnvironmentUrls runs, takes effect at that call.
        // Setting it later changes nothing until address is called again.
        String server = System.getProperty("semiknow.server");
        return server != null ? server + path : production;
    }

    /**
     * Declared ahead of the endpoint fields because static initializers run in textual order. An
     * endpoint initializer above this line that named baseUrl by its simple name would not
     * compile, because Java rejects it as an illegal forward reference. The value set here equals
     * what applyEnvironmentUrls assigns for any environment other than 1 or 2, as long as the
     * property is unchanged.
     */
    public static String baseUrl = address("", "https://api.campus-forum.example");
    /**
     * Kept apart from baseUrl so the chat endpoints can point at a different host and port. At
     * class load both resolve to the same address, whether that comes from the property or from
     * the production host. Only the fields in the Common Chat section are built from it.
     */
    public static String chatBaseUrl = address("", "https://api.campus-forum.example");

    /**
     * This field and the ones below concatenate baseUrl once, during class initialization, and
     * keep the resulting string. Reassigning baseUrl alone does not move them; only the matching
     * assignments in applyEnvironmentUrls do. A new endpoint declared here therefore also needs an
     * assignment there with the same path, or it keeps its class-load host after an environment
     * switch.
     */
    public static String enablePushMessageUrl = baseUrl + "/user/enable/pushMessage";
    /**
     * The send-code and check-code paths share the "/jiguang" prefix and differ only in the last
     * segment. That prefix is written out again in applyEnvironmentUrls, so changing it means
     * editing both places.
     */
    public static String jiguangSendCodeUrl = baseUrl + "/jiguang/sendCode";
    public static String jiguangCheckCodeUrl = baseUrl + "/jiguang/checkCode";

    /**
     * Four pairs follow in which the check variant is the base path plus "/check". For example,
     * "/yindi/changeTel" pairs with "/yindi/changeTel/check". Keep each pair aligned when its
     * prefix changes.
     */
    public static String changeTelUrl = baseUrl + "/yindi/changeTel";
    public static String changeTelCheckUrl = baseUrl + "/yindi/changeTel/check";
    public static String newTelUrl = baseUrl + "/yindi/newTel";
    public static String newTelCheckUrl = baseUrl + "/yindi/newTel/check";
    public static String unsubscribeUrl = baseUrl + "/yindi/unsubscribe";
    public static String unsubscribeCheckUrl = baseUrl + "/yindi/unsubscribe/check";
    public static String wechatBindTelUrl = baseUrl + "/yindi/wechat/bindTel";
    public static String wechatBindTelCheckUrl = baseUrl + "/yindi/wechat/bindTel/check";

    /**
     * Unlike the pairs above, these three "/security" paths are siblings (sendCode, checkCode,
     * check), not a base path with a suffix.
     */
    public static String securitySendCodeUrl = baseUrl + "/security/sendCode";
    public static String securityCheckCodeUrl = baseUrl + "/security/checkCode";
    public static String securityCheckUrl = baseUrl + "/security/check";

    public static String logoutUrl = baseUrl + "/yindi/logout";
    public static String updateTagsUrl = baseUrl + "/ydUser/updateTags";

    /**
     * The sync and get paths share the "/user" root. The verb sits in the second segment, before
     * the noun, which is the same pattern the create-apply and invitation-code endpoints use.
     */
    public static String syncLocationCommunityUrl = baseUrl + "/user/sync/locationCommunity";
    public static String getLocationCommunityUrl = baseUrl + "/user/get/locationCommunity";

    public static String communityGetTypesClearUrl = baseUrl + "/yindi/community/getTypesClear";
    public static String communityListUrl = baseUrl + "/yindi/community/list";

    /**
     * Get, alter and withdraw variants differ only in the verb segment of
     * "/community/<verb>/createCommunityApply". The path does not start with "/yindi", unlike the
     * community list endpoints above it.
     */
    public static String getCreateCommunityApplyUrl = baseUrl + "/community/get/createCommunityApply";
    public static String alterCreateCommunityApplyUrl = baseUrl + "/community/alter/createCommunityApply";
    public static String withdrawCreateCommunityApplyUrl = baseUrl + "/community/withdraw/createCommunityApply";

    public static String applyCommunityUrl = baseUrl + "/yindi/community/applyCommunity";

    public static String widgetSettingsUrl = baseUrl + "/community/get/widget/settings";

    /**
     * Builds the same string as communitySetInsertUrl further down, so callers using either name
     * reach the same address. If one path is edited without the other, the two stop matching, and
     * the copies in applyEnvironmentUrls need the same edit.
     */
    public static String insertCommunitySetUrl = baseUrl + "/yindi/communitySet/insertCommunitySet";
    public static String deleteCommunitySetUrl = baseUrl + "/yindi/communitySet/deleteCommunitySet";

    public static String queryPostContentUrl = baseUrl + "/yindi/postcontent/queryOne";
    public static String insertPostContentUrl = baseUrl + "/yindi/postcontent/insertPostContent";

    public static String followAddUrl = baseUrl + "/yindi/follow/add";
    public static String followDeleteUrl = baseUrl + "/yindi/follow/delete";

    /**
     * Like and dislike endpoints come in pairs under one prefix, such as "/yindi/article/like" and
     * "/yindi/article/dislike". The collect pair instead spells its second member "disCollect"
     * with a capital C, and that exact spelling is repeated in applyEnvironmentUrls.
     */
    public static String articleLikeUrl = baseUrl + "/yindi/article/like";
    public static String articleDislikeUrl = baseUrl + "/yindi/article/dislike";
    public static String postCollectUrl = baseUrl + "/yindi/postCollect/collect";
    public static String postDisCollectUrl = baseUrl + "/yindi/postCollect/disCollect";
    public static String followListUrl = baseUrl + "/yindi/follow/list";
    public static String fansListUrl = baseUrl + "/yindi/follow/fansList";
    /**
     * The first-level and second-level comment queries are separate endpoints under
     * "/yindi/comment". Insertion uses the last segment "insertYdComment", not "insert".
     */
    public static String queryCommentsUrl = baseUrl + "/yindi/comment/queryComments";
    public static String querySecondCommentsUrl = baseUrl + "/yindi/comment/querySecondComments";
    public static String insertCommentUrl = baseUrl + "/yindi/comment/insertYdComment";
    public static String commentLikeUrl = baseUrl + "/yindi/comment/like";
    public static String commentDislikeUrl = baseUrl + "/yindi/comment/dislike";
    public static String commentDeleteUrl = baseUrl + "/yindi/comment/delete";

    public static String keywordSuggestionsUrl = baseUrl + "/yindi/keyword/suggestions";
    public static String searchPostContentUrl = baseUrl + "/yindi/postcontent/search";

    /**
     * From here the profile settings come in push/update pairs that share a trailing noun, for
     * example "/yindi/pushPrivacy" and "/yindi/updatePrivacy". The individuation pair sits under
     * "/ydUser" instead of "/yindi".
     */
    public static String queryUserUrl = baseUrl + "/ydUser/query";
    public static String updateBasicUrl = baseUrl + "/yindi/updateBasic";
    public static String pushMessageUrl = baseUrl + "/yindi/pushMessage";
    public static String updateInformUrl = baseUrl + "/yindi/updateInform";
    public static String pushPrivacyUrl = baseUrl + "/yindi/pushPrivacy";
    public static String updatePrivacyUrl = baseUrl + "/yindi/updatePrivacy";
    public static String pushIndividuationUrl = baseUrl + "/ydUser/pushIndividuation";
    public static String updateIndividuationUrl = baseUrl + "/ydUser/updateIndividuation";

    public static String invitationCodeConfigUrl = baseUrl + "/user/get/invitationCodeConfig";
    public static String bindInvitationCodeUrl = baseUrl + "/user/bind/invitationCode";

    /**
     * The drafts endpoints hang directly off "/yindi" with no "/drafts" segment. deleteByIdsUrl is
     * built the same way, so its path does not name drafts.
     */
    public static String insertDraftsUrl = baseUrl + "/yindi/insertPostContentToDrafts";
    public static String queryDraftsUrl = baseUrl + "/yindi/queryDrafts";
    public static String deleteByIdsUrl = baseUrl + "/yindi/deleteByIds";

    public static String queryHomepageUrl = baseUrl + "/ydUser/queryHomepage";
    /**
     * Although its name resembles pushPrivacyUrl, this path is "/yindi/ydUser/pushPrivacy", which
     * is a different address from "/yindi/pushPrivacy" built a few lines above.
     */
    public static String ydUserPushPrivacyUrl = baseUrl + "/yindi/ydUser/pushPrivacy";
    public static String updateHomePrivacyFansUrl = baseUrl + "/yindi/updateHomePrivacyFans";

    public static String insertReportUrl = baseUrl + "/yindi/postFeedback/insertReport";
    public static String queryDraftsReviewUrl = baseUrl + "/yindi/queryDraftsReview";


    /**
     * The blacklist endpoints share "/yindi/blacklist". The paged query's last segment is
     * lowercase "pagequery", while the by-name query below uses camel case "queryByName".
     */
    public static String queryIsBlackUrl = baseUrl + "/yindi/blacklist/queryIsBlack";
    public static String blacklistAddUrl = baseUrl + "/yindi/blacklist/add";
    public static String blacklistDeleteUrl = baseUrl + "/yindi/blacklist/delete";
    public static String blacklistPageQueryUrl = baseUrl + "/yindi/blacklist/pagequery";

    public static String updateRemarkUrl = baseUrl + "/ydUser/updateRemark";
    public static String queryFansByNameUrl = baseUrl + "/yindi/follow/queryFansByName";
    public static String followQueryByNameUrl = baseUrl + "/yindi/follow/queryByName";
    public static String blacklistQueryByNameUrl = baseUrl + "/yindi/blacklist/queryByName";

    public static String loginUrl = baseUrl + "/ydUser/login";
    public static String deletePostContentUrl = baseUrl + "/yindi/postcontent/delete";
    /**
     * The version check sits under "/public", apart from the "/yindi" and "/ydUser" trees. Like
     * every field here it still follows baseUrl, so it moves with an environment switch.
     */
    public static String verifyVersionUpdateUrl = baseUrl + "/public/verifyVersionUpdate";
    public static String appealPostContentUrl = baseUrl + "/yindi/postcontent/appeal";
    public static String insertAppealUrl = baseUrl + "/appeal/insert";
    public static String queryRemarkUrl = baseUrl + "/ydUser/queryRemark";
    public static String browsingHistoryUrl = baseUrl + "/yindi/postcontent/browsingHistory";
    public static String queryNewMessageListUrl = baseUrl + "/yindi/messageList/query/new";
    public static String updateMessageListUrl = baseUrl + "/yindi/messageList/update";

    public static String getUserSignPageInfoUrl = baseUrl + "/ydUser/getUserSignPageInfo";
    public static String userSignInUrl = baseUrl + "/ydUser/userSignIn";
    public static String receiveMissionRewardsUrl = baseUrl + "/yUser/userReceiveMissionRewards";
    /**
     * The token refresh endpoint is built from baseUrl like the rest. A caller that kept an
     * earlier copy of this string keeps the old host after applyEnvironmentUrls runs, because only
     * the static field is reassigned.
     */
    public static String refreshTokenUrl = baseUrl + "/yindi/refreshToken";
    public static String contactAppealUrl = baseUrl + "/appeal/contact";
    public static String communitySearchUrl = baseUrl + "/yindi/community/search";
    public static String checkInviteCodeUrl = baseUrl + "/checkInviteCode";

    /**
     * The money query, reward and transfer paths sit directly under "/yindi". transferMoneyUrl and
     * transferUrl are two distinct paths whose names differ by one word.
     */
    public static String moneyQueryUrl = baseUrl + "/yindi/moneyQuery";
    public static String rewardMoneyUrl = baseUrl + "/yindi/rewardMoney";
    public static String transferMoneyUrl = baseUrl + "/yindi/transferMoney";
    public static String transferUrl = baseUrl + "/yindi/transfer";
    public static String postUrl = baseUrl + "/yindi/post";
    public static String hotSearchUrl = baseUrl + "/yindi/hot/search";
    public static String hotTagsUrl = baseUrl + "/yindi/tag/hotTags";
    public static String tagDetailUrl = baseUrl + "/yindi/tag/detail";
    public static String queryMessageStatusUrl = baseUrl + "/yindi/messageList/queryStatus";
    public static String tagPostUrl = baseUrl + "/yindi/tag/post";
    public static String tagPostSearchUrl = baseUrl + "/yindi/tag/post/search";
    public static String communityGetTypesPostUrl = baseUrl + "/yindi/community/getTypes/post";
    public static String communitySearchPostUrl = baseUrl + "/yindi/community/search/post";
    public static String forwardPostUrl = baseUrl + "/yindi/post/forward";
    public static String queryNewMessageUrl = baseUrl + "/yindi/messageList/queryNew";
    public static String updateNewMessageUrl = baseUrl + "/yindi/messageList/updateNew";
    public static String pushMyHomePrivacyUrl = baseUrl + "/ydUser/pushMyHomePrivacy";
    public static String updateMyHomePrivacyUrl = baseUrl + "/ydUser/updateMyHomePrivacy";

    public static String updatePostContentPrivacyUrl = baseUrl + "/yindi/postcontent/updatePrivacy";

    public static String unreadNumUrl = baseUrl + "/yindi/post/unreadNum";

    public static String orderPayUrl = baseUrl + "/yindi/order/pay";

    public static String ossTokenUrl = baseUrl + "/aliyun/sts/oss/token";

    public static String activityCalenderUrl = baseUrl + "/activity/getActivityCalender";
    public static String userActivityCalenderUrl = baseUrl + "/activity/getUserActivityCalender";

    public static String autoChatQuestionUrl = baseUrl + "/yindi/autoChat/question";

    public static String tagLikeUrl = baseUrl + "/yindi/tag/like";
    public static String tagDisLikeUrl = baseUrl + "/yindi/tag/disLike";

    public static String wechatAuthUrl = baseUrl + "/yindi/wechat/auth";
    public static String wechatAuthAndBindUrl = baseUrl + "/yindi/wechat/authAndBind";
    public static String wechatUnbindUrl = baseUrl + "/yindi/wechat/unbind";
    /**
     * These three paths start with "/post" and have no "/yindi" prefix. They sit next to
     * "/yindi/post" (postUrl), which is a different address.
     */
    public static String topicUrl = baseUrl + "/post/topic";
    public static String squareLatestUrl = baseUrl + "/post/square/latest";
    public static String squareRecommendUrl = baseUrl + "/post/square/recommend";

    public static String deleteHistoryUrl = baseUrl + "/yindi/history/delete";
    //举报类型
    public static String reportTypeUrl = baseUrl + "/report/getType";

    //slip 普通贴流程
    /**
     * 获取普通贴
     */
    public static String slipGetUrl = baseUrl + "/slip/get";

    /**
     * 普通贴交互
     */
    public static String slipInteractionGetUrl = baseUrl + "/slip/interaction/get";

    /**
     * 发表普通贴
     */
    public static String slipAddUrl = baseUrl + "/slip/add";

    /**
     * 删除普通贴
     */
    public static String slipDeleteUrl = baseUrl + "/slip/delete";

    /**
     * 普通贴点赞
     */
    public static String slipLikeUrl = baseUrl + "/slip/like";

    /**
     * 获取用户普通贴
     */
    public static String slipUserGetUrl = baseUrl + "/slip/user/get";

    /**
     * 获取普通贴详情
     */
    public static String slipGetDetailUrl = baseUrl + "/slip/get/detail";

    /**
     * 获取普通贴评论
     */
    public static String slipCommentGetUrl = baseUrl + "/slip/comment/get";

    /**
     * 获取普通帖二级评论
     */
    public static String slipCommentGetSecondUrl = baseUrl + "/slip/comment/getSecond";

    /**
     * 发表普通帖评论
     */
    public static String slipCommentAddUrl = baseUrl + "/slip/comment/add";

    /**
     * 点赞普通贴评论
     */
    public static String slipCommentLikeUrl = baseUrl + "/slip/comment/like";

    //投诉帖子
    public static String postContentFeedbackUrl = baseUrl + "/yindi/postcontent/feedback";

    // 称号
    public static String appellationUrl = baseUrl + "/ydUser/appellation";
    /**
     * Extends appellationUrl's path by one segment: "/ydUser/appellation" becomes
     * "/ydUser/appellation/wear".
     */
    public static String appellationWearUrl = baseUrl + "/ydUser/appellation/wear";

    //圈管理
    public static String queryManagedCommunityUrl = baseUrl + "/yindi/community/queryManagedCommunity";
    //基础信息
    public static String managerBaseInfoUrl = baseUrl + "/community/manager/get/baseInfo";
    /**
     * The final segment is written with a capital I, as "alter/Info". The copy in
     * applyEnvironmentUrls matches it character for character, and the two must stay identical.
     */
    public static String managerAlterInfoUrl = baseUrl + "/community/manager/alter/Info";
    //审核筛选
    public static String managerJoinApplyListUrl = baseUrl + "/community/manager/get/joinApplyList";
    /**
     * The join-apply endpoints put the verb before the noun, as in get, reject and agree followed
     * by "joinApply…", all under "/community/manager".
     */
    public static String managerJoinApplyDetailsUrl = baseUrl + "/community/manager/get/joinApplyDetails";
    public static String managerRejectJoinApplyUrl = baseUrl + "/community/manager/reject/joinApply";
    public static String managerAgreeJoinApplyUrl = baseUrl + "/community/manager/agree/joinApply";
    //频道管理
    public static String managerChannelUrl = baseUrl + "/community/manager/channel";
    /**
     * The channel endpoints below extend managerChannelUrl's path. For example, the
     * invitation-code add endpoint is "/community/manager/channel/invitationCode/add".
     */
    public static String managerChannelUpdateStatusUrl = baseUrl + "/community/manager/channel/updateStatus";
    public static String managerChannelInvitationCodeUrl = baseUrl + "/community/manager/channel/invitationCode";
    public static String managerChannelInvitationCodeAddUrl = baseUrl + "/community/manager/channel/invitationCode/add";
    public static String managerChannelInvitationCodeRemoveUrl = baseUrl + "/community/manager/channel/invitationCode/remove";
    public static String managerChannelStudentInfoUrl = baseUrl + "/community/manager/channel/studentInfo";
    public static String managerChannelStudentInfoSetUrl = baseUrl + "/community/manager/channel/studentInfo/set";
    /**
     * The get variant folds "get" into its last segment ("getUploadCertInfoConfig") instead of
     * adding a segment. The question endpoints below add "/set", "/add" and "/del" segments
     * instead.
     */
    public static String managerChannelUploadCertInfoConfigGetUrl = baseUrl + "/community/manager/channel/getUploadCertInfoConfig";
    public static String managerChannelUploadCertInfoConfigUrl = baseUrl + "/community/manager/channel/uploadCertInfoConfig";
    public static String managerChannelQuestionUrl = baseUrl + "/community/manager/channel/question";
    public static String managerChannelQuestionSetUrl = baseUrl + "/community/manager/channel/question/set";
    public static String managerChannelQuestionAddUrl = baseUrl + "/community/manager/channel/question/add";
    public static String managerChannelQuestionDelUrl = baseUrl + "/community/manager/channel/question/del";

    //圈话题管理
    public static String topicByCommunityUrl = baseUrl + "/topic/getByCommunity";
    /**
     * The topic-management endpoints sit under "/topic" with no community or "/yindi" prefix. The
     * sort endpoints use "/topic/update/…" while delete, added and alter are single segments.
     */
    public static String configTopicUrl = baseUrl + "/topic/getConfigTopic";
    public static String topicSpecialSortUrl = baseUrl + "/topic/update/specialSort";
    public static String topicSortUrl = baseUrl + "/topic/update/sort";
    public static String topicDeleteUrl = baseUrl + "/topic/delete";
    public static String topicAddedUrl = baseUrl + "/topic/added";
    public static String topicAlterUrl = baseUrl + "/topic/alter";

    /**
     * Produces exactly the same string as insertCommunitySetUrl, both here and in
     * applyEnvironmentUrls.
     */
    public static String communitySetInsertUrl = baseUrl + "/yindi/communitySet/insertCommunitySet";
    //圈申请流程
    public static String communityAuthConfigUrl = baseUrl + "/community/authConfig";
    /**
     * The community auth steps share "/community/auth/". authConfig is the exception: it is
     * "/community/authConfig" with no slash between the words.
     */
    public static String communityAuthInviteCodeUrl = baseUrl + "/community/auth/inviteCode";
    public static String communityAuthStudentInfoUrl = baseUrl + "/community/auth/studentInfo";
    public static String communityAuthGetQuestionUrl = baseUrl + "/community/auth/getQuestion";
    public static String communityAuthCheckQuestionUrl = baseUrl + "/community/auth/checkQuestion";
    public static String communityAuthManualReviewUrl = baseUrl + "/community/auth/manualReview";
    public static String communityAuthStudentCertInfoUrl = baseUrl + "/community/auth/studentCertInfo";
    //我的课表
    public static String courseSquareBaseInfoUrl = baseUrl + "/course/square/baseInfo";
    /**
     * Apart from the base-info endpoint under "/course/square", the course endpoints live under
     * "/course/schedule".
     */
    public static String courseScheduleListUrl = baseUrl + "/course/schedule/getList";
    public static String courseScheduleShareUrl = baseUrl + "/course/schedule/share";
    public static String courseScheduleDownloadsCountUrl = baseUrl + "/course/schedule/downloadsCount";
    public static String courseScheduleImportCodeUrl = baseUrl + "/course/schedule/importCode";
    public static String courseScheduleCheckCodeUrl = baseUrl + "/course/schedule/checkCode";

    //积分
    // 查询用户积分
    public static String getIntegralUrl = baseUrl + "/user/getIntegral";
    // 查询兑换记录弹幕
    public static String getExchangeBarrageUrl = baseUrl + "/user/integral/getExchangeBarrage";
    // 获取积分任务列表
    public static String integralPageUrl = baseUrl + "/user/integralPage";
    // 积分任务领取接口
    public static String taskIntegralUrl = baseUrl + "/receive/taskIntegral";
    // 查询限时积分兑换物品列表
    public static String timeLimitGoodsUrl = baseUrl + "/user/getTimeLimitGoods";
    //查询非限时积分兑换物品列表
    public static String notTimeLimitGoodsUrl = baseUrl + "/user/getNotTimeLimitGoods";
    // 兑换补签卡
    public static String exchangeSupplementaryVisaCardUrl = baseUrl + "/user/exchangeSupplementaryVisaCard";
    // 兑换现金
    public static String exchangeCashUrl = baseUrl + "/user/exchangeCash";
    // 积分订单列表
    public static String integralOrderListUrl = baseUrl + "/user/getIntegralOrderList";
    // 积分兑换
    public static String integralChangeUrl = baseUrl + "/user/integralChange";
    // 删除积分兑换订单
    public static String deleteIntegralOrderUrl = baseUrl + "/user/deleteIntegralOrder";

    /**
     * The segment "RQFollow" is mixed case, and the copy in applyEnvironmentUrls keeps the same
     * letters.
     */
    public static String rqFollowAddUrl = baseUrl + "/yindi/RQFollow/add";
    /**
     * Of these order endpoints, only the first has a "/wechat" segment; the rest sit directly
     * under "/user".
     */
    public static String confirmRadEnvelopeOrderUrl = baseUrl + "/user/wechat/confirmRadEnvelopeOrder";
    public static String confirmRadEnvelopeOrderFinishUrl = baseUrl + "/user/confirmRadEnveloperOrderFinish";
    public static String genCommonIntegralOrderUrl = baseUrl + "/user/genCommonIntegralGooderOrder";
    public static String commonGoodsOrderInfoUrl = baseUrl + "/user/getCommonGoodsOrderInfo";
    public static String confirmCommonGoodsOrderUrl = baseUrl + "/user/confirmCommonGoodsOrder";

    //功能模块统一配置
    public static String appModuleConfigUrl = baseUrl + "/app/module/config";

    // 用户地址
    public static String getUserAddressUrl = baseUrl + "/ydUser/getUserAddress";
    /**
     * The four address endpoints share "/ydUser". Adding uses the past form "addedUserAddress" in
     * its path, and that form is repeated in applyEnvironmentUrls.
     */
    public static String deleteUserAddressUrl = baseUrl + "/ydUser/deleteUserAddress";
    public static String addUserAddressUrl = baseUrl + "/ydUser/addedUserAddress";
    public static String alterAddressUrl = baseUrl + "/ydUser/alterAddress";

    // 区域信息
    // 查询区域信息
    public static String childCityOfAssignCityUrl = baseUrl + "/regional/getChildCityOfAssignCity";
    /**
     * Like childCityOfAssignCityUrl above, these region lookups hang off "/regional".
     */
    public static String assignCityUrl = baseUrl + "/regional/getAssignCity";
    public static String commonlyUseCitiesUrl = baseUrl + "/regional/getCommonlyUseCities";

    // 青少年模式
    public static String teenagerEnterUrl = baseUrl + "/teenagerModule/enter";

    /**
     * The teenager endpoints share "/teenagerModule" and are each a single verb segment after it.
     * applyEnvironmentUrls rebuilds them in the same order.
     */
    public static String teenagerQuitUrl = baseUrl + "/teenagerModule/quit";

    public static String teenagerCheckPasswordUrl = baseUrl + "/teenagerModule/checkPassword";

    public static String teenagerParentExemptionUrl = baseUrl + "/teenagerModule/parentExemption";

    public static String teenagerGetPasswordDisableUrl = baseUrl + "/teenagerModule/getPasswordDisable";

    public static String teenagerGetUserTimeLockUrl = baseUrl + "/teenagerModule/getUserTimeLock";

    public static String teenagerAlterUserTimeLockUrl = baseUrl + "/teenagerModule/alterUserTimeLock";

    // 任务接口
    // 查询任务状态
    public static String helpGetTaskStatusUrl = baseUrl + "/help/getTaskStatus";

    // 任务发布
    public static String helpReleaseTaskUrl = baseUrl + "/help/releaseTask";

    // 查询任务坐标点列表
    public static String helpGetReleaseTasksLocationUrl = baseUrl + "/help/getReleaseTasksLocation";

    // -- 支付报酬和赔偿
    public static String helpPayTaskCompensationUrl = baseUrl + "/help/payTaskCompensation";

    // 报酬支付成功确认接口
    public static String helpRewardPaySuccessConfirmUrl = baseUrl + "/help/rewardPaySuccessConfirm";


    // 兼职接口
    // 分页查询任务信息
    public static String partTimePageQueryTaskUrl = baseUrl + "/partTime/pageQueryTask";

    // 接单前获取任务详情
    public static String partTimePartyBGetTasksDetailUrl = baseUrl + "/partTime/partyBGetTasksDetail";

    // 确认接单
    public static String partTimeTakeOrderUrl = baseUrl + "/partTime/takeOrder";

    // 获取评价统计
    public static String partTimeEvaluateStatisticsUrl = baseUrl + "/partTime/evaluateStatistics";

    // 获取评价列表
    public static String partTimeGetEvaluateListUrl = baseUrl + "/partTime/getEvaluateList";

    // 评价甲方
    public static String partTimeEvaluatePartyAUrl = baseUrl + "/partTime/evaluatePartyA";

    // 查询接单信息
    public static String partTimeQueryTaskOrderUrl = baseUrl + "/partTime/queryTaskOrder";

    // 确认开始任务
    public static String partTimeConfirmStartTaskUrl = baseUrl + "/partTime/confirmStartTask";

    // 拒绝任务
    public static String partTimeRejectTaskUrl = baseUrl + "/partTime/rejectTask";

    // 同意任务拒绝
    public static String partTimeAgreeTaskRejectUrl = baseUrl + "/partTime/agreeTaskReject";

    // 完成任务
    public static String partTimeCompleteTaskUrl = baseUrl + "/partTime/completeTask";

    // 同意退款
    public static String partTimeAgreeRefundUrl = baseUrl + "/partTime/agreeRefund";

    // 任务投诉
    public static String partTimeTaskComplaintsUrl = baseUrl + "/partTime/taskComplaints";

    // 上传凭证
    public static String partTimeUploadCredentialsUrl = baseUrl + "/partTime/uploadCredentials";


    // Common Chat
    // ---------------------------------------------------------------
    public static String chatFollowEachOtherUrl = chatBaseUrl + "/chat/group/getFollowEachOther";
    /**
     * At class load the chat fields use the "/chat/group/…" layout on chatBaseUrl. That is the
     * same layout the else branch of applyEnvironmentUrls assigns, so the two agree outside
     * environments 1 and 2.
     */
    public static String chatKickOutIdsUrl = chatBaseUrl + "/chat/group/getKickOutIds";
    public static String chatMaxNumUrl = chatBaseUrl + "/chat/group/getMaxNum";
    public static String chatGroupCreateUrl = chatBaseUrl + "/chat/group/create";
    public static String chatInviteAddUrl = chatBaseUrl + "/chat/group/inviteAdd";
    public static String chatKickOutUrl = chatBaseUrl + "/chat/group/kickOut";
    public static String chatQuitUrl = chatBaseUrl + "/chat/group/quit";
    public static String chatDisbandUrl = chatBaseUrl + "/chat/group/disband";
    public static String chatGroupGetUrl = chatBaseUrl + "/chat/group/get";
    public static String chatGroupInfoUrl = chatBaseUrl + "/chat/group/getGroupInfo";
    public static String chatGroupUpdateUrl = chatBaseUrl + "/chat/group/update";
    public static String chatChangeBanSpeakUrl = chatBaseUrl + "/chat/group/changeBanSpeak";
    public static String chatUpdatePushStatusUrl = chatBaseUrl + "/chat/group/updatePushStatus";
    public static String chatSetInviteWayUrl = chatBaseUrl + "/chat/group/setInviteWay";
    public static String chatInviteUserInfoUrl = chatBaseUrl + "/chat/group/getInviteUserInfo";
    public static String chatSetGroupManagerUrl = chatBaseUrl + "/chat/group/setGroupManager";
    public static String chatKickOutGroupManagerUrl = chatBaseUrl + "/chat/group/kickOutGroupManager";
    public static String chatGroupAnnouncementSelectUrl = chatBaseUrl + "/chat/group/selectGroupAnnouncement";
    public static String chatGroupAnnouncementInsertUrl = chatBaseUrl + "/chat/group/insertGroupAnnouncement";
    /**
     * The emoticon endpoints use "/chat/emoticon" rather than "/chat/group". In the test layout
     * they become "/emoticon/…".
     */
    public static String chatEmoticonSelectUrl = chatBaseUrl + "/chat/emoticon/select";
    public static String chatEmoticonInsertUrl = chatBaseUrl + "/chat/emoticon/insert";
    public static String chatEmoticonDeleteUrl = chatBaseUrl + "/chat/emoticon/delete";
    public static String chatUserInfosUrl = chatBaseUrl + "/chat/group/getUserInfos";
    public static String chatSearchPeopleAndGroupUrl = chatBaseUrl + "/chat/group/searchPeopleAndGroup";
    public static String chatSelectMayKnowPeopleUrl = chatBaseUrl + "/chat/group/selectMayKnowPeople";
    public static String chatCloseMayKnowPeopleUrl = chatBaseUrl + "/chat/group/closeMayKnowPeople";

    // 按当前环境（1、2 为内网测试服务器，其余为正式服务器）重新生成全部接口地址
    public static void applyEnvironmentUrls() {
        // The environment is read once into a local, so the host choice and the chat path choice
        // further down always follow the same value. This holds even if UserSession.ipType
        // changes while the method runs. The method should run before any request reads these
        // fields. While it runs, fields already reassigned point at the new host and the rest
        // still hold the old one.
        int environment = UserSession.ipType;
        // Environments 1 and 2 each select an internal test host. Any other value, including 0 or
        // a negative number, falls through to the production branch.
        if (environment == 1) {
            // The general API and chat use two ports on the same test host, 8080 and 8101. That
            // split is why chatBaseUrl is a separate field.
            baseUrl = "http://192.168.1.36:8080";
            chatBaseUrl = "http://192.168.1.36:8101";
        } else if (environment == 2) {
            // The second test host uses the same port split as environment 1, so only the host
            // part differs between the two test choices.
            baseUrl = "http://192.168.1.28:8080";
            chatBaseUrl = "http://192.168.1.28:8101";
        } else {
            // In production both bases get the same host, and the chat endpoints are separated
            // from the rest only by their "/chat" path prefix.
            baseUrl = "https://api.campus-forum.example";
            chatBaseUrl = "https://api.campus-forum.example";
        }
        baseUrl = address("", baseUrl);
        chatBaseUrl = address("", chatBaseUrl);
        // From here the endpoint fields are rebuilt in the order and with the paths of their
        // declarations. The two lists must be kept in step, because a field missing here keeps
        // whatever host it had before this method ran.
        enablePushMessageUrl = baseUrl + "/user/enable/pushMessage";
        jiguangSendCodeUrl = baseUrl + "/jiguang/sendCode";
        jiguangCheckCodeUrl = baseUrl + "/jiguang/checkCode";
        changeTelUrl = baseUrl + "/yindi/changeTel";
        changeTelCheckUrl = baseUrl + "/yindi/changeTel/check";
        newTelUrl = baseUrl + "/yindi/newTel";
        newTelCheckUrl = baseUrl + "/yindi/newTel/check";
        unsubscribeUrl = baseUrl + "/yindi/unsubscribe";
        unsubscribeCheckUrl = baseUrl + "/yindi/unsubscribe/check";
        wechatBindTelUrl = baseUrl + "/yindi/wechat/bindTel";
        wechatBindTelCheckUrl = baseUrl + "/yindi/wechat/bindTel/check";
        securitySendCodeUrl = baseUrl + "/security/sendCode";
        securityCheckCodeUrl = baseUrl + "/security/checkCode";
        securityCheckUrl = baseUrl + "/security/check";
        logoutUrl = baseUrl + "/yindi/logout";
        updateTagsUrl = baseUrl + "/ydUser/updateTags";
        syncLocationCommunityUrl = baseUrl + "/user/sync/locationCommunity";
        getLocationCommunityUrl = baseUrl + "/user/get/locationCommunity";
        communityGetTypesClearUrl = baseUrl + "/yindi/community/getTypesClear";
        communityListUrl = baseUrl + "/yindi/community/list";
        getCreateCommunityApplyUrl = baseUrl + "/community/get/createCommunityApply";
        alterCreateCommunityApplyUrl = baseUrl + "/community/alter/createCommunityApply";
        withdrawCreateCommunityApplyUrl = baseUrl + "/community/withdraw/createCommunityApply";
        applyCommunityUrl = baseUrl + "/yindi/community/applyCommunity";
        widgetSettingsUrl = baseUrl + "/community/get/widget/settings";
        // The same path as communitySetInsertUrl, which is reassigned further down in this method.
        // Both names end up pointing at one address.
        insertCommunitySetUrl = baseUrl + "/yindi/communitySet/insertCommunitySet";
        deleteCommunitySetUrl = baseUrl + "/yindi/communitySet/deleteCommunitySet";
        queryPostContentUrl = baseUrl + "/yindi/postcontent/queryOne";
        insertPostContentUrl = baseUrl + "/yindi/postcontent/insertPostContent";
        followAddUrl = baseUrl + "/yindi/follow/add";
        followDeleteUrl = baseUrl + "/yindi/follow/delete";
        articleLikeUrl = baseUrl + "/yindi/article/like";
        articleDislikeUrl = baseUrl + "/yindi/article/dislike";
        postCollectUrl = baseUrl + "/yindi/postCollect/collect";
        postDisCollectUrl = baseUrl + "/yindi/postCollect/disCollect";
        followListUrl = baseUrl + "/yindi/follow/list";
        fansListUrl = baseUrl + "/yindi/follow/fansList";
        queryCommentsUrl = baseUrl + "/yindi/comment/queryComments";
        querySecondCommentsUrl = baseUrl + "/yindi/comment/querySecondComments";
        insertCommentUrl = baseUrl + "/yindi/comment/insertYdComment";
        commentLikeUrl = baseUrl + "/yindi/comment/like";
        commentDislikeUrl = baseUrl + "/yindi/comment/dislike";
        commentDeleteUrl = baseUrl + "/yindi/comment/delete";
        keywordSuggestionsUrl = baseUrl + "/yindi/keyword/suggestions";
        searchPostContentUrl = baseUrl + "/yindi/postcontent/search";
        queryUserUrl = baseUrl + "/ydUser/query";
        updateBasicUrl = baseUrl + "/yindi/updateBasic";
        pushMessageUrl = baseUrl + "/yindi/pushMessage";
        updateInformUrl = baseUrl + "/yindi/updateInform";
        pushPrivacyUrl = baseUrl + "/yindi/pushPrivacy";
        updatePrivacyUrl = baseUrl + "/yindi/updatePrivacy";
        pushIndividuationUrl = baseUrl + "/ydUser/pushIndividuation";
        updateIndividuationUrl = baseUrl + "/ydUser/updateIndividuation";
        invitationCodeConfigUrl = baseUrl + "/user/get/invitationCodeConfig";
        bindInvitationCodeUrl = baseUrl + "/user/bind/invitationCode";
        insertDraftsUrl = baseUrl + "/yindi/insertPostContentToDrafts";
        queryDraftsUrl = baseUrl + "/yindi/queryDrafts";
        deleteByIdsUrl = baseUrl + "/yindi/deleteByIds";
        queryHomepageUrl = baseUrl + "/ydUser/queryHomepage";
        // Rebuilt with "/yindi/ydUser/pushPrivacy", kept distinct from pushPrivacyUrl's
        // "/yindi/pushPrivacy" assigned a few lines earlier.
        ydUserPushPrivacyUrl = baseUrl + "/yindi/ydUser/pushPrivacy";
        updateHomePrivacyFansUrl = baseUrl + "/yindi/updateHomePrivacyFans";
        insertReportUrl = baseUrl + "/yindi/postFeedback/insertReport";
        queryDraftsReviewUrl = baseUrl + "/yindi/queryDraftsReview";
        queryIsBlackUrl = baseUrl + "/yindi/blacklist/queryIsBlack";
        blacklistAddUrl = baseUrl + "/yindi/blacklist/add";
        blacklistDeleteUrl = baseUrl + "/yindi/blacklist/delete";
        blacklistPageQueryUrl = baseUrl + "/yindi/blacklist/pagequery";
        updateRemarkUrl = baseUrl + "/ydUser/updateRemark";
        queryFansByNameUrl = baseUrl + "/yindi/follow/queryFansByName";
        followQueryByNameUrl = baseUrl + "/yindi/follow/queryByName";
        blacklistQueryByNameUrl = baseUrl + "/yindi/blacklist/queryByName";
        loginUrl = baseUrl + "/ydUser/login";
        deletePostContentUrl = baseUrl + "/yindi/postcontent/delete";
        verifyVersionUpdateUrl = baseUrl + "/public/verifyVersionUpdate";
        appealPostContentUrl = baseUrl + "/yindi/postcontent/appeal";
        insertAppealUrl = baseUrl + "/appeal/insert";
        queryRemarkUrl = baseUrl + "/ydUser/queryRemark";
        browsingHistoryUrl = baseUrl + "/yindi/postcontent/browsingHistory";
        queryNewMessageListUrl = baseUrl + "/yindi/messageList/query/new";
        updateMessageListUrl = baseUrl + "/yindi/messageList/update";
        getUserSignPageInfoUrl = baseUrl + "/ydUser/getUserSignPageInfo";
        userSignInUrl = baseUrl + "/ydUser/userSignIn";
        receiveMissionRewardsUrl = baseUrl + "/yUser/userReceiveMissionRewards";
        // The token refresh address switches host like the others. A request that started before
        // this assignment keeps the old address it already read.
        refreshTokenUrl = baseUrl + "/yindi/refreshToken";
        contactAppealUrl = baseUrl + "/appeal/contact";
        communitySearchUrl = baseUrl + "/yindi/community/search";
        checkInviteCodeUrl = baseUrl + "/checkInviteCode";
        moneyQueryUrl = baseUrl + "/yindi/moneyQuery";
        rewardMoneyUrl = baseUrl + "/yindi/rewardMoney";
        transferMoneyUrl = baseUrl + "/yindi/transferMoney";
        transferUrl = baseUrl + "/yindi/transfer";
        postUrl = baseUrl + "/yindi/post";
        hotSearchUrl = baseUrl + "/yindi/hot/search";
        hotTagsUrl = baseUrl + "/yindi/tag/hotTags";
        tagDetailUrl = baseUrl + "/yindi/tag/detail";
        queryMessageStatusUrl = baseUrl + "/yindi/messageList/queryStatus";
        tagPostUrl = baseUrl + "/yindi/tag/post";
        tagPostSearchUrl = baseUrl + "/yindi/tag/post/search";
        communityGetTypesPostUrl = baseUrl + "/yindi/community/getTypes/post";
        communitySearchPostUrl = baseUrl + "/yindi/community/search/post";
        forwardPostUrl = baseUrl + "/yindi/post/forward";
        queryNewMessageUrl = baseUrl + "/yindi/messageList/queryNew";
        updateNewMessageUrl = baseUrl + "/yindi/messageList/updateNew";
        pushMyHomePrivacyUrl = baseUrl + "/ydUser/pushMyHomePrivacy";
        updateMyHomePrivacyUrl = baseUrl + "/ydUser/updateMyHomePrivacy";
        updatePostContentPrivacyUrl = baseUrl + "/yindi/postcontent/updatePrivacy";
        unreadNumUrl = baseUrl + "/yindi/post/unreadNum";
        orderPayUrl = baseUrl + "/yindi/order/pay";
        ossTokenUrl = baseUrl + "/aliyun/sts/oss/token";
        activityCalenderUrl = baseUrl + "/activity/getActivityCalender";
        userActivityCalenderUrl = baseUrl + "/activity/getUserActivityCalender";
        autoChatQuestionUrl = baseUrl + "/yindi/autoChat/question";
        tagLikeUrl = baseUrl + "/yindi/tag/like";
        tagDisLikeUrl = baseUrl + "/yindi/tag/disLike";
        wechatAuthUrl = baseUrl + "/yindi/wechat/auth";
        wechatAuthAndBindUrl = baseUrl + "/yindi/wechat/authAndBind";
        wechatUnbindUrl = baseUrl + "/yindi/wechat/unbind";
        topicUrl = baseUrl + "/post/topic";
        squareLatestUrl = baseUrl + "/post/square/latest";
        squareRecommendUrl = baseUrl + "/post/square/recommend";
        deleteHistoryUrl = baseUrl + "/yindi/history/delete";
        reportTypeUrl = baseUrl + "/report/getType";
        // The slip endpoints declared under doc comments above are rebuilt here without them. The
        // paths must still match the declarations exactly.
        slipGetUrl = baseUrl + "/slip/get";
        slipInteractionGetUrl = baseUrl + "/slip/interaction/get";
        slipAddUrl = baseUrl + "/slip/add";
        slipDeleteUrl = baseUrl + "/slip/delete";
        slipLikeUrl = baseUrl + "/slip/like";
        slipUserGetUrl = baseUrl + "/slip/user/get";
        slipGetDetailUrl = baseUrl + "/slip/get/detail";
        slipCommentGetUrl = baseUrl + "/slip/comment/get";
        slipCommentGetSecondUrl = baseUrl + "/slip/comment/getSecond";
        slipCommentAddUrl = baseUrl + "/slip/comment/add";
        slipCommentLikeUrl = baseUrl + "/slip/comment/like";
        postContentFeedbackUrl = baseUrl + "/yindi/postcontent/feedback";
        appellationUrl = baseUrl + "/ydUser/appellation";
        appellationWearUrl = baseUrl + "/ydUser/appellation/wear";
        // From here the community-management endpoints are rebuilt in declaration order, including
        // the capital-I "alter/Info" segment on managerAlterInfoUrl.
        queryManagedCommunityUrl = baseUrl + "/yindi/community/queryManagedCommunity";
        managerBaseInfoUrl = baseUrl + "/community/manager/get/baseInfo";
        managerAlterInfoUrl = baseUrl + "/community/manager/alter/Info";
        managerJoinApplyListUrl = baseUrl + "/community/manager/get/joinApplyList";
        managerJoinApplyDetailsUrl = baseUrl + "/community/manager/get/joinApplyDetails";
        managerRejectJoinApplyUrl = baseUrl + "/community/manager/reject/joinApply";
        managerAgreeJoinApplyUrl = baseUrl + "/community/manager/agree/joinApply";
        managerChannelUrl = baseUrl + "/community/manager/channel";
        managerChannelUpdateStatusUrl = baseUrl + "/community/manager/channel/updateStatus";
        managerChannelInvitationCodeUrl = baseUrl + "/community/manager/channel/invitationCode";
        managerChannelInvitationCodeAddUrl = baseUrl + "/community/manager/channel/invitationCode/add";
        managerChannelInvitationCodeRemoveUrl = baseUrl + "/community/manager/channel/invitationCode/remove";
        managerChannelStudentInfoUrl = baseUrl + "/community/manager/channel/studentInfo";
        managerChannelStudentInfoSetUrl = baseUrl + "/community/manager/channel/studentInfo/set";
        managerChannelUploadCertInfoConfigGetUrl = baseUrl + "/community/manager/channel/getUploadCertInfoConfig";
        managerChannelUploadCertInfoConfigUrl = baseUrl + "/community/manager/channel/uploadCertInfoConfig";
        managerChannelQuestionUrl = baseUrl + "/community/manager/channel/question";
        managerChannelQuestionSetUrl = baseUrl + "/community/manager/channel/question/set";
        managerChannelQuestionAddUrl = baseUrl + "/community/manager/channel/question/add";
        managerChannelQuestionDelUrl = baseUrl + "/community/manager/channel/question/del";
        topicByCommunityUrl = baseUrl + "/topic/getByCommunity";
        configTopicUrl = baseUrl + "/topic/getConfigTopic";
        topicSpecialSortUrl = baseUrl + "/topic/update/specialSort";
        topicSortUrl = baseUrl + "/topic/update/sort";
        topicDeleteUrl = baseUrl + "/topic/delete";
        topicAddedUrl = baseUrl + "/topic/added";
        topicAlterUrl = baseUrl + "/topic/alter";
        // A second assignment of the same path already given to insertCommunitySetUrl above,
        // keeping the two names equal after the switch.
        communitySetInsertUrl = baseUrl + "/yindi/communitySet/insertCommunitySet";
        communityAuthConfigUrl = baseUrl + "/community/authConfig";
        communityAuthInviteCodeUrl = baseUrl + "/community/auth/inviteCode";
        communityAuthStudentInfoUrl = baseUrl + "/community/auth/studentInfo";
        communityAuthGetQuestionUrl = baseUrl + "/community/auth/getQuestion";
        communityAuthCheckQuestionUrl = baseUrl + "/community/auth/checkQuestion";
        communityAuthManualReviewUrl = baseUrl + "/community/auth/manualReview";
        communityAuthStudentCertInfoUrl = baseUrl + "/community/auth/studentCertInfo";
        courseSquareBaseInfoUrl = baseUrl + "/course/square/baseInfo";
        courseScheduleListUrl = baseUrl + "/course/schedule/getList";
        courseScheduleShareUrl = baseUrl + "/course/schedule/share";
        courseScheduleDownloadsCountUrl = baseUrl + "/course/schedule/downloadsCount";
        courseScheduleImportCodeUrl = baseUrl + "/course/schedule/importCode";
        courseScheduleCheckCodeUrl = baseUrl + "/course/schedule/checkCode";
        // The integral endpoints are rebuilt in the order of their commented declarations.
        // taskIntegralUrl's "/receive" root is kept as declared, apart from the "/user" group
        // around it.
        getIntegralUrl = baseUrl + "/user/getIntegral";
        getExchangeBarrageUrl = baseUrl + "/user/integral/getExchangeBarrage";
        integralPageUrl = baseUrl + "/user/integralPage";
        taskIntegralUrl = baseUrl + "/receive/taskIntegral";
        timeLimitGoodsUrl = baseUrl + "/user/getTimeLimitGoods";
        notTimeLimitGoodsUrl = baseUrl + "/user/getNotTimeLimitGoods";
        exchangeSupplementaryVisaCardUrl = baseUrl + "/user/exchangeSupplementaryVisaCard";
        exchangeCashUrl = baseUrl + "/user/exchangeCash";
        integralOrderListUrl = baseUrl + "/user/getIntegralOrderList";
        integralChangeUrl = baseUrl + "/user/integralChange";
        deleteIntegralOrderUrl = baseUrl + "/user/deleteIntegralOrder";
        // The mixed-case "RQFollow" segment and the order paths are copied exactly from their
        // declarations.
        rqFollowAddUrl = baseUrl + "/yindi/RQFollow/add";
        confirmRadEnvelopeOrderUrl = baseUrl + "/user/wechat/confirmRadEnvelopeOrder";
        confirmRadEnvelopeOrderFinishUrl = baseUrl + "/user/confirmRadEnveloperOrderFinish";
        genCommonIntegralOrderUrl = baseUrl + "/user/genCommonIntegralGooderOrder";
        commonGoodsOrderInfoUrl = baseUrl + "/user/getCommonGoodsOrderInfo";
        confirmCommonGoodsOrderUrl = baseUrl + "/user/confirmCommonGoodsOrder";
        appModuleConfigUrl = baseUrl + "/app/module/config";
        getUserAddressUrl = baseUrl + "/ydUser/getUserAddress";
        deleteUserAddressUrl = baseUrl + "/ydUser/deleteUserAddress";
        addUserAddressUrl = baseUrl + "/ydUser/addedUserAddress";
        alterAddressUrl = baseUrl + "/ydUser/alterAddress";
        childCityOfAssignCityUrl = baseUrl + "/regional/getChildCityOfAssignCity";
        assignCityUrl = baseUrl + "/regional/getAssignCity";
        commonlyUseCitiesUrl = baseUrl + "/regional/getCommonlyUseCities";
        teenagerEnterUrl = baseUrl + "/teenagerModule/enter";
        teenagerQuitUrl = baseUrl + "/teenagerModule/quit";
        teenagerCheckPasswordUrl = baseUrl + "/teenagerModule/checkPassword";
        teenagerParentExemptionUrl = baseUrl + "/teenagerModule/parentExemption";
        teenagerGetPasswordDisableUrl = baseUrl + "/teenagerModule/getPasswordDisable";
        teenagerGetUserTimeLockUrl = baseUrl + "/teenagerModule/getUserTimeLock";
        teenagerAlterUserTimeLockUrl = baseUrl + "/teenagerModule/alterUserTimeLock";
        // The help and part-time endpoints that close the baseUrl list are rebuilt from here, with
        // the same single-segment paths as declared.
        helpGetTaskStatusUrl = baseUrl + "/help/getTaskStatus";
        helpReleaseTaskUrl = baseUrl + "/help/releaseTask";
        helpGetReleaseTasksLocationUrl = baseUrl + "/help/getReleaseTasksLocation";
        helpPayTaskCompensationUrl = baseUrl + "/help/payTaskCompensation";
        helpRewardPaySuccessConfirmUrl = baseUrl + "/help/rewardPaySuccessConfirm";
        partTimePageQueryTaskUrl = baseUrl + "/partTime/pageQueryTask";
        partTimePartyBGetTasksDetailUrl = baseUrl + "/partTime/partyBGetTasksDetail";
        partTimeTakeOrderUrl = baseUrl + "/partTime/takeOrder";
        partTimeEvaluateStatisticsUrl = baseUrl + "/partTime/evaluateStatistics";
        partTimeGetEvaluateListUrl = baseUrl + "/partTime/getEvaluateList";
        partTimeEvaluatePartyAUrl = baseUrl + "/partTime/evaluatePartyA";
        partTimeQueryTaskOrderUrl = baseUrl + "/partTime/queryTaskOrder";
        partTimeConfirmStartTaskUrl = baseUrl + "/partTime/confirmStartTask";
        partTimeRejectTaskUrl = baseUrl + "/partTime/rejectTask";
        partTimeAgreeTaskRejectUrl = baseUrl + "/partTime/agreeTaskReject";
        partTimeCompleteTaskUrl = baseUrl + "/partTime/completeTask";
        partTimeAgreeRefundUrl = baseUrl + "/partTime/agreeRefund";
        partTimeTaskComplaintsUrl = baseUrl + "/partTime/taskComplaints";
        // The last field built from baseUrl. Every assignment after this point uses chatBaseUrl.
        partTimeUploadCredentialsUrl = baseUrl + "/partTime/uploadCredentials";

        // Common Chat
        // ---------------------------------------------------------------
        if (environment == 1 || environment == 2) {
            // On environments 1 and 2, chat endpoints are served at the root of the chat port with
            // no "/chat" segment. For environment 2, this gives chatBaseUrl followed by
            // "/group/getFollowEachOther".
            chatFollowEachOtherUrl = chatBaseUrl + "/group/getFollowEachOther";
            chatKickOutIdsUrl = chatBaseUrl + "/group/getKickOutIds";
            chatMaxNumUrl = chatBaseUrl + "/group/getMaxNum";
            chatGroupCreateUrl = chatBaseUrl + "/group/create";
            chatInviteAddUrl = chatBaseUrl + "/group/inviteAdd";
            chatKickOutUrl = chatBaseUrl + "/group/kickOut";
            chatQuitUrl = chatBaseUrl + "/group/quit";
            chatDisbandUrl = chatBaseUrl + "/group/disband";
            chatGroupGetUrl = chatBaseUrl + "/group/get";
            chatGroupInfoUrl = chatBaseUrl + "/group/getGroupInfo";
            chatGroupUpdateUrl = chatBaseUrl + "/group/update";
            chatChangeBanSpeakUrl = chatBaseUrl + "/group/changeBanSpeak";
            chatUpdatePushStatusUrl = chatBaseUrl + "/group/updatePushStatus";
            chatSetInviteWayUrl = chatBaseUrl + "/group/setInviteWay";
            chatInviteUserInfoUrl = chatBaseUrl + "/group/getInviteUserInfo";
            chatSetGroupManagerUrl = chatBaseUrl + "/group/setGroupManager";
            chatKickOutGroupManagerUrl = chatBaseUrl + "/group/kickOutGroupManager";
            chatGroupAnnouncementSelectUrl = chatBaseUrl + "/group/selectGroupAnnouncement";
            chatGroupAnnouncementInsertUrl = chatBaseUrl + "/group/insertGroupAnnouncement";
            // The emoticon endpoints drop to "/emoticon/…" rather than "/group/emoticon/…",
            // mirroring the "/chat/emoticon" paths in the production branch.
            chatEmoticonSelectUrl = chatBaseUrl + "/emoticon/select";
            chatEmoticonInsertUrl = chatBaseUrl + "/emoticon/insert";
            chatEmoticonDeleteUrl = chatBaseUrl + "/emoticon/delete";
            chatUserInfosUrl = chatBaseUrl + "/group/getUserInfos";
            chatSearchPeopleAndGroupUrl = chatBaseUrl + "/group/searchPeopleAndGroup";
            chatSelectMayKnowPeopleUrl = chatBaseUrl + "/group/selectMayKnowPeople";
            chatCloseMayKnowPeopleUrl = chatBaseUrl + "/group/closeMayKnowPeople";
        } else {
            // Reproduces the declaration values exactly. With an unchanged property, running the
            // method with an environment other than 1 or 2 restores the chat fields to their
            // class-load state.
            chatFollowEachOtherUrl = chatBaseUrl + "/chat/group/getFollowEachOther";
            chatKickOutIdsUrl = chatBaseUrl + "/chat/group/getKickOutIds";
            chatMaxNumUrl = chatBaseUrl + "/chat/group/getMaxNum";
            chatGroupCreateUrl = chatBaseUrl + "/chat/group/create";
            chatInviteAddUrl = chatBaseUrl + "/chat/group/inviteAdd";
            chatKickOutUrl = chatBaseUrl + "/chat/group/kickOut";
            chatQuitUrl = chatBaseUrl + "/chat/group/quit";
            chatDisbandUrl = chatBaseUrl + "/chat/group/disband";
            chatGroupGetUrl = chatBaseUrl + "/chat/group/get";
            chatGroupInfoUrl = chatBaseUrl + "/chat/group/getGroupInfo";
            chatGroupUpdateUrl = chatBaseUrl + "/chat/group/update";
            chatChangeBanSpeakUrl = chatBaseUrl + "/chat/group/changeBanSpeak";
            chatUpdatePushStatusUrl = chatBaseUrl + "/chat/group/updatePushStatus";
            chatSetInviteWayUrl = chatBaseUrl + "/chat/group/setInviteWay";
            chatInviteUserInfoUrl = chatBaseUrl + "/chat/group/getInviteUserInfo";
            chatSetGroupManagerUrl = chatBaseUrl + "/chat/group/setGroupManager";
            chatKickOutGroupManagerUrl = chatBaseUrl + "/chat/group/kickOutGroupManager";
            chatGroupAnnouncementSelectUrl = chatBaseUrl + "/chat/group/selectGroupAnnouncement";
            chatGroupAnnouncementInsertUrl = chatBaseUrl + "/chat/group/insertGroupAnnouncement";
            chatEmoticonSelectUrl = chatBaseUrl + "/chat/emoticon/select";
            chatEmoticonInsertUrl = chatBaseUrl + "/chat/emoticon/insert";
            chatEmoticonDeleteUrl = chatBaseUrl + "/chat/emoticon/delete";
            chatUserInfosUrl = chatBaseUrl + "/chat/group/getUserInfos";
            chatSearchPeopleAndGroupUrl = chatBaseUrl + "/chat/group/searchPeopleAndGroup";
            chatSelectMayKnowPeopleUrl = chatBaseUrl + "/chat/group/selectMayKnowPeople";
            // This is the final reassignment; only once the method returns do all chat fields
            // match the chosen environment.
            chatCloseMayKnowPeopleUrl = chatBaseUrl + "/chat/group/closeMayKnowPeople";
        }
    }
}
