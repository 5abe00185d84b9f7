package com.cylara.acsdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylara.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    @Test
    public void loadAndInitRunOnTheStandInEngine() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initialize(app);
        File workDir = new File(app.getFilesDir(), "acsdk");

        AppMain.load(app, workDir);
        AppMain.init(app, workDir, false);

        assertTrue(workDir.isDirectory());
    }
}
