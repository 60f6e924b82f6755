/*
 * Checks that the Weibo login manager reports statuses 1 and 2 to its callback as -3 and -2 under
 * platform type 5, in call order, and reports nothing for status 3.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import static org.junit.Assert.assertEquals;

import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WeiboLoginManagerTest {

    @Test
    public void cancelAndFailureAreToldAsWeibo() {
        final List<String> told = new ArrayList<>();
        // getInstance returns the shared manager, so setCallback replaces any callback set before.
        WeiboLoginManager manager = WeiboLoginManager.getInstance();
        manager.setCallback(new LoginCallback() {
            @Override
            public void onStatus(int platformType, int status) {
                told.add(platformType + ":" + status);
            }

            @Override
            public void onLogin(LoginInfo loginInfo) {
            }
        });
        manager.reportStatus(1);
        manager.reportStatus(2);
        manager.reportStatus(3);
        assertEquals("[5:-3, 5:-2]", told.toString());
    }
}
