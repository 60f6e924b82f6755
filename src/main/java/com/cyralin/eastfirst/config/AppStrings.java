/*
 * Keeps the app's identity strings and a long set of host names as public static fields that are
 * not final, so any code can read them and any code can reassign them at run time. There are no
 * methods and nothing checks a value, so each field holds whatever was last assigned to it.
 */
package com.cyralin.eastfirst.config;

/**
 * The app's identity (type id, OEM version, soft name and id) and the hosts of its servers.
 * The hosts are placeholders: every request is sent to the server the network setting names.
 */
public class AppStrings {

    /** App type id, as R.string.apptypeid. */
    public static String appTypeId = "TTKB";
    /** OEM version of this build, stored as "app_ver" once installed. */
    public static String appVer = "1.0";
    /**
     * softName and softId start with the same value but are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    public static String softName = "eastnews";
    public static String softId = "eastnews";

    /**
     * From closeNews down, the fields are kept in alphabetical order of their names. Every value
     * is a bare host name with no scheme, path or port, except downHost, so the code that builds a
     * request must add those parts.
     */
    public static String closeNews = "closenews.example";
    /**
     * configHost and configHost1 are independent fields, so changing one does not change the
     * other. The same holds for the ttkpHost/ttkpHost1 and ttv1Host/ttv1Host1 pairs.
     */
    public static String configHost = "confighost.example";
    public static String configHost1 = "confighost1.example";
    /**
     * Only downHost already carries a scheme and ends in a slash, so a path can follow it directly
     * with no separator.
     */
    public static String downHost = "https://down.example/";
    public static String favoriteHost = "favoritehost.example";
    public static String jfHost = "jfhost.example";
    public static String lianghuiZhiboSocketUrl = "lianghuizhibosocketurl.example";
    public static String lianghuiZhiboUrl = "lianghuizhibourl.example";
    public static String liveShow = "liveshow.example";
    public static String loadContact = "loadcontact.example";
    public static String luckyDespoilTreasure = "luckydespoiltreasure.example";
    public static String minisearchHost = "minisearchhost.example";
    public static String statisticsKpHost = "statisticskphost.example";
    public static String tjv1Host = "tjv1host.example";
    public static String ttkpHost = "ttkphost.example";
    public static String ttkpHost1 = "ttkphost1.example";
    public static String ttotHost = "ttothost.example";
    public static String tttjHost = "tttjhost.example";
    public static String ttv1Host = "ttv1host.example";
    public static String ttv1Host1 = "ttv1host1.example";
    public static String uploadAppLog = "uploadapplog.example";
    public static String urlAboutComment = "urlaboutcomment.example";
    public static String urlApi = "urlapi.example";
    public static String urlColumn = "urlcolumn.example";
    public static String urlDetailStyle = "urldetailstyle.example";
    public static String urlDetailUplog = "urldetailuplog.example";
    public static String urlDfh = "urldfh.example";
    public static String urlDspAdUpload = "urldspadupload.example";
    public static String urlDuobao = "urlduobao.example";
    public static String urlErrorUpload = "urlerrorupload.example";
    public static String urlFeedbackGetanswer = "urlfeedbackgetanswer.example";
    public static String urlFeedbackGetanswerNew = "urlfeedbackgetanswernew.example";
    public static String urlFeedbackSubquestion = "urlfeedbacksubquestion.example";
    public static String urlGyuansAdv = "urlgyuansadv.example";
    public static String urlImagesNews = "urlimagesnews.example";
    public static String urlInterestLabelUpload = "urlinterestlabelupload.example";
    public static String urlJpushApi = "urljpushapi.example";
    public static String urlNativeAdv = "urlnativeadv.example";
    public static String urlNewsBreakfastLog = "urlnewsbreakfastlog.example";
    public static String urlNewsList = "urlnewslist.example";
    public static String urlOnlineUplog = "urlonlineuplog.example";
    public static String urlPreAd = "urlpread.example";
    public static String urlRefreshNews = "urlrefreshnews.example";
    public static String urlReportError = "urlreporterror.example";
    public static String urlSecret = "urlsecret.example";
    public static String urlShouyi = "urlshouyi.example";
    public static String urlToutiaoPosition = "urltoutiaoposition.example";
    public static String urlUnionAd = "urlunionad.example";
    public static String urlUserReportLog = "urluserreportlog.example";
    public static String urlVideoChannel = "urlvideochannel.example";
    public static String urlVoiceUpload = "urlvoiceupload.example";
    public static String videoLog = "videolog.example";
    public static String zanHost = "zanhost.example";
}
