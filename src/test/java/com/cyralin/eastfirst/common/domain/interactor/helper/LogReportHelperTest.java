/*
 * Creates eight empty .log files in the app's logtrace directory with modification times one day
 * apart. It then runs LogReportHelper.initReportInfo() and checks that exactly seven remain and
 * that the earliest, 26121.log, is gone.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyralin.common.utils.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogReportHelperTest {

    /** Of eight daily logs the oldest is dropped when the report header is made. */
    @Test
    public void theOldestLogGoesWhenSevenOrMoreAreKept() throws Exception {
        File dir = FileUtils.getDir(RuntimeEnvironment.getApplication(), "logtrace");
        for (int day = 1; day <= 8; day++) {
            File log = new File(dir, "2612" + day + ".log");
            assertTrue(log.createNewFile());
            // Day 1 gets 1000000000000 + 86400000 ms and day 8 the largest time, so 26121.log is
            // the oldest by modification time.
            log.setLastModified(1000000000000L + day * 86400000L);
        }
        LogReportHelper.initReportInfo();
        assertEquals(7, dir.listFiles().length);
        assertFalse(new File(dir, "26121.log").exists());
    }
}
