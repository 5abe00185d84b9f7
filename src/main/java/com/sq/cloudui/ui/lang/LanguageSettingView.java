/*
 * Shows a full-screen popup that lists the server languages the app supports and marks the current
 * one. Tapping a different row stores that language and relaunches the app. onCreate builds
 * LangItem rows from LanguageManager and gives them to the inner adapter. The adapter keeps the
 * current code and the selected row position between binds.
 */
package com.sq.cloudui.ui.lang;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.manager.widget.FullScreenPopupViewX;
import com.sq.cloudui.util.LanguageUitls;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.List;
import java.util.Locale;

import kotlin.collections.ArrayDeque;

import org.json.JSONObject;

public class LanguageSettingView extends FullScreenPopupViewX {

    private RecyclerView mRecyclerView;
    private SimpleTitleBar mSimpleTitleBar;
    private LanguageSettingAdapter mAdapter;

    public LanguageSettingView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_language_setting;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mSimpleTitleBar = findViewById(R.id.bp_lang_title);
        mRecyclerView = findViewById(R.id.bp_rv_lang_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        List<JSONObject> supportServerLanguageList = LanguageManager.getSupportServerLanguageList();
        // Kotlin's ArrayDeque implements MutableList, so it works as the List here.
        List<LangItem> list = new ArrayDeque<>();
        for (JSONObject jsonObject : supportServerLanguageList) {
            LangItem item = new LangItem();
            item.languageCode = jsonObject.optString("code");
            item.name = jsonObject.optString("name");
            list.add(item);
        }

        // 兼容接口错误返回
        if (CollectionUtils.isEmpty(list)) {
            // When no server entry is usable, the current app language is shown as a single row
            // flagged isFallback, so tapping it does nothing.
            LangItem item = new LangItem();
            Locale locale = LanguageUitls.getAppLanguage();
            item.languageCode = LanguageManager.convert2ServerLanguageCode(locale);
            item.name = locale.getDisplayName();
            item.isFallback = true;
            list.add(item);
        }

        mAdapter = new LanguageSettingAdapter(list);
        mRecyclerView.setAdapter(mAdapter);

        // 标题栏返回关闭弹窗
        mSimpleTitleBar.setBackIconClickListener(v -> dismiss());
    }

    /**
     * mSelectPos is the last row bound as current and is used to redraw that row when another is
     * chosen; mCurrLanguageCode is read once, at construction.
     */
    private class LanguageSettingAdapter extends BaseEasyAdapter<LangItem> {
        private int mSelectPos;
        private String mCurrLanguageCode;

        public LanguageSettingAdapter(List<LangItem> list) {
            super(list);
            mCurrLanguageCode = LanguageManager.getKitCurrLanguageCode();
        }

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_item_layout_lang_setting;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, LangItem item, int position) {
            holder.setText(R.id.tv_item_lang_name, item.name);

            // The comparison ignores case, so a kit code of zh-cn still selects the zh-CN row.
            if(mCurrLanguageCode.equalsIgnoreCase(item.languageCode)) {
                holder.itemView.setSelected(true);
                mSelectPos = position;
            } else {
                holder.itemView.setSelected(false);
            }

            holder.itemView.setOnClickListener(v -> {
                if(item.isFallback) {
                    return;
                }

                // code 比较判断
                if(TextUtils.equals(mCurrLanguageCode, item.languageCode)) {
                    return;
                }
                // 设置App语言
                boolean setSuccess = LanguageUitls.setAppLanguage(LanguageSettingView.this.getContext(), item.languageCode);
                // If storing fails, the current code and the selection stay as they were.
                if(!setSuccess) {
                    return;
                }
                // Updated before the rebind below, so the previous row no longer matches and is
                // drawn unselected. It changes only when setting the language succeeds.
                mCurrLanguageCode = item.languageCode;
                // 语言切换成功重启App
                if(setSuccess) {
                    // The relaunch is posted to the main thread 300 ms later, so the row updates
                    // below run first.
                    WorkUtil.execMainDelay(() -> IntentUtils.startAppLaunchActivity(LanguageSettingView.this.getContext(), true), 300);
                }
                // Binding the old row again clears its selection, because mCurrLanguageCode no
                // longer matches it.
                notifyItemChanged(mSelectPos);
                mSelectPos = position;
                holder.itemView.setSelected(true);
            });
        }
    }

    /**
     * The fields are private, but the enclosing view and adapter can still read them, which Java
     * allows for nested classes.
     */
    public static class LangItem {
        private String languageCode;
        private String name;
        private boolean isFallback;
    }
}
