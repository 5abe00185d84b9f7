/*
 * Handles a WebView download by saving the file into the app's external Downloads folder and
 * reporting each stage to WebHelper's listeners through one shared DownloadTask. The task is
 * dispatched once before the transfer starts. It is then updated in place and dispatched again
 * from the download callbacks, so listeners receive the same object each time with its status,
 * path, progress and error overwritten. An optional DownloadRequest given at construction rides
 * along on the task.
 */
package app.web;

import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.cloud.web.QuickWeb;
import com.lzy.okgo.model.Progress;

import java.io.File;

import callback.DownloadListener2;
import download.DownloadManager;
import message.DownloadRequest;
import model.DownloadTask;
import net.RequestFactory2;
import app.core.StorageUtils;

public class DownloadStarter implements DownloadListener {
    private QuickWeb quickWeb;
    /**
     * Null unless set by the two-argument constructor; copied onto each task created in
     * onDownloadStart.
     */
    private DownloadRequest request;

    public DownloadStarter(QuickWeb quickWeb) {
        this.quickWeb = quickWeb;
    }

    /**
     * For a download that a page asked for through the bridge: its events carry that request.
     */
    public DownloadStarter(QuickWeb quickWeb, DownloadRequest request) {
        this(quickWeb);
        this.request = request;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadTask task = new DownloadTask(url);
        task.request = request;
        // The file name is guessed from the URL, Content-Disposition and MIME type; the folder and
        // name are split back out of this path for the download request.
        File file = new File(StorageUtils.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), URLUtil.guessFileName(url, contentDisposition, mimetype));
        // Status 1 is dispatched before any network activity, so listeners learn of the task and
        // its target path first.
        task.status = 1;
        task.filePath = file.getAbsolutePath();
        WebHelper.getInstance().dispatchMessage(task);

        DownloadManager.request(url, RequestFactory2.create(url))
                .folder(file.getParentFile().getAbsolutePath())
                .fileName(file.getName())
                .register(new DownloadListener2(url) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {
                        task.filePath = progress.filePath;
                        task.exception = progress.exception;
                        task.status = 4;
                        WebHelper.getInstance().dispatchMessage(task);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // Percent complete: 512 of 2048 bytes gives 512 / 2048f * 100 = 25. The
                        // float division keeps the fraction until the cast truncates it.
                        int value = (int) (progress.currentSize / (float) progress.totalSize * 100);
                        task.filePath = progress.filePath;
                        task.progress = value;
                        task.exception = progress.exception;
                        task.status = 2;
                        WebHelper.getInstance().dispatchMessage(task);
                    }

                    public void finish(File file, Progress progress) {
                        // 下载完成
                        task.filePath = progress.filePath;
                        task.exception = progress.exception;
                        task.status = 3;
                        WebHelper.getInstance().dispatchMessage(task);
                    }

                    @Override
                    public void onFinish(Object t, Progress progress) {
                        finish((File) t, progress);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .save()
                .start();
    }
}
