/*
 * Singleton that reports file upload results as unthrottled WS_UPLOAD records built from a copy of
 * the caller's bundle plus file name, code, message, data and source.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class ElkWsUploadTracer extends BaseElkTracer{

    private ElkWsUploadTracer() {
    }

    public static ElkWsUploadTracer getInstance(){
        return ElkWsUploadTracer.Holder.INSTANCE;
    }

    /**
     * synchronized lets only one caller at a time build and send a record on this instance.
     */
    public synchronized void markWsUpload(Bundle bundle, String fileName, int code, String msg, String data){
        try {
            Bundle uploadBundle = new Bundle();
            uploadBundle.putAll(bundle);
            uploadBundle.putString("fileName", fileName);
            uploadBundle.putInt("code", code);
            uploadBundle.putString("message", msg);
            uploadBundle.putString("data", data);
            uploadBundle.putString("from", FROM_TAG);

            markTraceData(TraceType.WS_UPLOAD, uploadBundle);
        }catch(Exception e){
            // Errors are printed and the record is dropped.
            e.printStackTrace();
        }
    }

    public static final class Holder {
        private static final ElkWsUploadTracer INSTANCE = new ElkWsUploadTracer();

        private Holder() {
        }
    }
}
