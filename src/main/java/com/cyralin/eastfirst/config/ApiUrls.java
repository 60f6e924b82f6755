package com.cyralin.eastfirst.config;

import com.cyralin.common.BaseConfig;

/**
 * The servers' addresses. All addresses here are built once, when this class is initialized, from
 * the AppStrings host fields. A host changed later does not reach these strings. Non-final fields
 * can still be reassigned at runtime; final ones cannot.
 */
public class ApiUrls extends BaseConfig {
    /** Signs a sign-in platform's user in (form: loginname, usertype, appVer; answer: stat). */
    public static String loginUrl = "https://" + AppStrings.configHost + "/login/thirdlogin";

    /**
     * A key string, not an address: it is a bare literal with no host, so host changes never
     * affect it.
     */
    public static String notifyUrlKey = "notify_url";

    /**
     * Plain mutable switches, all false at start; nothing in this class reads them, so building
     * the addresses does not depend on them.
     */
    public static boolean debugEnabled = false;
    public static boolean testEnvironment = false;

    /**
     * Like the two switches above, it starts false and does not alter any address in this class.
     */
    public static boolean offlineEnabled = false;

    //pjson 信息流列表请求地址
    public static String pjsonUrl = "https://" + AppStrings.ttv1Host + "/pjson";
    //新闻池请求地址
    public static String newsPoolUrl = "https://" + AppStrings.urlNewsList + "/newspool";
    //离线表请求地址
    public static String offlineNewsUrl = "https://" + AppStrings.urlNewsList + "/offline";
    //新闻频道请求地址
    public static String columnsUrl = "https://" + AppStrings.urlColumn + "/column_jisu/columns02";
    //密钥请求地址
    public static String keyUrl = "https://" + AppStrings.urlSecret + "/getkey/key";
    //实时热点请求地址
    public static String realtimeRankUrl = "https://" + AppStrings.ttv1Host + "/newsranklist/realtime";
    //七天排行请求地址
    public static String sevenDaysRankUrl = "https://" + AppStrings.ttv1Host + "/newsranklist/sevendays";
    //三十天排行请求地址
    public static String thirtyDaysRankUrl = "https://" + AppStrings.ttv1Host + "/newsranklist/thirtydays";
    //极光推送状态请求地址
    public static String jpushStatusUrl = "https://" + AppStrings.ttv1Host1 + "/jpush/status";
    //置顶消息请求地址
    public static String topNewsUrl = "https://" + AppStrings.ttv1Host + "/pjson/top";
    //相关推荐请求地址
    public static String similarWordsUrl = "https://" + AppStrings.ttv1Host1 + "/fenci/similar";
    /**
     * Both ad-start addresses end in "/android", so the platform is fixed in the path rather than
     * passed as a parameter.
     */
    public static String startTtggUrl = "https://" + AppStrings.ttkpHost + "/startttgg/android";
    public static String secondTtggUrl = "https://" + AppStrings.ttkpHost + "/secondttgg/android";
    //意见反馈
    public static String feedbackUrl = "https://" + AppStrings.ttkpHost + "/feedback/suggest";
    //注册激活
    public static String regActiveUrl = "https://" + AppStrings.ttkpHost + "/sendmsg/reg_active";
    //排行榜
    public static String topListUrl = "https://" + AppStrings.ttkpHost + "/toplistv2";
    //个人排行
    public static String selfTopListUrl = "https://" + AppStrings.ttkpHost + "/toplistv2/self";
    //活跃度项配置请求地址
    public static String sendMsgConfigUrl = "https://" + AppStrings.ttkpHost + "/sendmsg/config?plantform=android";
    //填写邀请码请求地址
    public static String invitationTypeCodeUrl = "https://" + AppStrings.ttkpHost + "/invitation/type_invitation_code";
    //能否填写邀请码
    public static String canTypeCodeUrl = "https://" + AppStrings.ttkpHost + "/invitation/can_type_code";
    //任务完成上送数据地址 -> 阅读文章
    public static String readNewsTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/read_news";
    //任务完成上送数据地址 -> 首次有效反馈
    public static String firstFeedbackTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/first_feedback";
    //任务完成上送数据地址 -> 绑定
    public static String bindTheTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/bind_the";
    //签到
    public static String signUrl = "https://" + AppStrings.ttkpHost + "/sign";
    //天气
    public static String weatherPageFormat = "https://forecast.example/toutiao/%s.html";

    //统计
    public static String onlineStatUrl = "https://" + AppStrings.tttjHost + "/appstatistics/online";
    /**
     * These statistics addresses share the tttjHost field and the "/appstatistics/" prefix and
     * differ only in the last segment, so one host value moves all of them together.
     */
    public static String installStatUrl = "https://" + AppStrings.tttjHost + "/appstatistics/install";
    public static String clickStatUrl = "https://" + AppStrings.tttjHost + "/appstatistics/click";
    public static String shareStatUrl = "https://" + AppStrings.tttjHost + "/appstatistics/share";
    public static String mipushStatUrl = "https://" + AppStrings.tttjHost + "/appstatistics/mipush";
    //搜索
    public static String appSearchUrl = "https://" + AppStrings.minisearchHost + "/search_all/appsearch";
    //热词
    public static String hotWordsUrl = "https://" + AppStrings.minisearchHost + "/hotwords/hot?type=now";

    /**
     * The update and software addresses use configHost, while the use-time address below reads
     * configHost1, a separate field, so the two can point to different servers.
     */
    public static String updateInfoUrl = "https://" + AppStrings.configHost + "/android/updateinfov2.dat";
    public static String softwareUpdateUrl = "https://" + AppStrings.configHost + "/software/update";
    public static String useTimeStatUrl = "https://" + AppStrings.configHost1 + "/android/tongji/usetime.dat";

    /**
     * The only address built from ttotHost.
     */
    public static String appOnlineUrl = "https://" + AppStrings.ttotHost + "/apponline/online";

    //收藏
    public static String collectionPutUrl = "https://" + AppStrings.favoriteHost + "/collection/putnews";
    /**
     * Put, delete, get and increase all share favoriteHost and the "/collection/" prefix; the
     * sign-info address just below uses ttkpHost instead, despite sitting in this block.
     */
    public static String collectionDeleteUrl = "https://" + AppStrings.favoriteHost + "/collection/delete";
    public static String collectionGetUrl = "https://" + AppStrings.favoriteHost + "/collection/getnews";
    public static String collectionIncreaseUrl = "https://" + AppStrings.favoriteHost + "/collection/getincrease";
    public static String signInfoUrl = "https://" + AppStrings.ttkpHost + "/sign/get_sign_info";

    /**
     * Both are built from ttkpHost like most task and account addresses in this class.
     */
    public static String blendMessageListUrl = "https://" + AppStrings.ttkpHost + "/messagelist/blend_with_directional";
    public static String firstLoginRedPacketUrl = "https://" + AppStrings.ttkpHost + "/hongbao/first_login";

    //订阅
    public static String rssUrl = "https://" + AppStrings.ttkpHost + "/news/rssv2";

    //base_url
    public static String baseUrl = AppStrings.downHost;

    //订单统计
    public static String orderStatUrl = "https://" + AppStrings.statisticsKpHost + "/api/statistics/order.php";

    /**
     * The global config uses ttkpHost while the polling config below uses configHost, so the two
     * configs can be served from different hosts.
     */
    public static String globalConfigUrl = "https://" + AppStrings.ttkpHost + "/global/config";

    public static String pollingConfigUrl = "https://" + AppStrings.configHost + "/polling/config";

    //点赞 踩
    public static final String zanUrl = "https://" + AppStrings.zanHost + "/pjson/zan";
    /**
     * Pairs with zanUrl: same zanHost and "/pjson/" prefix, only the last segment differs.
     */
    public static final String caiUrl = "https://" + AppStrings.zanHost + "/pjson/cai";

    //检测新闻更新
    public static final String checkNewsUrl = "https://" + AppStrings.urlRefreshNews + "/morenews/checknews";

    //浏览量url
    public static final String wapDataUrl = "https://" + AppStrings.urlDetailUplog + "/getwapdata/data";

    //在线人数
    public static final String onlineUrl = "https://" + AppStrings.urlOnlineUplog + "/online/online";

    //各频道样式CSS
    public static final String allCssUrl = "https://" + AppStrings.urlDetailStyle + "/app/allcss";

    //回复评论
    public static final String commentReplyUrl = "https://" + AppStrings.urlAboutComment + "/comment/api/v5/comment/reply";

    //获取子评论
    public static final String commentReplyListFormat = "https://" + AppStrings.urlAboutComment + "/comment/api/v4/%s/commentreply";

    //获取评论
    public static final String commentUrl = "https://" + AppStrings.urlAboutComment + "/comment/api/v4/comment";

    //发布评论
    public static final String commentToUrl = "https://" + AppStrings.urlAboutComment + "/comment/api/v5.1/comment/to";

    //评论顶功能地址
    public static final String commentDingUrl = "https://" + AppStrings.urlAboutComment + "/comment/api/v5/ding/to";

    //评论举报功能地址
    public static final String commentReportUrl = "https://" + AppStrings.urlAboutComment + "/comment/api/v4/report";

    //获取用户评论记录
    public static final String userReviewsFormat = "https://" + AppStrings.urlAboutComment + "/comment/api/v4/%s/userreviews";

    //机审过滤
    public static final String machineFilterUrl = "https://" + AppStrings.ttkpHost + "/specialapi/android_machine_filter";

    //佣金
    public static final String commissionUrl = "https://" + AppStrings.ttkpHost + "/commission";
    /**
     * Ends in "/page/", so the page is appended directly: page 2 gives
     * ".../commission/detail_with_page/page/2". Adding a trailing slash to the appended value
     * would change the path.
     */
    public static final String commissionDetailPageUrl = "https://" + AppStrings.ttkpHost + "/commission/detail_with_page/page/";
    /**
     * Taking commission and taking a present are separate paths under "/commission/".
     */
    public static final String commissionTakeUrl = "https://" + AppStrings.ttkpHost + "/commission/take";

    public static final String commissionTakePresentUrl = "https://" + AppStrings.ttkpHost + "/commission/take_present";
    //视频流
    public static final String videoColumnsUrl = "https://" + AppStrings.urlVideoChannel + "/app_video/columns";
    /**
     * The list and more-videos addresses share urlVideoChannel with videoColumnsUrl, so the whole
     * video feed moves with that one host field.
     */
    public static final String videoListUrl = "https://" + AppStrings.urlVideoChannel + "/app_video/getvideos";
    public static final String moreVideosUrl = "https://" + AppStrings.urlVideoChannel + "/app_video/morevideos";
    //视频流结束

    //活动
    public static final String sWindowUrl = "https://" + AppStrings.ttkpHost + "/activityv2/s_window";
    /**
     * Shares the "/activityv2/" prefix with sWindowUrl; only the suffix "_log" tells them apart.
     */
    public static final String sWindowLogUrl = "https://" + AppStrings.ttkpHost + "/activityv2/s_window_log";

    /**
     * These task reports follow the same "/taskfinish/" pattern as the earlier task addresses, but
     * are final, so they cannot be reassigned at runtime.
     */
    public static final String commentTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/pinglun";
    public static final String firstAccurateOrderTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/first_accurate_order";

    //新闻列表广告地址
    public static final String appAdUrl = "https://" + AppStrings.urlNativeAdv + "/admethod/appad";
    //dsp广告展示地址
    public static final String dspShowLogUrl = "https://" + AppStrings.urlDspAdUpload + "/dspdatalog/appshow";
    //dsp广告点击地址
    public static final String dspClickLogUrl = "https://" + AppStrings.urlDspAdUpload + "/dspdatalog/appclick";

    /**
     * User status and the week-present pair all use ttkpHost; the take address is the week-present
     * address plus "/take".
     */
    public static final String userStatusUrl = "https://" + AppStrings.ttkpHost + "/user/status";
    public static final String weekPresentUrl = "https://" + AppStrings.ttkpHost + "/weekpresent";
    public static final String weekPresentTakeUrl = "https://" + AppStrings.ttkpHost + "/weekpresent/take";

    //视频点击日志上传地址
    public static final String wapVideoActUrl = "https://" + AppStrings.videoLog + "/getwapdata/videoact";

    /**
     * Built from ttkpHost with a single path segment.
     */
    public static final String olympicUrl = "https://" + AppStrings.ttkpHost + "/olympic";

    //关闭新闻
    public static final String newsCloseUrl = "https://" + AppStrings.closeNews + "/newsoperate/close";

    //红包引导
    public static final String duobaoRedPacketGuideUrl = "https://" + AppStrings.urlDuobao + "/duobao/redPacketGuide";

    /**
     * Built from ttkpHost with a single path segment.
     */
    public static final String soundUrl = "https://" + AppStrings.ttkpHost + "/sound";

    //===========================直播接口============================
    public static final String liveCreateRoomUrl = "https://" + AppStrings.liveShow + "/liveshow/createRoom";
    /**
     * Every live-show address uses the liveShow host and the "/liveshow/" prefix; the segments mix
     * cases (createRoom, registlive), so new entries must copy the exact spelling.
     */
    public static final String liveFinishRoomUrl = "https://" + AppStrings.liveShow + "/liveshow/finishRoom";
    public static final String liveUserAuthorityUrl = "https://" + AppStrings.liveShow + "/liveshow/getuserauthority";
    public static final String liveUploadPortraitUrl = "https://" + AppStrings.liveShow + "/liveshow/uploadportrait";
    public static final String liveRegisterUrl = "https://" + AppStrings.liveShow + "/liveshow/registlive";
    public static final String liveHistoryUrl = "https://" + AppStrings.liveShow + "/liveshow/history";
    public static final String liveFollowListUrl = "https://" + AppStrings.liveShow + "/liveshow/followlist";
    public static final String liveFansListUrl = "https://" + AppStrings.liveShow + "/liveshow/fanslist";
    public static final String liveFollowToggleUrl = "https://" + AppStrings.liveShow + "/liveshow/followOrcancel";
    /**
     * Three user-info variants are distinct paths on the same host; they are not query options of
     * one address.
     */
    public static final String liveUserInfoUrl = "https://" + AppStrings.liveShow + "/liveshow/getliveuserinfo";
    public static final String liveOtherUserInfoUrl = "https://" + AppStrings.liveShow + "/liveshow/getotheruserinfo";
    public static final String liveAudienceInfoUrl = "https://" + AppStrings.liveShow + "/liveshow/getaudienceinfo";
    public static final String liveDeleteVisitorHistoryUrl = "https://" + AppStrings.liveShow + "/liveshow/delvisiterhis";
    public static final String liveVisitorNumUrl = "https://" + AppStrings.liveShow + "/liveshow/visiternum";
    public static final String liveRoomsUrl = "https://" + AppStrings.liveShow + "/liveshow/liveRooms";
    /**
     * Enter and exit are separate paths; exit's segment is "outroom", not a mirror of "enter".
     */
    public static final String liveEnterUrl = "https://" + AppStrings.liveShow + "/liveshow/enter";
    public static final String liveExitUrl = "https://" + AppStrings.liveShow + "/liveshow/outroom";
    public static final String liveClickLikeUrl = "https://" + AppStrings.liveShow + "/liveshow/clicklike";
    /**
     * Mixed case in the segment is kept as written.
     */
    public static final String liveRoomInfoUrl = "https://" + AppStrings.liveShow + "/liveshow/roomInfoByRoomkey";

    //===========================直播接口结束============================

    //feedback
    public static final String subReasonUrl = "https://" + AppStrings.urlErrorUpload + "/newsoperate/subreason";
    /**
     * Pairs with subReasonUrl on the same urlErrorUpload host.
     */
    public static final String getReasonUrl = "https://" + AppStrings.urlErrorUpload + "/newsoperate/getreason";

    //百度展示点击统计
    public static final String bdShowStatUrl = "https://" + AppStrings.urlShouyi + "/appstatistics/bdshow";
    /**
     * Pairs with bdShowStatUrl; both read urlShouyi, not the tttjHost used by the other statistics
     * addresses.
     */
    public static final String bdClickStatUrl = "https://" + AppStrings.urlShouyi + "/appstatistics/bdclick";

    //取联系人列表
    public static final String contactsGuidUrl = "https://" + AppStrings.ttkpHost + "/contacts/s_guid";
    //传递联系人列表
    public static final String contactsUrl = "https://" + AppStrings.ttkpHost + "/contacts";

    /**
     * Uses the loadContact host although its path is under "/dfh_dingyue/", unlike the other
     * addresses with that prefix, which use urlDfh.
     */
    public static final String dfhSubscribeUrl = "https://" + AppStrings.loadContact + "/dfh_dingyue/dftttxl";

    /**
     * A live-show address declared outside the live block; it still uses the liveShow host.
     */
    public static final String liveCountStateUrl = "https://" + AppStrings.liveShow + "/liveshow/countstate";

    //音频统计
    public static final String audioSvtStatUrl = "https://" + AppStrings.urlNewsBreakfastLog + "/appstatistics/audiosvt";
    //音频上传接口
    public static final String audioUploadUrl = "https://" + AppStrings.urlVoiceUpload + "/audio/uploadservlet";

    //new feedback
    public static final String subQuestionUrl = "https://" + AppStrings.urlFeedbackSubquestion + "/newsoperate/subquestion";

    /**
     * getAnswerUrl and getAnswerNewUrl below read two separate AppStrings fields, so changing one
     * host leaves the other address as it was.
     */
    public static final String getAnswerUrl = "https://" + AppStrings.urlFeedbackGetanswer + "/newsoperate/getanswer";

    public static final String getAnswerNewUrl = "https://" + AppStrings.urlFeedbackGetanswerNew + "/newsoperate/getanswernew";

    /**
     * Comment and like lists by page sit side by side under "/interactive/" on ttkpHost.
     */
    public static final String commentListByPageUrl = "https://" + AppStrings.ttkpHost + "/interactive/get_pinglun_list_by_pg";

    public static final String zanListByPageUrl = "https://" + AppStrings.ttkpHost + "/interactive/get_zan_list_by_pg";

    /**
     * Built from urlUserReportLog, a host used by no other address here.
     */
    public static final String pushLogReportUrl = "https://" + AppStrings.urlUserReportLog + "/report/pushlog";

    /**
     * Built from configHost, like the login addresses further down.
     */
    public static final String needUserLogUrl = "https://" + AppStrings.configHost + "/needuserlog/index";

    //cpuso增量更新接口
    public static final String cpusoPatchedUrl = "https://" + AppStrings.configHost + "/cpuso/patched";

    /**
     * Non-final, so unlike its neighbours it can be replaced at runtime; the two fields read
     * different hosts.
     */
    public static String qidGroupUrl = "https://" + AppStrings.urlApi + "/qid/qidgroup";
    public static String facilityInUrl = "https://" + AppStrings.urlJpushApi + "/facility/in";


    //登录
    public static final String loginSmsUrl = "https://" + AppStrings.configHost + "/mobilelogin/getsms";

    /**
     * The mobile login family all live on configHost under "/mobilelogin/"; the password-change
     * pair below uses "/changepwd/" on the same host.
     */
    public static final String loginCaptchaUrl = "https://" + AppStrings.configHost + "/mobilelogin/newimg";

    public static final String loginNoSignUrl = "https://" + AppStrings.configHost + "/mobilelogin/nosign";

    public static final String loginAutoUrl = "https://" + AppStrings.configHost + "/mobilelogin/autologin";

    /**
     * Update and SMS for password change share the "/changepwd/" prefix.
     */
    public static final String changePwdUrl = "https://" + AppStrings.configHost + "/changepwd/update";

    public static final String changePwdSmsUrl = "https://" + AppStrings.configHost + "/changepwd/getsms";

    /**
     * Both gyuans addresses are non-final and share urlGyuansAdv.
     */
    public static String gyuansReadNewsUrl = "https://" + AppStrings.urlGyuansAdv + "/gyuans/readnews";
    public static String gyuansReportUrl = "https://" + AppStrings.urlGyuansAdv + "/gyuans/report";

    /**
     * Non-final; the only address built from urlReportError.
     */
    public static String appErrorUrl = "https://" + AppStrings.urlReportError + "/apperror/porte";

    /**
     * Clearing comment and like notifications are two paths under "/cleannotifaction/", spelled as
     * written.
     */
    public static final String cleanCommentNotifyUrl = "https://" + AppStrings.configHost + "/cleannotifaction/pinglun";

    public static final String cleanZanNotifyUrl = "https://" + AppStrings.configHost + "/cleannotifaction/zan";

    /**
     * Built from configHost, not ttkpHost like the paged interactive lists.
     */
    public static final String interactiveNumsUrl = "https://" + AppStrings.configHost + "/interactive/nums";

    /**
     * userAllDfhUrl and allDfhUrl share urlDfh; allDfhUrl holds exactly the same string as
     * allDfhListUrl further down, so editing one path does not change the other.
     */
    public static final String userAllDfhUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/useralldfh";

    public static final String allDfhUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/getalldfh";

    public static String picNewsPoolUrl = "https://" + AppStrings.urlImagesNews + "/app_pic/picnewspool";

    /**
     * Both picture addresses are non-final and share urlImagesNews with picMoreUrl.
     */
    public static String picColumnsUrl = "https://" + AppStrings.urlImagesNews + "/app_pic/columns";

    //订阅精彩推荐
    public static final String dyDfhUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/dydfh";

    //获取自媒体号的新闻列表
    public static final String dfhNewsUrl = "https://" + AppStrings.urlDfh + "/dfh_news/getnews";

    //自媒体号类型
    public static final String dfhNewsTypesUrl = "https://" + AppStrings.urlDfh + "/dfh_news/types";

    //自媒体号详细信息
    public static final String dfhUserUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/getdfhuser";

    /**
     * The type list, full list and search share urlDfh and "/dfh_dingyue/" with the earlier dfh
     * addresses.
     */
    public static final String allDfhTypeUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/alldfhtype";

    public static final String allDfhListUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/getalldfh";

    public static final String dfhSearchUrl = "https://" + AppStrings.urlDfh + "/dfh_dingyue/searchdfh";

    //===========================直播接口============================
    public static String queryBalanceUrl = "https://" + AppStrings.lianghuiZhiboUrl + "/zhibo/queryBalanceApi";
    /**
     * Ends in "/", so callers append the next segment directly; queryBalanceUrl above has no
     * trailing slash.
     */
    public static final String spendUrl = "https://" + AppStrings.lianghuiZhiboUrl + "/zhibo/spendApi/";
     /**
      * Scheme plus the lianghuiZhiboSocketUrl value only, with no path appended.
      */
     public static final String httpHostUrl = "http://" + AppStrings.lianghuiZhiboSocketUrl;

    //===========================直播接口结束============================

    public static final String tempBdIndexUrl = "https://" + AppStrings.ttkpHost + "/tempbd/index";
    //图集更多图集内容
    public static final String picMoreUrl = "https://" + AppStrings.urlImagesNews + "/app_pic/picmore";

    /**
     * Built from configHost with the "/interest/" prefix.
     */
    public static final String interestTagsUrl = "https://" + AppStrings.configHost + "/interest/tags";

    //头条位置
    public static final String toutiaoPositionUrl = "https://" + AppStrings.urlToutiaoPosition + "/toutiao_position/get";

    /**
     * Another "/taskfinish/" report, final like the comment task above.
     */
    public static final String commentBeTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/pinglun_be";

    /**
     * Built from configHost under "/stat/".
     */
    public static final String downButtonClickUrl = "https://" + AppStrings.configHost + "/stat/app_down_button_click";

    /**
     * The only address on urlInterestLabelUpload.
     */
    public static final String userLikeUrl = "https://" + AppStrings.urlInterestLabelUpload + "/userlike/ulike";

    /**
     * Uses ttv1Host1, not ttv1Host, so it can differ from the feed addresses built on ttv1Host.
     */
    public static final String allColumnsUrl = "https://" + AppStrings.ttv1Host1 + "/app/columnsall";

    /**
     * Shares urlNativeAdv with appAdUrl; the last segment tells them apart.
     */
    public static final String adsListUrl = "https://" + AppStrings.urlNativeAdv + "/admethod/aadvs";

    //临时表
    public static final String specialTempUrl = "https://" + AppStrings.ttkpHost1 + "/spetemp";

    /**
     * Both log addresses are non-final and share uploadAppLog and the "/applog/" prefix.
     */
    public static String appLogUploadUrl = "https://" + AppStrings.uploadAppLog + "/applog/uplog";
    public static String appLogOnlineUrl = "https://" + AppStrings.uploadAppLog + "/applog/online";


    /**
     * Non-final, unlike the other "/taskfinish/" addresses after it.
     */
    public static String readAdvTaskUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/read_adv";

    /**
     * The union API and overtime addresses share urlUnionAd, while the default-ads address below
     * reads urlPreAd.
     */
    public static final String unionApiUrl = "https://" + AppStrings.urlUnionAd + "/union/api";

    public static final String unionOvertimeUrl = "https://" + AppStrings.urlUnionAd + "/union/overtime";

    /**
     * Non-final; still under "/union/" but on a separate host field from the two above.
     */
    public static String unionDefAdvsUrl = "https://" + AppStrings.urlPreAd + "/union/appdefadvs";

}
