/*
 * Shows the fetch-file records of the user's cloud phone as a vertical list, with each JSONObject
 * record from CloudSdk bound to four text rows by RecordsAdapter. initLoad uses mStatusLayout and
 * mAdapter, which initView creates, so initView has to run before initData. A record's download
 * link counts as valid for 30 minutes after its "time" value. Tapping the link starts a system
 * download while it is valid. Once it has expired, the tap shows a toast and rebinds the row so
 * the row shows the link as invalid.
 */
package com.sq.cloudui.fetch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.sdk.cloudgame.CloudSdk;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FetchRecordFragment extends BaseFragment<BasePresenter>  {

    private SimpleTitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private RecordsAdapter mAdapter;
    private StatusViewLayout mStatusLayout;

    /**
     * Uses integer division, so results round down: 1536 gives "1KB" and 1048575 gives "1023KB".
     * Each unit takes over at 1024 of the unit below it. Negative sizes fall into the first branch
     * and print as bytes.
     */
    private static String getFileSizeText(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return (fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            return (fileSize / 1048576) + "MB";
        } else {
            return (fileSize / 1073741824) + "GB";
        }
    }

    private void initLoad(String phoneId) {
        List<JSONObject> fileRecords = CloudSdk.getInstance().getFetchFileRecordList(phoneId);
        // A null list from the SDK is replaced with an empty one, so the adapter never receives
        // null and the status layout is shown.
        if (fileRecords == null) {
            fileRecords = Collections.emptyList();
        }
        // The status layout is visible only when there are no records, and hidden as soon as at
        // least one record exists.
        mStatusLayout.setVisibility(fileRecords.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.setDataList(fileRecords);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the records are read straight from CloudSdk.
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }


    public static FetchRecordFragment newInstance(Bundle bundle) {
        FetchRecordFragment fragment = new FetchRecordFragment();
        // A null bundle leaves the fragment's arguments unset rather than setting them to null.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    protected int getLayout() {
        return R.layout.bp_activity_fetch_record;
    }

    @Override
    protected void initData() {
        // The phone id comes from the SDK start config. When it is empty, the miss is only logged,
        // so the adapter and the status layout keep the state that initView left them in.
        String phoneId = ((CloudSdk) CloudSdk.getInstance()).getStartConfig().getUserPhoneId();
        if (TextUtils.isEmpty(phoneId)) {
            Log.d(TAG, "initData getUserPhoneId: " + phoneId);
        } else {
            initLoad(phoneId);
        }
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.bp_fetch_title);
        // The back icon finishes the whole hosting activity instead of popping this fragment.
        mTitleBar.setBackIconClickListener(view -> getActivity().finish());

        mRecyclerView = findViewById(R.id.bp_fetch_file_records);
        mStatusLayout = findViewById(R.id.bp_svl_fetch_record);
        // The third argument is reverseLayout; false lists records top to bottom in list order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, Boolean.FALSE));
        mAdapter = new RecordsAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {


    }

    private static class RecordsAdapter extends BaseEasyAdapter<JSONObject> {

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_item_fetch_file_records;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, JSONObject item, int position) {
            Context context = holder.itemView.getContext();
            TextView fileNameText = holder.getView(R.id.bp_tv_file_name);
            TextView fileSizeText = holder.getView(R.id.bp_tv_file_size);
            TextView fetchTimeText = holder.getView(R.id.bp_tv_fetch_time);
            TextView fetchUrlText = holder.getView(R.id.bp_tv_fetch_url);
            String fileName = item.optString("fileName");
            long fileSize = item.optLong("fileSize");
            long fetchTime = item.optLong("time");
            String publishUrl = item.optString("url");
            // The link is valid only when the URL is non-empty and less than 1,800,000 ms (30
            // minutes) have passed since "time". For example, a record fetched at 10:00 shows its
            // URL until 10:29:59.999. A record with no "time" reads as 0, so it always shows as
            // invalid.
            boolean validUrl = !TextUtils.isEmpty(publishUrl) && (System.currentTimeMillis() - fetchTime) < 1800000;
            fetchUrlText.setText(context.getString(R.string.bp_ui_fetch_download_url, validUrl ? publishUrl : context.getString(R.string.bp_ui_already_invalid)));
            fileSizeText.setText(context.getString(R.string.bp_ui_fetch_size, getFileSizeText(fileSize)));
            fileNameText.setText(context.getString(R.string.bp_ui_fetch_file_name, fileName));
            // Reads "time" again for display and formats it as a local date-time string.
            fetchTimeText.setText(context.getString(R.string.bp_ui_fetch_time, TimeUtils.millis2String(item.optLong("time"), "yyyy-MM-dd HH:mm:ss")));

            // The expiry is checked again at click time, because the row may have been bound while
            // the link was still valid. On expiry, notifyItemChanged rebinds the row so its text
            // switches to the invalid label. The position used is the one captured at bind time.
            fetchUrlText.setOnClickListener(v -> {
                if (TextUtils.isEmpty(publishUrl) || (System.currentTimeMillis() - fetchTime) >= 1800000) {
                    Toast.makeText(v.getContext(), R.string.bp_toast_url_invalid, Toast.LENGTH_SHORT).show();
                    this.notifyItemChanged(position);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", publishUrl);
                    bundle.putString("title", fileName);
                    bundle.putString("fileName", fileName);
                    bundle.putString("description", context.getString(R.string.bp_ui_downloading_cloud_phone_file));
                    // A returned id of 0 is treated as "not started", so the start toast is
                    // skipped.
                    long id = CloudSdk.getInstance().startSystemDownload(bundle);
                    if (id != 0) {
                        Toast.makeText(v.getContext(), R.string.bp_toast_start_download, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
