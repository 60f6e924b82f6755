package com.cyralin.eastfirst.common.data.remote.api;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * A signed-in user's favourites on the favourites service. Both answer JSON with "stat" (1 = ok);
 * put also answers the new favourite's "column".
 */
public interface FavoritesApi {

    @FormUrlEncoded
    @POST
    Observable<String> putFavorite(@Url String url, @Field("newsurl") String newsUrl, @Field("ch") String ch,
                                   @Field("accid") String accid, @FieldMap Map<String, String> params);

    /** column: the favourites' columns joined by "|". */
    @FormUrlEncoded
    @POST
    Observable<String> deleteFavorite(@Url String url, @Field("ch") String ch, @Field("column") String column,
                                      @Field("accid") String accid, @FieldMap Map<String, String> params);
}
