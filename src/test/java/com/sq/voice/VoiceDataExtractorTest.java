package com.sq.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.cloud.RecognizerResult;
import com.sq.voice.util.CnToNumber;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
