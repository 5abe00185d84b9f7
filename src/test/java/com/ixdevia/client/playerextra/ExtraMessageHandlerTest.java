/*
 * Checks that ExtraMessageHandler sends a local clipboard change out as numbered parts, rebuilds
 * parts from the remote side into the local clipboard without echoing them back, and sends nothing
 * once released. The handler reports each outgoing message through the list's add method.
 */
package com.ixdevia.client.playerextra;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtraMessageHandlerTest {
    @Test
    public void clipboardTextGoesOutInPartsAndComesBackWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        List<JSONObject> sent = new ArrayList<>();
        ExtraMessageHandler handler = new ExtraMessageHandler(app, sent::add);

        StringBuilder text = new StringBuilder();
        // 1700 characters go out in parts of at most 800 characters: 800, 800 and 100, labelled
        // 1/3 to 3/3.
        for (int i = 0; i < 1700; i++) text.append((char) ('a' + i % 26));
        // The parts are checked on the very next lines, so setting the clip must fill the sent
        // list straight away.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));

        List<String> parts = new ArrayList<>();
        for (JSONObject m : sent) parts.add(m.getString("type") + " " + m.getString("part") + " " + m.getString("message").length());
        assertEquals(List.of("onRemoteClipChanged 1/3 800", "onRemoteClipChanged 2/3 800", "onRemoteClipChanged 3/3 100"), parts);

        // the remote side's parts, fed back in, rebuild the text on the local clipboard
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "other"));
        sent.clear();
        for (int i = 0; i < 3; i++) {
            // Slices 0 to 800, 800 to 1600 and 1600 to 1700, with Math.min capping the last slice
            // at the text's end.
            handler.onExtraMessage(new JSONObject().put("type", "onRemoteClipChanged").put("part", (i + 1) + "/3")
                    .put("message", text.substring(i * 800, Math.min(1700, i * 800 + 800))));
        }
        assertEquals(text.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("text from the remote side is not sent back", 0, sent.size());

        // once released at the session's end, the handler sends no more clipboard changes
        handler.release();
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "after the session"));
        assertEquals(0, sent.size());
    }
}
