package com.sq.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.pub.Dialogs;
import com.sq.voice.util.CnToNumber;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceDataExtractorTest {

    /** An IAT result as the recognizer hands it over: one ws entry per recognised word. */
    static String iat(String... words) throws Exception {
        JSONArray ws = new JSONArray();
        for (String w : words) {
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w).put("sc", 0))));
        }
        return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
    }

    @Test
    public void phraseBecomesActionAppAndPhoneNumber() throws Exception {
        ExtractResult r = VoiceDataExtractor.execute(new RecognizerResult(iat("第三", "台", "原始传奇", "挂机")));
        assertEquals("第三台原始传奇挂机", r.getVoiceText());
        JSONObject data = r.getData();
        assertEquals("uphand", data.getString("actionName"));
        assertEquals("com.fgcq.a82347", data.getString("pkgName"));
        assertEquals(3, data.getInt("cpSerialNum"));
        assertEquals("第3; ", data.getString("cpSerialNumText"));

        assertEquals(12, VoiceDataExtractor.execute(new RecognizerResult(iat("第12台打包镜像"))).getData().getInt("cpSerialNum"));
        assertEquals(0, VoiceDataExtractor.execute(new RecognizerResult(iat("今天天气"))).getData().length());
    }

    @Test
    public void pressToTalkHandsTheHomePageTheRecognisedCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IflytekVoiceHelper.initSdk(app, "YOUR_IFLYTEK_APP_ID", false);
        LoginManager.getInstance().init(app);
        UserBean user = new UserBean();
        user.setUserId(42);
        user.setToken("token-42");
        user.setAppKey("key-42");
        LoginManager.getInstance().loginSuccess(user);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> sent = new ArrayList<>();
        Dialogs.showAiVoiceAssistantDialog(home, (popup, command, cpSerialNum) ->
                sent.add(command.getData().optString("actionName") + " " + cpSerialNum));
        shadowOf(Looper.getMainLooper()).idle();

        View talk = home.getWindow().getDecorView().findViewById(R.id.bp_ai_voice_dialog_bottom_button);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer.getRecognizer().feedResult(iat("第三", "台", "原始传奇", "挂机"));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("[uphand 3]", sent.toString());
    }

    @Test
    public void unreadableResultGivesNoMatch() {
        assertNull(VoiceDataExtractor.execute(new RecognizerResult("第三台挂机")));
    }

    @Test
    public void chineseNumerals() {
        assertEquals(12, CnToNumber.chineseNumToArabicNum("十二").intValue());
        assertEquals(20, CnToNumber.chineseNumToArabicNum("二十").intValue());
        assertEquals(105, CnToNumber.chineseNumToArabicNum("一百零五").intValue());
        assertEquals(23000, CnToNumber.chineseNumToArabicNum("贰万叁仟").intValue());
        assertEquals(123, CnToNumber.chineseNumToArabicNum("一二三").intValue());
        assertNull(CnToNumber.chineseNumToArabicNum("3十"));
    }
}
