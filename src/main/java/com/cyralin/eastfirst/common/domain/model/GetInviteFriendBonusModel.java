/*
 * Requests one page of an account's invite earnings from the divide-rewards address and enqueues
 * it, so the given Retrofit callback gets the parsed DivideRewardsEntity or the failure; accid and
 * page go out unchanged.
 */
package com.cyralin.eastfirst.common.domain.model;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.UrlConstants;

import retrofit2.Callback;

/**
 * Loads the invite earnings of an account, page by page.
 */
public class GetInviteFriendBonusModel {

    public void getDivideRewards(Context context, String accid, int page, Callback<DivideRewardsEntity> callback) {
        ApiServiceFactory.create(ApiService.class)
                .getDivideRewards(UrlConstants.DIVIDE_REWARDS_URL, accid, page)
                .enqueue(callback);
    }
}
