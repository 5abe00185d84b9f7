/*
 * Stand-in for OkGo's download listener (OkGo is not served). download.DownloadManager calls it
 * on the main thread; onFinish gets the downloaded File.
 */
package callback;

import com.lzy.okgo.model.Progress;

public abstract class DownloadListener2 {
    public final Object tag;

    public DownloadListener2(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(Object t, Progress progress);

    public abstract void onRemove(Progress progress);
}
