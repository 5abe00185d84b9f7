/*
 * Keeps clipboard text in step with a remote peer in both directions. Local primary-clip changes
 * are split by Utils.getStrList(message, 800) and each piece is sent as a JSON message carrying
 * this action's type, a "part" of the form "i/n" and the piece. Incoming pieces are gathered in
 * mMsgBuilder until the index equals the count, then set as the primary clip. mCurrentMessage
 * holds the last text applied from the remote side, so the change listener does not send it
 * straight back. The constructor adds the clip listener and onRelease removes it.
 */
package com.ixdevia.client.playerextra.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixdevia.client.playerextra.ExtraAction;
import com.ixdevia.client.playerextra.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardAction extends ExtraAction implements ClipboardManager.OnPrimaryClipChangedListener {
    private final static String TAG = "ClipboardAction";

    private final ClipboardManager mClipboard;

    /**
     * Last text set from a remote message; onPrimaryClipChanged skips local text equal to it.
     */
    private String mCurrentMessage = null;

    /**
     * Collects pieces across execute calls; emptied when part 1 arrives and after the final part.
     */
    private StringBuilder mMsgBuilder = new StringBuilder();

    public ClipboardAction(Context context, Callback callback) {
        super(callback);
        type = "onRemoteClipChanged";
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public void execute(JSONObject extAction) {
        String part = extAction.optString("part");
        String message = extAction.optString("message");

        if (mClipboard == null || TextUtils.isEmpty(part) || TextUtils.isEmpty(message)) {
            Log.e(TAG, "set remote PrimaryClip error: mClipboard = " + mClipboard);
            return;
        }

        // For example "2/3" gives ["2","3"]; a part without exactly one slash is ignored.
        String[] splitStr = part.split("/");
        if (splitStr.length != 2) {
            return;
        }

        // Part 1 begins a new message, discarding any unfinished pieces from an earlier one.
        if (Integer.parseInt(splitStr[0]) == 1) {
            mMsgBuilder.delete(0, mMsgBuilder.length());
        }
        mMsgBuilder.append(message);
        // The message is complete when the index text equals the count text, for example "3/3".
        if (splitStr[0].equals(splitStr[1])) {
            String finalMessage = mMsgBuilder.toString();
            mMsgBuilder.delete(0, mMsgBuilder.length());
            // Recording the text before setting it stops onPrimaryClipChanged (which may run at once)
            // from sending the same text back. Equal text is not set again.
            if (!finalMessage.equals(mCurrentMessage)) {
                ClipData clip = ClipData.newPlainText(null, finalMessage);
                mCurrentMessage = finalMessage;
                mClipboard.setPrimaryClip(clip);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the clipboard's current text at start so the peer gets text copied before the
        // session.
        onPrimaryClipChanged();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        mClipboard.removePrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        if (mClipboard == null) {
            return;
        }
        ClipData clipData = mClipboard.getPrimaryClip();
        // An empty or missing clip is logged and nothing is sent.
        if (clipData == null || clipData.getItemCount() <= 0) {
            Log.e(TAG, "onPrimaryClipChanged error: clipData = " + clipData
                    + (clipData != null ? ", item count = 0" : ""));
            return;
        }
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) {
            return;
        }
        String message = text.toString();
        // Text equal to mCurrentMessage came from the peer, so it is not echoed back.
        if (TextUtils.isEmpty(message) || message.equals(mCurrentMessage)) {
            return;
        }

        List<String> list = Utils.getStrList(message, 800);
        int length = list.size();
        // For a list of n pieces the parts are numbered "1/n" through "n/n" in list order.
        for (int i = 0; i < length; ++i) {
            String piece = list.get(i);
            // Empty pieces are not sent, but they still count in n and keep their index.
            if (!TextUtils.isEmpty(piece)) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("type", type);
                    jobj.put("part", (i+1) + "/" + length);
                    jobj.put("message", piece);
                    mCallback.onActionCallback(jobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
