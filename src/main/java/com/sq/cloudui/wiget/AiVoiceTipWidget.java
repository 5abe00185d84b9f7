/*
 * Bottom popup that captures a voice command while its card button is held and hands the parsed
 * command to a listener on release. Pressing the card shows the sound wave and, through
 * performClick, starts AiVoiceEngine recognition. Each result is parsed by VoiceDataExtractor and
 * shown as text, and results that carry data are kept in mExtractResultTemp. Releasing without
 * swiping up past the touch slop calls performAiResult, which dismisses the popup and delivers the
 * stored result. Swiping up discards it. Below the button, a list shows two fixed sample commands.
 */
package com.sq.cloudui.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.lxj.xpopup.core.BottomPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.ai.AiVoiceEngine;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.mine.bean.TextIconItem;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.voice.ExtractResult;
import com.sq.voice.VoiceDataExtractor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AiVoiceTipWidget extends BottomPopupView {
    private static final String TAG = "AiVoiceTipWidget";

    private RecyclerView mQuickCommandRecyclerView;
    private CardView mBottomButton;
    private SoundWaveWidget mSoundWaveView;
    private TextView mAiVoiceTextView;
    private View mSoundWaveViewWrap;
    /**
     * 语音识别结果回调
     */
    private OnAiVoiceResultListener mOnAiVoiceResultListener;
    /**
     * 存储语音识别结果
     */
    private ExtractResult mExtractResultTemp;

    public AiVoiceTipWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_ai_voice_dialog;
    }

    /**
     * The views must be found before the two init calls, because both use these fields.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.bp_ai_voice_dialog_close).setOnClickListener(v -> dismiss());
        mQuickCommandRecyclerView = findViewById(R.id.bp_ai_voice_quick_command);
        mBottomButton = findViewById(R.id.bp_ai_voice_dialog_bottom_button);
        mSoundWaveView = findViewById(R.id.bp_ai_voice_dialog_sound_wave_view);
        mAiVoiceTextView = findViewById(R.id.bp_ai_voice_dialog_text_view);
        mSoundWaveViewWrap = findViewById(R.id.bp_ai_voice_dialog_sound_wave_view_container);
        initSoundWaveView();
        initQuickCommandUi();
    }

    private void initQuickCommandUi() {
        int itemVerticalSpace = SizeUtil.dp2px(getContext(), 16.0F);
        mQuickCommandRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The first item gets no top gap and every later item gets 16dp. The last item also gets
        // 16dp at the bottom. Example: with two samples, item 0 has top 0, and item 1 has top 16dp
        // and bottom 16dp.
        mQuickCommandRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = itemVerticalSpace;
                }
                if (itemPosition == state.getItemCount() - 1) {
                    outRect.bottom = itemVerticalSpace;
                }
            }
        });
        // The icon value 0 is never read; the adapter binds only the text.
        List<TextIconItem> data = new ArrayList<>();
        data.add(new TextIconItem(0, R.string.bp_ui_ai_voice_help_me_hook_sample1));
        data.add(new TextIconItem(0, R.string.bp_ui_ai_voice_help_me_hook_sample2));
        QuickCommandAdapter adapter = new QuickCommandAdapter(data);
        mQuickCommandRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSoundWaveView() {
        mBottomButton.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state: isClick is the value returned to claim the touch stream, downY is
            // the press height, and hasMove records any ACTION_MOVE.
            private int width;
            private boolean isClick;
            private float downY;
            private boolean hasMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBottomButton.setCardBackgroundColor(getResources().getColor(R.color.appColorTheme));
                        mSoundWaveViewWrap.setVisibility(View.VISIBLE);
                        mSoundWaveView.start();
                        mAiVoiceTextView.setText("");
                        // Calls the OnClickListener set below, so recognition starts as soon as
                        // the button is pressed rather than on release.
                        mBottomButton.performClick();
                        isClick = true;
                        hasMove = false;
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hasMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isClick = false;
                        // Colour 0 makes the card background transparent again after the pressed
                        // theme colour.
                        mBottomButton.setCardBackgroundColor(0);
                        mSoundWaveViewWrap.setVisibility(View.GONE);
                        mSoundWaveView.stop();
                        // Only ACTION_UP can deliver or discard a result; ACTION_CANCEL just
                        // resets the UI and keeps any stored result.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (hasMove) {
                                // A positive distance means the finger moved up. Example: press at
                                // y=200 and release at y=120 gives 80, which exceeds a 24px slop,
                                // so the result is cleared. Releasing at y=190 gives 10, so the
                                // result is delivered.
                                float distance = downY - event.getY();
                                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                                if (distance > touchSlop) {
                                    mAiVoiceTextView.setText("");
                                    mExtractResultTemp = null;
                                } else {
                                    performAiResult();
                                }
                            } else {
                                performAiResult();
                            }
                        }
                        break;
                }
                return isClick;
            }
        });

        mBottomButton.setOnClickListener((v) -> {
            AiVoiceEngine.getInstance().startAiVoice(new AiVoiceEngine.AiVoiceRecognizerListener() {
                @Override
                public void onResult(RecognizerResult results, boolean isLast) {
                    // The login check runs for every result; when logged out, a toast is shown and
                    // the result is neither displayed nor stored.
                    if (!LoginManager.getInstance().isLogin()) {
                        ToastUtils.show(R.string.bp_toast_user_have_not_login);
                        return;
                    }
                    ExtractResult result = VoiceDataExtractor.execute(results);
                    // When the extractor returns null, the text view shows bp_toast_un_read_action
                    // and any earlier stored result stays as it was.
                    if (result == null) {
                        mAiVoiceTextView.setText(R.string.bp_toast_un_read_action);
                        return;
                    }
                    mAiVoiceTextView.setText(result.getVoiceText());
                    JSONObject data = result.getData();
                    // The recognized text is shown even when its data is empty, but only results
                    // with non-empty data replace mExtractResultTemp. This is what lets
                    // performAiResult read getData() without a null check.
                    if (data == null || data.length() == 0) {
                        Log.d(TAG, "onResult, parse voice data is empty。");
                        return;
                    }
                    mExtractResultTemp = result;
                }

                // The remaining engine callbacks are no-ops, so speech errors are not shown in
                // this popup.
                @Override
                public void onError(SpeechError error) {
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onEvent(int eventType, int isLast, int arg2, Bundle bundle) {
                }

                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {
                }

            });
        });
    }


    /**
     * Binds only each item's text resource into the shared quick-command row layout.
     */
    private class QuickCommandAdapter extends BaseEasyAdapter<TextIconItem> {

        public QuickCommandAdapter(List<TextIconItem> data) {
            super(data);
        }

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_item_ai_voice_quick_command;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, TextIconItem item, int position) {
            TextView textView = holder.getView(R.id.tv_ai_voice_quick_command);
            textView.setText(item.getTextRes());
        }
    }

    /**
     * Dismisses before notifying the listener. A missing "cpSerialNum" key yields 0 through
     * optInt. The stored result is cleared afterwards, so a later release with no new result
     * delivers nothing. If no listener is set, the result is still consumed and the popup closes.
     */
    private void performAiResult() {
        if (mExtractResultTemp == null) {
            return;
        }
        dismiss();
        int cpSerialNum = mExtractResultTemp.getData().optInt("cpSerialNum");
        if (mOnAiVoiceResultListener != null) {
            mOnAiVoiceResultListener.onResult(this, mExtractResultTemp, cpSerialNum);
        }
        mExtractResultTemp = null;
    }

    /**
     * Receives the popup, the extracted command and the cpSerialNum read from the command's data.
     */
    public interface OnAiVoiceResultListener {
        void onResult(AiVoiceTipWidget aiVoiceTipWidget, ExtractResult command, int cpSerialNum);
    }


    public void setOnAiVoiceListener(OnAiVoiceResultListener onAiVoiceResultListener) {
        mOnAiVoiceResultListener = onAiVoiceResultListener;
    }
}
