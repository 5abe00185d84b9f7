/*
 * A process-wide singleton that caches two paged message lists, the message centre list and the
 * system list, both loaded through MessageCenterModel. Each successful page is first marked read
 * against the per-user SharedPreferences set of read ids. It then either replaces the cached list
 * (page 1) or is appended to it. Loading the message centre list, unlike the system list, recounts
 * unread rows and posts a MsgCenterUnReadEvent; saving a read message does the same. Each caller's
 * listener gets the server result after the cache is updated.
 */
package com.sq.cloudui.ui.mine.messcenter.model;

import android.content.SharedPreferences;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.thirdpart.eventbus.MsgCenterUnReadEvent;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import permissionstore.PermissionStore;

/**
 * Keeps the message lists of the current user in memory over MessageCenterModel, marks the ones
 * whose ids were saved as read (per user), and posts the unread count of the message centre list.
 */
public class MsgCenterLiveModel {

    /**
     * Name of the per-user SharedPreferences table. Read ids are kept there as a string set under
     * KEY_READ_IDS.
     */
    private static final String TABLE_MSG_READ = "TABLE_MSG_CENTER_READ";
    private static final String KEY_READ_IDS = "read_ids";

    private static final MsgCenterLiveModel INSTANCE = new MsgCenterLiveModel();

    private final MessageCenterModel mModel = new MessageCenterModel();
    private PagingData<MsgCenterVO> mMsgCenterPagingData;
    private PagingData<MsgCenterVO> mSystemMessagePagingData;

    public static MsgCenterLiveModel getInstance() {
        return INSTANCE;
    }

    public PagingData<MsgCenterVO> getMsgCenterPagingData() {
        return mMsgCenterPagingData;
    }

    public PagingData<MsgCenterVO> getSystemMessagePagingData() {
        return mSystemMessagePagingData;
    }

    public void getMsgCenterList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener) {
        mModel.getMsgCenterList(pageNo, pageSize, (code, result) -> {
            PagingData<MsgCenterVO> data = result.getData();
            // Only code 200 with data updates the cache. On failure the cached pages stay as they
            // were, and the listener still gets the result.
            if (code == 200 && data != null) {
                applyReadState(data.getRecords());
                // Page 1, or any lower number, restarts the list. For example, loading page 2 of
                // 20 rows onto 20 cached rows gives 40 rows.
                mMsgCenterPagingData = pageNo <= 1 ? data : append(mMsgCenterPagingData, data);
                reCheckUnReadMsgNotify();
            }
            if (listener != null) {
                // The listener is called after the cache and the unread event are updated, so it
                // can read getMsgCenterPagingData at once.
                listener.httpResult(code, result);
            }
        });
    }

    public void getSystemMsgList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener) {
        mModel.getSystemMsgList(pageNo, pageSize, (code, result) -> {
            PagingData<MsgCenterVO> data = result.getData();
            if (code == 200 && data != null) {
                applyReadState(data.getRecords());
                // Same as above but with no unread recount, because the count covers only the
                // message centre list.
                mSystemMessagePagingData = pageNo <= 1 ? data : append(mSystemMessagePagingData, data);
            }
            if (listener != null) {
                listener.httpResult(code, result);
            }
        });
    }

    /** Fetches the first page again, which refreshes the unread count. */
    public void refreshMsgCenterData() {
        // Reuses the cached page size, or 20 when nothing is cached or the cached size is 0 or
        // less.
        getMsgCenterList(1, mMsgCenterPagingData != null && mMsgCenterPagingData.getSize() > 0
                ? mMsgCenterPagingData.getSize() : 20, null);
    }

    public void clearMemoryMsgData() {
        mMsgCenterPagingData = null;
        mSystemMessagePagingData = null;
    }

    public void markAllAsRead(List<MsgCenterVO> list) {
        if (list == null) {
            return;
        }
        for (MsgCenterVO vo : list) {
            // Marks rows in memory only. Nothing is saved, so a reload undoes this unless
            // appendSaveAlreadyReadIds is also called for the same rows.
            vo.setLocalRead(true);
        }
    }

    public void appendSaveMsgAsRead(MsgCenterVO vo) {
        appendSaveAlreadyReadIds(java.util.Collections.singletonList(vo));
        reCheckUnReadMsgNotify();
    }

    public void appendSaveAlreadyReadIds(List<MsgCenterVO> list) {
        SharedPreferences table = LocalStorage.getUserTable(TABLE_MSG_READ);
        if (table == null || list == null) {
            return;
        }
        // Copies the stored set before adding to it, because the set returned by getStringSet must
        // not be modified.
        Set<String> ids = new HashSet<>(table.getStringSet(KEY_READ_IDS, new HashSet<>()));
        for (MsgCenterVO vo : list) {
            // Duplicate ids collapse in the set, so saving an already-read message again changes
            // nothing.
            ids.add(vo.getMsgIdX());
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // set for the next applyReadState.
        table.edit().putStringSet(KEY_READ_IDS, ids).apply();
    }

    /**
     * Posts the number of unread messages in the message centre list held now, or 0 while the user
     * has message notifications ("USER_PERSONALIZED_RECOMMENDATION") turned off.
     */
    public void reCheckUnReadMsgNotify() {
        int unread = 0;
        // All three checks must pass. With notifications not allowed, the posted count is 0 even
        // when unread rows exist.
        if (mMsgCenterPagingData != null && mMsgCenterPagingData.getRecords() != null
                && PermissionStore.getInstance().isAllowed("USER_PERSONALIZED_RECOMMENDATION")) {
            for (MsgCenterVO vo : mMsgCenterPagingData.getRecords()) {
                if (!vo.isLocalRead()) {
                    unread++;
                }
            }
        }
        // Posted even when the count is 0, so a zero count reaches subscribers too.
        EventBus.getDefault().post(new MsgCenterUnReadEvent(unread));
    }

    private void applyReadState(List<MsgCenterVO> records) {
        SharedPreferences table = LocalStorage.getUserTable(TABLE_MSG_READ);
        // Without a user table nothing is marked, and every row keeps the read state the server
        // sent.
        if (table == null || records == null) {
            return;
        }
        // The returned set is only read here, so no copy is needed.
        Set<String> ids = table.getStringSet(KEY_READ_IDS, new HashSet<>());
        for (MsgCenterVO vo : records) {
            if (ids.contains(vo.getMsgIdX())) {
                vo.setLocalRead(true);
            }
        }
    }

    private static PagingData<MsgCenterVO> append(PagingData<MsgCenterVO> held, PagingData<MsgCenterVO> page) {
        if (held == null || held.getRecords() == null || page.getRecords() == null) {
            // With nothing usable held, or with a page that has no records, the new page stands
            // alone.
            return page;
        }
        List<MsgCenterVO> joined = new java.util.ArrayList<>(held.getRecords());
        joined.addAll(page.getRecords());
        // The page itself goes on to the list, which appends it to the rows it shows.
        PagingData<MsgCenterVO> all = PagingData.copyPagingMeta(page);
        // The result carries the rows held so far followed by the new ones.
        all.setRecords(joined);
        return all;
    }
}
