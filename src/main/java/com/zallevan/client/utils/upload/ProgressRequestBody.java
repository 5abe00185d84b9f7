/*
 * Wraps an OkHttp request body so that the bytes it writes are counted and reported to a listener
 * as a percentage. writeTo places a CountingSink between the real sink and the wrapped body. Each
 * write through that sink adds to a running total and then calls onProgress, but only if about a
 * second has passed since the last call or progress has reached 99 percent. Content type and
 * length come from the wrapped body.
 */
package com.zallevan.client.utils.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public RequestBody mRequestBody;
    public Listener mListener;
    public CountingSink mCountingSink;

    /**
     * Epoch milliseconds of the last progress call. Every CountingSink of this body shares it, and
     * starting at 0 makes the first write report.
     */
    private long mLastCallback = 0;
    private static final int INTERVAL = 1000;

    public interface Listener {
        public void onProgress(float pers);
    }

    public ProgressRequestBody(RequestBody requestBody, Listener listener) {
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return mRequestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException from the wrapped body is reported as -1, meaning unknown length.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh counting sink per writeTo restarts the byte count at zero, so a repeated write
        // does not add to an earlier total.
        mCountingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(mCountingSink);
        mRequestBody.writeTo(bufferedSink);
        //mark 要强制flush，否则会漏掉最后的写入字节
        bufferedSink.flush();
    }

    public final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);

        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            long now = System.currentTimeMillis();
            // For example, 512 of 2048 bytes gives 25.0.
            float pers = (bytesWritten * 100.0f) / contentLength();
            //每1秒回调一次或者进度大于等于99%

            if (now - mLastCallback > INTERVAL || pers >= 99) {
                mListener.onProgress(pers);
                mLastCallback = now;
            }
        }
    }
}
