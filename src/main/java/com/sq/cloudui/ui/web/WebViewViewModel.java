/*
 * Decides, off the main thread, what WebViewActivity should show for a bundled asset document: the
 * asset itself when its body has real content, otherwise a document fetched through AppService.
 * The outcome is posted as an OpenPageState to a LiveData that the activity observes. A null
 * document in that state means load canOpenUrl as is.
 */
package com.sq.cloudui.ui.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sq.cloudui.app.AppService;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.app.bean.AppDocumentBean;
import com.sq.cloudui.common.util.AssetFileUtil;
import com.sq.cloudui.pub.thread.WorkUtil;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewViewModel extends ViewModel {
    private MutableLiveData<OpenPageState> mDocumentLive;
    /**
     * Matches a whole document whose body holds only whitespace, for example
     * "<html><head></head><body> </body></html>". DOTALL lets .* cross line breaks, and $ anchors
     * at the end of the trimmed text.
     */
    public static final Pattern REGEX_PATTERN_HTML_BODY_EMPTY = Pattern.compile(
            "<html[^>]*>.*<body[^>]*>\\s*</body>.*</html>$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    public WebViewViewModel() {
        mDocumentLive = new MutableLiveData<>();
    }

    public LiveData<OpenPageState> getPreInitDocumentLive() {
        return mDocumentLive;
    }

    public static boolean isAssetHtmlContentEmpty(String assetHtmlPath) {
        Context appCtx = SQApplication.getAppContext();
        String htmlContent = AssetFileUtil.readAssetTextByUri(appCtx, Uri.parse(assetHtmlPath));
        // A null or empty read counts as empty, which sends openAssetDocument to the fetch path.
        if (TextUtils.isEmpty(htmlContent)) return true;
        htmlContent = htmlContent.trim();
        Matcher matcher = REGEX_PATTERN_HTML_BODY_EMPTY.matcher(htmlContent);
        return matcher.find();
    }

    /**
     * 打开 assets 中的文档
     *
     * @param htmlName 文档名
     *                 <p>
     *                 若文档{htmlName}对应的文档内容为空，则根据{htmlName}通过{@link AppService#getDocumentTaskWithPreInit}
     *                 获取准备打开的文档
     */
    public void openAssetDocument(String htmlName) {
        String executorUUID = UUID.randomUUID().toString();
        WorkUtil.execIo(() -> {
            boolean assetHtmlContentEmpty = isAssetHtmlContentEmpty(htmlName);
            // An asset with body content is posted with no document, so the activity loads the
            // asset path itself.
            if (!assetHtmlContentEmpty) {
                mDocumentLive.postValue(new OpenPageState(htmlName, null));
            } else {
                Context appCtx = SQApplication.getAppContext();
                // If the fetch returns no document, the asset path is still posted, so the
                // activity loads the asset rather than waiting. postValue makes it safe to report
                // from whatever thread runs this callback.
                AppService.getDocumentTaskWithPreInit(appCtx, htmlName, getResult -> {
                    AppDocumentBean appDocumentBean = getResult.getData();
                    if (appDocumentBean == null) {
                        mDocumentLive.postValue(new OpenPageState(htmlName, null));
                    } else {
                        mDocumentLive.postValue(new OpenPageState(htmlName, appDocumentBean));
                    }
                });
            }
        });
    }

    /**
     * canOpenUrl is always the requested asset path. document is set only when the fetch returned
     * one.
     */
    public static class OpenPageState {
        /**
         * 点击打开的 HTML PATH
         */
        public String canOpenUrl;
        public AppDocumentBean document;

        public OpenPageState(String canOpenUrl, AppDocumentBean document) {
            this.canOpenUrl = canOpenUrl;
            this.document = document;
        }
    }
}
