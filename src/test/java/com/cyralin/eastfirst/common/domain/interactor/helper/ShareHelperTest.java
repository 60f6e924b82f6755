/*
 * Signs a user in through AccountManager.saveLoginInfo and checks that field 6 of
 * ShareHelper.buildStatInfo()'s tab-separated line holds their accid. It then logs out and checks
 * that the same field reads the literal text "null" rather than an empty field.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyralin.eastfirst.common.domain.model.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** The stat line carries the signed-in user's accid, and none once the user has signed out. */
    @Test
    public void statInfoFollowsTheSignedInAccount() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.getInstance(context);
        LoginInfo info = new LoginInfo();
        info.setAccid("acc42");
        accounts.saveLoginInfo(context, info);
        assertEquals("acc42", ShareHelper.buildStatInfo().split("\t")[6]);

        accounts.logout(context);
        assertEquals("null", ShareHelper.buildStatInfo().split("\t")[6]);
    }
}
