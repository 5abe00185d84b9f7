/*
 * Runs a WebSocket server whose library callbacks, which arrive on the library's own threads, are
 * mostly handed to one Handler as small Runnable objects, so that connection setup, text messages,
 * pongs, errors and teardown for all sockets run one at a time in the order they were posted. When
 * a socket opens, its path and query parameters go to ServerCallback.bindConnection, which returns
 * a ClientCallback that is then stored in mClients under that socket and receives later events.
 * Closing removes the entry and reports it through unbindConnection. Binary messages and
 * write-completion events skip the Handler and reach the ClientCallback directly on the library
 * thread. enableTLS must run before startServer, and startServer must run before any event
 * arrives, because every event handler posts to mHandler.
 */
package com.cylara.acsdk.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import com.cylara.utils.Log;
import com.cylara.utils.ReflectHelper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class WsServer extends WebSocketServer {
    public final String TAG;
    /**
     * Written only in RunnableOpen and removed only in RunnableClose on the handler thread, but
     * also read from library threads by the binary-message and write-completed handlers, so it
     * needs a concurrent map.
     */
    public final Map<WebSocket, ClientCallback> mClients = new ConcurrentHashMap();
    /**
     * Either the caller's Handler or one built on mThread; it is null before startServer and after
     * stopServer.
     */
    private Handler mHandler;
    private final ServerCallback mCallback;
    private HandlerThread mThread;
    /**
     * Null means plain ws; enableTLS sets or clears it, and startServer reads it once.
     */
    private SSLContext sslContext;

    public WsServer(String tag, int port, ServerCallback callback) {
        super(new InetSocketAddress(port));
        this.TAG = tag;
        this.mCallback = callback;
        // Reuse-address lets a restarted server bind the same port again straight away; no-delay
        // turns off Nagle batching of small frames; the backlog is capped at 5 pending
        // connections.
        this.setReuseAddr(true);
        this.setTcpNoDelay(true);
        this.setMaxPendingConnections(5);
    }

    public WsServer(int port, ServerCallback callback) {
        this("WsServer", port, callback);
    }

    private String getTag(ClientCallback client) {
        return "[" + client + "]";
    }

    private String getTag(WebSocket ws) {
        return "[" + (ws != null ? ws.getRemoteSocketAddress() : "null") + "]";
    }

    // Prefers the remote address; falls back to the client's description when the address is unknown.
    private String getTag(ClientCallback client, WebSocket ws) {
        String tag = this.getTag(ws);
        return tag.contains("null") ? this.getTag(client) : tag;
    }

    /**
     * Reaches the underlying Socket by reflection, calling getChannel and then socket; any failure
     * is logged and gives null.
     */
    public static Socket socket(WebSocket webSocket) {
        try {
            Object channel = ReflectHelper.invokeMethod(webSocket, "getChannel");
            return (Socket) ReflectHelper.invokeMethod(channel, "socket");
        } catch (Throwable t) {
            Log.error("WsServer", t.toString());
            t.printStackTrace();
            return null;
        }
    }

    public void closeClient(WebSocket client) {
        // Closing goes through the handler so it is ordered with the other events for that socket.
        this.mHandler.post(this.new RunnableClose(client));
    }

    public void enableTLS(InputStream keystore, String passphrase, String keyPassphrase) {
        try {
            if (keystore == null) {
                this.sslContext = null;
                return;
            }

            // Reads a Bouncy Castle (BKS) keystore; a null passphrase throws, which is caught and
            // leaves TLS off.
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(keystore, passphrase.toCharArray());
            enableTLS(ks, keyPassphrase);
        } catch (Exception e) {
            Log.error(this.TAG, e.toString());
            e.printStackTrace();
            this.sslContext = null;
        }
    }

    public void enableTLS(KeyStore keystore, String keyPassphrase) {
        try {
            if (keystore == null) {
                this.sslContext = null;
                return;
            }

            // One keystore supplies both the server's key and the trusted certificates, and the
            // null SecureRandom lets the platform choose its default.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keystore, keyPassphrase.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keystore);
            this.sslContext = SSLContext.getInstance("TLS");
            this.sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            Log.error(this.TAG, e.toString());
            e.printStackTrace();
            this.sslContext = null;
        }
    }

    public final ClientCallback getClient(WebSocket client) {
        return client != null ? mClients.get(client) : null;
    }

    /**
     * Returns how many sockets are bound right now, not the clients themselves.
     */
    public final int getClients() {
        return mClients.size();
    }

    public final Handler getHandler() {
        return this.mHandler;
    }

    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        Log.info(this.TAG, this.getTag(ws) + "onClose " + code + "," + reason + "," + remote);
        this.mHandler.post(this.new RunnableClose(ws));
    }

    public void onError(WebSocket ws, Exception ex) {
        if (ws == null) {
            Log.info(this.TAG, "[" + this.getAddress() + "] onError " + ex);
        } else {
            Log.info(this.TAG, this.getTag(ws) + "onError " + ex);
        }

        ex.printStackTrace();
        // RunnableError reports to the ServerCallback and then posts a close, so every reported
        // error also ends the connection.
        this.mHandler.post(this.new RunnableError(ws, ex));
    }

    public void onIllegalConn(final InetSocketAddress address) {
        Log.info(this.TAG, "[IllegalConn] " + address);
        this.mHandler.post(new Runnable() {
            public void run() {
                WsServer.this.mCallback.onIllegalConn(address);
            }
        });
    }

    public void onMessage(WebSocket ws, String message) {
        this.mHandler.post(this.new RunnableMessage(ws, message));
    }

    /**
     * Runs on the library thread, not the handler; an exception from the client closes the socket,
     * and frames for an unbound socket are logged and dropped.
     */
    public void onMessage(WebSocket ws, ByteBuffer message) {
        ClientCallback client = this.getClient(ws);

        try {
            if (client != null) {
                client.onMessage(ws, message);
            } else {
                Log.warn(this.TAG, this.getTag(ws) + "drop ByteBuffer=" + message);
            }
        } catch (Exception e) {
            Log.error(this.TAG, this.getTag(client, ws) + e.toString());
            e.printStackTrace();
            this.mHandler.post(this.new RunnableClose(ws));
        }

    }

    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        Log.info(this.TAG, this.getTag(ws) + "onOpen " + handshake);
        this.mHandler.post(this.new RunnableOpen(ws));
    }

    public void onStart() {
        Log.info(this.TAG, "[" + this.getAddress() + "] onStart");
    }

    public void onWebsocketPong(WebSocket ws, Framedata f) {
        this.mHandler.post(this.new RunnablePong(ws));
    }

    /**
     * Also on the library thread; unlike the other events, a failure here is only logged and the
     * connection stays open.
     */
    public void onWriteCompleted(WebSocket ws, int sequenceNumber) {
        ClientCallback client = this.getClient(ws);
        if (client != null) {
            try {
                client.onWriteCompleted(ws, sequenceNumber);
            } catch (Exception e) {
                Log.error(this.TAG, this.getTag(client, ws) + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * Given null, a HandlerThread named after TAG is created and owned by this server; the TLS
     * factory is installed before start() because the library takes it at startup.
     */
    public void startServer(Handler h) {
        if (h != null) {
            this.mHandler = h;
        } else {
            this.mThread = new HandlerThread(this.TAG);
            this.mThread.start();
            this.mHandler = new Handler(this.mThread.getLooper());
        }

        if (this.sslContext != null) {
            this.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(this.sslContext));
        }

        this.start();
    }

    public void stopServer() throws InterruptedException {
        // The library is stopped first so no new events get posted, and only then is the owned
        // thread quit and joined; a Handler supplied by the caller keeps any posted runnables.
        super.stop();
        if (this.mThread != null) {
            try {
                this.mThread.quit();
                this.mThread.join();
                this.mHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.mHandler = null;
    }

    public class RunnableClose implements Runnable {
        public final WebSocket ws;

        public RunnableClose(WebSocket ws) {
            this.ws = ws;
        }

        /**
         * Can run more than once for the same socket, as both closeClient and the library's
         * onClose post it; the first run removes the mClients entry, so later runs find no client
         * and only check whether the socket is closed.
         */
        public void run() {
            ClientCallback client = WsServer.this.getClient(this.ws);
            Log.info(WsServer.this.TAG, WsServer.this.getTag(client, this.ws) + "onClose");
            if (this.ws != null) {
                if (!this.ws.isClosed() && !this.ws.isClosing()) {
                    Log.info(WsServer.this.TAG, WsServer.this.getTag(client, this.ws) + "WebSocket.close()");
                    this.ws.close();
                }

                // Sockets that never got bound (bindConnection failed or threw) are closed here
                // without onClose or unbindConnection.
                if (client != null) {
                    client.onClose(this.ws);
                    Log.info(WsServer.this.TAG, WsServer.this.getTag(client, this.ws) + "unbindConnection");
                    WsServer.this.mClients.remove(this.ws);
                    WsServer.this.mCallback.unbindConnection(this.ws, client);
                }
            }

        }
    }

    public class RunnableError implements Runnable {
        public final Exception e;
        public final WebSocket ws;

        public RunnableError(WebSocket ws, Exception ex) {
            this.ws = ws;
            this.e = ex;
        }

        public void run() {
            WsServer.this.mCallback.onError(this.ws, this.e);
            WsServer.this.mHandler.post(WsServer.this.new RunnableClose(this.ws));
        }
    }

    public class RunnableMessage implements Runnable {
        public final WebSocket ws;
        public final String text;

        public RunnableMessage(WebSocket ws, String text) {
            this.ws = ws;
            this.text = text;
        }

        /**
         * Every text frame must be a JSON object: a parse error or an exception in the client
         * closes the connection, and text for an unbound socket is dropped without a log.
         */
        public void run() {
            ClientCallback client = WsServer.this.getClient(this.ws);
            if (client != null) {
                try {
                    client.onMessage(this.ws, new JSONObject(this.text));
                } catch (Exception e) {
                    Log.error(WsServer.this.TAG, WsServer.this.getTag(client, this.ws) + e.toString());
                    e.printStackTrace();
                    WsServer.this.mHandler.post(WsServer.this.new RunnableClose(this.ws));
                }
            }

        }
    }

    public class RunnableOpen implements Runnable {
        public final WebSocket ws;

        public RunnableOpen(WebSocket ws) {
            this.ws = ws;
        }

        /**
         * Example: descriptor "/live?id=a%20b&x" gives path "/live" and params {id="a b"}; "x" and
         * "k=a=b" are dropped because they do not split into exactly two parts, and a descriptor
         * with no query or with two '?' gives null params.
         */
        public void run() {
            String desc = this.ws.getResourceDescriptor();
            Log.info(WsServer.this.TAG, WsServer.this.getTag(this.ws) + "onOpen " + desc);
            if (this.ws.hasSSLSupport()) {
                SSLSession session = this.ws.getSSLSession();
                Log.info(WsServer.this.TAG, "cipher: " + session.getProtocol() + ", " + session.getCipherSuite());
            }

            try {
                // Split the resource descriptor into path and URL-decoded query parameters.
                String[] fields = desc.split("\\?");
                Map params = null;
                if (fields.length == 2 && !TextUtils.isEmpty(fields[1])) {
                    params = new HashMap();
                    String[] kvs = fields[1].split("&");

                    for (String kv : kvs) {
                        String[] fv = kv.split("=");
                        if (fv != null && fv.length == 2) {
                            ((Map) params).put(fv[0], URLDecoder.decode(fv[1], "UTF-8"));
                        }
                    }
                }

                // The path and possibly-null params go to the server callback; a null result is
                // turned into an exception so the socket is closed below.
                ClientCallback client = WsServer.this.mCallback.bindConnection(this.ws, fields[0], (Map) params);
                if (client == null) {
                    throw new RuntimeException("bindConnection() fail");
                }

                // The entry is stored before onOpen so that anything the client does there can
                // already find itself through getClient; the ping starts the pong events handled
                // by RunnablePong.
                WsServer.this.mClients.put(this.ws, client);
                Log.info(WsServer.this.TAG, WsServer.this.getTag(client) + "bindConnection");
                this.ws.sendPing();
                client.onOpen(this.ws, (Map) params);
            } catch (Exception e) {
                // If the failure comes after the put, the posted close also unbinds the client.
                Log.error(WsServer.this.TAG, WsServer.this.getTag(this.ws) + e.toString());
                e.printStackTrace();
                WsServer.this.mHandler.post(WsServer.this.new RunnableClose(this.ws));
            }

        }
    }

    public class RunnablePong implements Runnable {
        public final WebSocket ws;

        public RunnablePong(WebSocket ws) {
            this.ws = ws;
        }

        /**
         * Pongs reach the client in handler order; an exception there closes the connection.
         */
        public void run() {
            ClientCallback client = WsServer.this.getClient(this.ws);
            if (client != null) {
                try {
                    client.onPong(this.ws);
                } catch (Exception e) {
                    Log.error(WsServer.this.TAG, WsServer.this.getTag(client, this.ws) + e.toString());
                    e.printStackTrace();
                    WsServer.this.mHandler.post(WsServer.this.new RunnableClose(this.ws));
                }
            }

        }
    }

    /**
     * Per-connection receiver returned by bindConnection; only onMessage(ByteBuffer) and
     * onWriteCompleted are called off the handler thread.
     */
    public interface ClientCallback {
        void onClose(WebSocket ws);

        void onMessage(WebSocket ws, ByteBuffer message);

        void onMessage(WebSocket ws, JSONObject message);

        void onOpen(WebSocket ws, Map<String, String> params);

        void onPong(WebSocket ws);

        void onWriteCompleted(WebSocket ws, int sequenceNumber);
    }

    /**
     * Server-wide hooks; bindConnection may return null to refuse a connection, and
     * unbindConnection is called only for connections it accepted.
     */
    public interface ServerCallback {
        ClientCallback bindConnection(WebSocket ws, String url, Map<String, String> params);

        void onError(WebSocket ws, Exception ex);

        void onIllegalConn(InetSocketAddress address);

        void unbindConnection(WebSocket ws, ClientCallback client);
    }
}
