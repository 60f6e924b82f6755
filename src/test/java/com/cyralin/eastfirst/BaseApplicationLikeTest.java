package com.cyralin.eastfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyralin.eastfirst.config.BugtagsStatus;
import com.cyralin.eastfirst.config.ChannelConfig;
import com.cyralin.eastfirst.config.GlobalFlags;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationLikeTest {

    /** The manifest's Application hands its start to BaseApplicationLike, which runs every step. */
    @Test
    public void theApplicationStartRunsEveryStepOfTheStartUp() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplicationLike.getContext());
        assertSame(RuntimeEnvironment.getApplication(), AppConfig.context);
        assertEquals(1, AppConfig.initState);
        assertTrue(BugtagsStatus.enabled);
        // app_type DFTT turns both feature flags on and is the guide's channel.
        assertTrue(GlobalFlags.mainAppFeatureEnabled && GlobalFlags.mainAppExtraFeatureEnabled);
        assertEquals("DFTT", ChannelConfig.CHANNEL);
        assertEquals("eastnews", ShareDefaults.primaryKey);
        // The push keys come from the resources before anything registers.
        assertEquals("local-mipush-id", PushManager.appId);
        assertEquals("local-mipush-key", PushManager.appKey);
    }
}
