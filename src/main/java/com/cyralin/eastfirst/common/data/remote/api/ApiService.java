/*
 * Declares the app's Retrofit calls in one interface, and every method takes its full address
 * through @Url. Methods returning Call run when the caller executes or enqueues them; those
 * returning Observable run on subscription. String answers need the scalars converter and typed
 * answers need Gson, so a service built by createStringService can serve only the String and
 * ResponseBody methods. @Query values go into the url, and @Field and @FieldMap values into a
 * form-encoded body. When a backend url is set in ApiServiceFactory, every one of these requests
 * is redirected to it.
 */
package com.cyralin.eastfirst.common.data.remote.api;

import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's requests. Every address is given whole by the caller (ApiUrls).
 */
public interface ApiService {

    /**
     * Call form of a plain GET: the caller chooses execute or enqueue, and enqueue answers on the
     * main thread through the factory's executor.
     */
    @GET
    Call<String> get(@Url String url);

    /**
     * The same GET as an Observable; nothing is sent until it is subscribed.
     */
    @GET
    Observable<String> getByUrl(@Url String url);

    /**
     * Every form field comes from the map, and Retrofit rejects a null key or value in it with an
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST
    Observable<String> request(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The whole report travels in the single form field "param". The caller receives the raw
     * ResponseBody and must close it.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reportLog(@Url String url, @Field("param") String param);

    /**
     * The header only declares the encoding; the body is sent exactly as given, so the caller must
     * hand over bytes that are already gzip-compressed. Its Content-Type comes from the
     * RequestBody's media type.
     */
    @Headers("Content-Encoding: gzip")
    @POST
    Call<ResponseBody> uploadGzip(@Url String url, @Body RequestBody body);

    @GET
    Observable<String> checkUpload(@Url String url, @Query("accid") String accid, @Query("imei") String imei);

    /**
     * The log file is the only multipart part; md5 and sign travel in the query string, not in the
     * body.
     */
    @Multipart
    @POST
    Observable<String> uploadLog(@Url String url, @Part MultipartBody.Part log,
                                       @Query("md5") String md5, @Query("sign") String sign);

    /**
     * Returned as a Call so it can be executed on a thread the caller already owns; a null query
     * value is left out of the url.
     */
    @GET
    Call<String> getPollingConfig(@Url String url, @Query("deviceid") String deviceId,
                                  @Query("appid") String appTypeId, @Query("appver") String appVersion,
                                  @Query("channel") String channelId);

    /**
     * Gson must find a JSON array at the top of the answer, or the Observable ends in onError.
     */
    @GET
    Observable<List<TitleInfo>> fetchTitles(@Url String url, @Query("channel") String channelLabel,
                                            @Query("qid") String qid, @Query("appid") String appTypeId,
                                            @Query("imei") String imei, @Query("os") String osVersion,
                                            @Query("accid") String accId, @Query("network") String network,
                                            @Query("type") String loadType, @Query("appver") String appVer);

    /**
     * All 19 fields go into the form body in parameter order, and any field passed as null is left
     * out.
     */
    @FormUrlEncoded
    @POST
    Observable<InformationEntity> getInformation(@Url String url, @Field("t") String t,
                                                 @Field("sign") String sign, @Field("os") String os,
                                                 @Field("imei") String imei, @Field("mac") String mac,
                                                 @Field("qid") String qid, @Field("clientinfo") String clientInfo,
                                                 @Field("key") String key, @Field("mac2") String mac2,
                                                 @Field("udid") String udid, @Field("nt") String nt,
                                                 @Field("accid") String accid, @Field("showflag") String showflag,
                                                 @Field("startkey") String startkey, @Field("category") String category,
                                                 @Field("pull") String pull, @Field("channel") String channel,
                                                 @Field("subject") String subject, @Field("type") String type);

    /**
     * Some parameter names differ from the keys sent: entrance goes out as startkey, apkVersion as
     * appver and metaData as bindchannel. The header value is sent as X-Client-Info.
     */
    @GET
    Observable<InformationEntity> getStartInformation(@Url String url, @Query("startkey") String entrance,
                                                      @Query("showflag") String showflag, @Query("channel") String channel,
                                                      @Query("nid") String nid, @Query("idx") String idx,
                                                      @Query("imei") String imei, @Query("gender") String gender,
                                                      @Query("appid") String appTypeId, @Query("appver") String apkVersion,
                                                      @Query("citycode") String cityCode, @Query("bindchannel") String metaData,
                                                      @Header("X-Client-Info") String header);

    /**
     * Each of the 23 Object values is sent through its toString, and null values are omitted.
     * newsUrl goes out as url and location as position.
     */
    @GET
    Call<ResponseBody> reportNewsAction(@Url String url, @Query("style") Object style, @Query("type") Object type,
                                        @Query("from") Object from, @Query("url") Object newsUrl,
                                        @Query("hotnews") Object hotnews, @Query("isjian") Object isJian,
                                        @Query("recommendtype") Object recommendType, @Query("pageidx") Object pageIdx,
                                        @Query("newsidx") Object newsIdx, @Query("action") Object action,
                                        @Query("reason") Object reason, @Query("position") Object location,
                                        @Query("clicksign") Object clickSign, @Query("t") Object t,
                                        @Query("sign") Object sign, @Query("imei") Object imei,
                                        @Query("qid") Object qid, @Query("appid") Object appTypeId,
                                        @Query("mac") Object mac, @Query("os") Object os,
                                        @Query("brand") Object brand, @Query("model") Object model,
                                        @Query("resolution") Object resolution);

    // Feedback chat, invite rewards, version check
    @FormUrlEncoded
    @POST
    Call<com.cyralin.eastfirst.common.domain.model.SendChatMessageResponse> sendFeedback(@Url String url,
            @Field("urs") String userId, @Field("ukey") String ukey, @Field("usersecret") String usersecret,
            @Field("ptag") String deviceId, @Field("qid") String qid, @Field("appid") String appTypeId,
            @Field("version") String version, @Field("sdk") String sdk, @Field("appver") String appver,
            @Field("nettype") String netType, @Field("question") String question, @Field("lctid") String lctid,
            @Field("channelid") String channelId, @Field("img") String img, @Field("nickname") String nickname,
            @Field("sign") String sign);

    /**
     * Differs from getNewAnswer only by the extra count field and by where col sits in the body.
     */
    @FormUrlEncoded
    @POST
    Call<com.cyralin.eastfirst.common.domain.model.GetNewChatMessageResponse> getAnswer(@Url String url,
            @Field("col") String col, @Field("count") String count, @Field("urs") String urs,
            @Field("ukey") String ukey, @Field("usersecret") String usersecret, @Field("ptag") String ptag,
            @Field("qid") String qid, @Field("appid") String appid, @Field("appver") String appver,
            @Field("sdk") String sdk, @Field("version") String version, @Field("nettype") String nettype,
            @Field("lctid") String lctid, @Field("channelid") String channelid, @Field("nickname") String nickname,
            @Field("sign") String sign);

    @FormUrlEncoded
    @POST
    Call<com.cyralin.eastfirst.common.domain.model.GetNewChatMessageResponse> getNewAnswer(@Url String url,
            @Field("urs") String urs, @Field("ukey") String ukey, @Field("usersecret") String usersecret,
            @Field("ptag") String ptag, @Field("qid") String qid, @Field("appid") String appid,
            @Field("appver") String appver, @Field("sdk") String sdk, @Field("version") String version,
            @Field("nettype") String nettype, @Field("col") String col, @Field("lctid") String lctid,
            @Field("channelid") String channelid, @Field("nickname") String nickname, @Field("sign") String sign);

    /**
     * page is written into the query as a decimal number.
     */
    @GET
    Call<com.cyralin.eastfirst.common.domain.model.DivideRewardsEntity> getDivideRewards(@Url String url,
            @Query("accid") String accid, @Query("page") int page);

    /**
     * The answer is parsed by Gson into CheckInfo, so this needs a service built with the Gson
     * converter.
     */
    @GET
    Observable<com.cyralin.eastfirst.business.ota.bean.CheckInfo> checkVersion(@Url String url,
            @Query("version") String versionName, @Query("qid") String qid, @Query("appid") String appTypeId);

    // Ads of a page and their show / click statistics (AdModel)
    @FormUrlEncoded
    @POST
    Observable<InformationEntity> getAds(@Url String url, @FieldMap Map<String, String> params);

    /**
     * All statistic fields come from the map, under the same null rules as request.
     */
    @FormUrlEncoded
    @POST
    Call<com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity> postAdStatistic(@Url String url,
            @FieldMap Map<String, String> params);

    // The signed-in user's profile from the sign-in platform
    @GET
    Observable<com.cyralin.eastfirst.business.thirdplatform.bean.WeChatInfo> getWeChatUserInfo(@Url String url,
            @Query("access_token") String accessToken, @Query("openid") String openId);

    /**
     * The token and uid go into the query string of the address the caller gives.
     */
    @GET
    Observable<com.cyralin.eastfirst.business.thirdplatform.bean.SinaUserInfo> getWeiboUserInfo(@Url String url,
            @Query("access_token") String accessToken, @Query("uid") String uid);
}
