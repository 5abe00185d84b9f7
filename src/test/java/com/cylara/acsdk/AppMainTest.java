/*
 * Starts the SDK on a Robolectric application and checks that its log lines end up in the only
 * file under the work directory's log folder.
 */
package com.cylara.acsdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    @Test
    public void loadAndInitRunOnTheStandInEngineAndRedirectTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initialize(app);
        File workDir = new File(app.getFilesDir(), "acsdk");

        AppMain.load(app, workDir);
        AppMain.init(app, workDir, false);

        // with logcat off the SDK's log goes to a file under workDir (written in blocks of 16 lines)
        for (int i = 0; i < 16; i++) Log.info("AppMainTest", "line %d", i);
        String text = "";
        // Polls up to 200 times at 10 ms, about two seconds, so a late write still passes; any
        // file count other than one reads as empty and keeps the loop waiting.
        for (int i = 0; i < 200 && !text.contains("[AppMainTest]"); i++) {
            Thread.sleep(10);
            File[] logs = new File(workDir, "log").listFiles();
            text = logs.length == 1 ? new String(Files.readAllBytes(logs[0].toPath())) : "";
        }
        // Passing the text as the message shows what the file held when the check fails.
        assertTrue(text, text.contains("[AppMainTest]"));
    }
}
