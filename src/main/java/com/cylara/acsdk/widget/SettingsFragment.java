/*
 * A settings and test panel shown over the player. Its buttons, test spinner and three switches
 * call into the player. The audio and video switches read the current play-track mask and write it
 * back with one bit changed. The other controls forward to ExtendHandler, the input adapter or the
 * parent PlayerFragment given through setParent. Tapping the panel background hides the fragment,
 * and setRetainInstance keeps the instance, with its field state, across configuration changes.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.utils.LightService;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import org.json.JSONObject;

/**
 * 设置窗
 *
 */
public final class SettingsFragment extends Fragment {
    private static final String TAG = "SettingsFragment";
    /**
     * Aspect step counter; it starts at 1, so the first click passes 2.
     */
    private int mFrameAspect = 1;
    /**
     * Stays null until setParent is called, and btnTest does nothing while it is null.
     */
    private PlayerFragment parent;
    private boolean mTransferAdmin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are attached before the switches are set. If setChecked changes a switch, its
        // listener runs and writes back a mask equal to the current one.
        registerListeners(view);
        setRetainInstance(true);

        int playTracks = IPlayerEx.playTracks();
        ((Switch)view.findViewById(R.id.swAudio)).setChecked(AcsCore.hasAudioTrack(playTracks));
        ((Switch)view.findViewById(R.id.swVideo)).setChecked(AcsCore.hasVideoTrack(playTracks));
    }

    public void setParent(PlayerFragment parent) {
        this.parent = parent;
    }

    private void registerListeners(View view) {
        view.findViewById(R.id.btnTest).setOnClickListener(v -> {
            if (parent != null) {
                parent.triggerSoftInput();
            }
        });

        view.findViewById(R.id.btnFrameAspect).setOnClickListener(v -> {
            // Cycle: clicks pass 2, 3 and 4. On the next click the counter reaches 5, so the fixed
            // pair (804, 414) is sent and the counter resets to 0, and the click after that passes
            // 1.
            if (++mFrameAspect > 4) {
                ExtendHandler.setFrameAspect(804, 414);
                mFrameAspect = 0;
            }
            else {
                ExtendHandler.setFrameAspect(mFrameAspect, null);
            }
        });

        // 多任务按钮
        view.findViewById(R.id.btnMultiTask).setOnClickListener(v -> AcsInputEx.sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH));

        // 测试按钮
        Spinner spinner = view.findViewById(R.id.spinnerTest);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each position starts one test action; position 0 and any position above 8 do
                // nothing.
                if (pos == 1) {
                    handleTransferAdmin(view.getContext());

                }
                else if (pos == 2) {
                    ExtendHandler.grantCtrl(new int[]{ 0, 1 });
                }
                else if (pos == 3) {
                    ExtendHandler.grantCtrl(new int[]{ 0 });
                }
                else if (pos == 4) {
                    IPlayer.player().roomKickOut(new int[]{ 0, 1 });
                }
                else if (pos == 5) {
                    testClipboard();
                }
                else if (pos == 6) {
                    ExtendHandler.sdk2cloudappMessage("!efgh自定义消息测试" + Tools.randomString(5));
                }
                else if (pos == 7) {
                    // submitFile runs on a LightService worker rather than on the UI thread.
                    LightService.instance().execute(() -> {
                        String jsonExtra = "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}";
                        String filename = "/sdcard/Download/libapptest.so";
                        IPlayer.player().submitFile(2, filename, jsonExtra, 100);
                    });
                }
                else if (pos == 8) {
                    // A JSON parse failure or any exception from postExtendData is dropped without
                    // notice.
                    try {
                        String jsonExtra = "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}";
                        IPlayer.player().postExtendData(new JSONObject(jsonExtra));
                    }
                    catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 设置面板
        View panel = view.findViewById(R.id.layout_settings_panel);

        // The fragment is hidden rather than removed, so it and its field state remain for the
        // next show.
        panel.setOnClickListener(v -> getFragmentManager().beginTransaction().hide(this).commit());

        Switch swCodec = view.findViewById(R.id.swCodec);

        swCodec.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });

        Switch swAudio = view.findViewById(R.id.swAudio);

        swAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int playTracks = IPlayerEx.playTracks();

            if (isChecked) {
                // Only the bit this switch owns is set or cleared and the other bit is left as it
                // was, so a mask of 3 with audio turned off becomes 2.
                playTracks |= 1;
            }
            else {
                playTracks &= ~1;
            }

            IPlayer.player().setPlayTracks(playTracks);
        });

        Switch swVideo = view.findViewById(R.id.swVideo);

        swVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int playTracks = IPlayerEx.playTracks();

            if (isChecked) {
                // Same for bit 2: a mask of 3 with video turned off becomes 1.
                playTracks |= 2;
            }
            else {
                playTracks &= ~2;
            }

            IPlayer.player().setPlayTracks(playTracks);
        });
    }

    private void handleTransferAdmin(Context context) {
        // Only an admin may toggle; anyone else gets a toast and no request is sent.
        if (!IPlayer.player().slotInfo().admin) {
            String msg = "你不是管理员，无权限修改!";
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // A local flag flips on each selection, starting from false, so the first request sends
        // true and the next sends false. It is never read back from the player.
        mTransferAdmin = !mTransferAdmin;
        IPlayer.player().roomTransferAdmin(mTransferAdmin);

        String text = "mTransferAdmin=" + mTransferAdmin;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void testClipboard() {
        // Builds one message with type, part and text fields and sends it; any exception while
        // building or sending is ignored.
        try {
            JSONObject json = new JSONObject();
            json.put("type", "onRemoteClipChanged");
            json.put("part", "1/1");
            json.put("message", "!efgh剪切板测试文本" + Tools.randomString(5));

            ExtendHandler.sendExtraMessage(json);
        }
        catch (Exception ignored) {
        }
    }
}
