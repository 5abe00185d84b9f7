/*
 * STAND-IN for a cloud phone as the client sees it, beside its native stream: the TLS WebSocket on
 * the stream port + 1 that answers screenshot requests with an image frame (4-byte type 203 and a
 * PNG), and the file upload endpoint /setup/lfts/v2, whose receiving side is the project's own
 * Lfts receiver (com.cylara.lfts). Received files land in saveDir; an APK is then reported
 * installed, and queryStorage answers with saveDir's real free space; extra messages sent on the
 * screenshot socket are kept in extraMessages. Tell the backend stand-in
 * where it is with CloudClientRoutes.setDevice("127.0.0.1", server.streamPort()).
 */
package com.sq.stub.device;

import android.content.Context;

import com.cylara.lfts.Lfts;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudDeviceServer extends WebSocketServer {
    private static final int MSGTYPE_SCREENSHOT = 203;
    private final Context context;
    private final File saveDir;
    private final Map<WebSocket, Lfts> uploads = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    /** Files received, by name. */
    public final Map<String, File> received = new ConcurrentHashMap<>();
    /** Extra messages the client sent on the screenshot socket, as they came. */
    public final List<JSONObject> extraMessages = new CopyOnWriteArrayList<>();

    public CloudDeviceServer(Context context, File saveDir) throws Exception {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.context = context;
        this.saveDir = saveDir;
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(DeviceKeyStore.get(), DeviceKeyStore.PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(DeviceKeyStore.get());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    public CloudDeviceServer begin() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    /** The stream port the backend hands out; the WebSockets are on the port after it. */
    public int streamPort() {
        return getPort() - 1;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The client counts its link as ready at the first ping.
        conn.sendPing();
        if (handshake.getResourceDescriptor().startsWith("/setup/lfts/v2")) {
            uploads.put(conn, new Lfts(context, saveDir) {
                @Override
                public boolean sendBuffer(ByteBuffer buffer) {
                    conn.send(buffer);
                    return true;
                }

                @Override
                public void onSuccess(String id, String path, String info) {
                    super.onSuccess(id, path, info);
                    File file = new File(path);
                    received.put(file.getName(), file);
                    try {
                        JSONObject meta = new JSONObject(info);
                        if ("installApk".equals(meta.optString("action"))) {
                            conn.send(new JSONObject().put("action", "installApk").put("result", "success")
                                    .put("pkgName", meta.optString("pkgName")).put("filename", file.getName()).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        Lfts lfts = uploads.get(conn);
        if (lfts != null) {
            lfts.recvBuffer(message);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject request = new JSONObject(message);
            String action = request.optString("action");
            if ("screenshot".equals(action)) {
                byte[] image = png();
                conn.send(ByteBuffer.allocate(4 + image.length).putInt(MSGTYPE_SCREENSHOT).put(image).flip());
            } else if ("queryStorage".equals(action)) {
                JSONObject data = new JSONObject().put("total_storage", saveDir.getTotalSpace()).put("avail_storage", saveDir.getUsableSpace());
                conn.send(new JSONObject().put("action", action).put("pkgName", request.optString("pkgName")).put("data", data).toString());
            } else if ("_extraMessage".equals(action)) {
                extraMessages.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Lfts lfts = uploads.remove(conn);
        if (lfts != null) {
            lfts.cancel();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        started.countDown();
    }

    /** The screen: a small solid PNG. */
    private static byte[] png() throws Exception {
        int size = 16;
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                rows[row + 1 + x * 3] = 0x38;
                rows[row + 2 + x * 3] = 0x6b;
                rows[row + 3 + x * 3] = (byte) 0xf3;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] packed = new byte[rows.length + 64];
        int packedLength = deflater.deflate(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array(), 13);
        chunk(out, "IDAT", packed, packedLength);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data, 0, length);
        out.writeBytes(ByteBuffer.allocate(4).putInt(length).array());
        out.writeBytes(name);
        out.write(data, 0, length);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
