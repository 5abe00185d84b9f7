/*
 * Stand-in for OkGo's download server (OkGo is not served): one download per tag, fetched for
 * real through OkHttp into folder/fileName on a worker thread. Listeners hear start, progress,
 * finish (with the File), error and remove on the main thread.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.DownloadListener2;
import net.RequestFactory2;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static final Map<String, DownloadManager> tasks = new ConcurrentHashMap<>();
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String tag;
    private final Request request;
    private final List<DownloadListener2> listeners = new ArrayList<>();
    private final Progress progress = new Progress();
    private String folder;
    private String fileName;
    private volatile Call call;
    private volatile boolean removed;

    private DownloadManager(String tag, Request request) {
        this.tag = tag;
        this.request = request;
    }

    public static DownloadManager request(String tag, Request request) {
        return new DownloadManager(tag, request);
    }

    /**
     * Cancels the download with this tag, deletes its partial file and tells its listeners.
     */
    public static void remove(String tag) {
        DownloadManager task = tasks.remove(tag);
        if (task != null) {
            task.cancel();
        }
    }

    public static void removeAll() {
        for (String tag : new ArrayList<>(tasks.keySet())) {
            remove(tag);
        }
    }

    public DownloadManager folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadManager fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadManager register(DownloadListener2 listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Keeps the task under its tag, replacing (and cancelling) an earlier one.
     */
    public DownloadManager save() {
        DownloadManager old = tasks.put(tag, this);
        if (old != null && old != this) {
            old.cancel();
        }
        return this;
    }

    public void start() {
        File file = new File(folder, fileName);
        progress.filePath = file.getAbsolutePath();
        // Unlike OkGo, which keeps tasks in its database and resumes a partial file with a Range
        // request, each start here fetches the whole body again and rewrites the file from byte
        // zero, and tasks live only in the in-memory map.
        pool.execute(() -> run(file));
    }

    private void run(File file) {
        post(l -> l.onStart(progress));
        try {
            call = RequestFactory2.getInstance().getClient().newCall(request);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                progress.totalSize = body.contentLength();
                file.getParentFile().mkdirs();
                long last = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        // Only currentSize, totalSize, filePath and exception are ever set on the
                        // Progress, whereas OkGo's own download also updates its status, fraction
                        // and speed, which stay at their defaults here.
                        progress.currentSize += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= 300) {
                            last = now;
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            if (removed) {
                return;
            }
            if (progress.totalSize <= 0) {
                progress.totalSize = progress.currentSize;
            }
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(file, progress));
        } catch (IOException e) {
            if (removed) {
                return;
            }
            progress.exception = e;
            post(l -> l.onError(progress));
        } finally {
            tasks.remove(tag, this);
        }
    }

    private void cancel() {
        removed = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        new File(folder, fileName).delete();
        post(l -> l.onRemove(progress));
    }

    private interface Event {
        void send(DownloadListener2 listener);
    }

    private void post(Event event) {
        main.post(() -> {
            for (DownloadListener2 listener : listeners) {
                event.send(listener);
            }
        });
    }
}
