/*
 * Keeps one WebSocket connection through the Java-WebSocket library, optionally over TLS, and
 * exposes its events as overridable hooks. open builds the URL from a prefix and query parameters.
 * If no client exists, wsOpen creates and connects one whose callbacks update connected and
 * knocked and forward to the *Impl methods. When the connection closes, a LightService task closes
 * the client and sets reconnectTick ten seconds ahead; canReconnect reports when that time has
 * passed, and this class does not reopen by itself. wsOpen and wsClose synchronize on the
 * instance, while send and socket read the client field once without locking.
 */
package com.cylara.acsdk.transport;

import android.os.SystemClock;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import com.cylara.utils.FileHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * ws链接
 */

public class WsClient {
    public final String TAG;
    /**
     * Null before open and after every wsClose; wsOpen replaces it with a new client each time.
     */
    public WebSocketClient client;

    private static final int RECONNECT_DELAYED = 10000;//10s
    /**
     * connected becomes true in onOpen and knocked on the first ping after that; both drop on
     * close or error.
     */
    public boolean connected;//链接
    public boolean knocked;//握手
    /**
     * elapsedRealtime after which reconnecting is allowed; 0 means no reconnect is pending.
     */
    public long reconnectTick;
    /**
     * When set by enableTLS, new clients use its socket factory; null leaves the library's
     * default.
     */
    public SSLContext sslContext;//TLS

    public WsClient() {
        this("WsClient");
    }

    public WsClient(String TAG) {
        this.TAG = TAG;
    }

    public final boolean canReconnect() {
        // False while no close has been scheduled (tick 0) and during the delay after one.
        return reconnectTick > 0 && SystemClock.elapsedRealtime() > reconnectTick;
    }

    public final WebSocketClient client() {
        return client;
    }

    public final boolean isConnected() {
        return connected;
    }

    public static final int OK = 0;
    public static final int UNREACHABLE = -1;
    public static final int HANDSHAKE_FAIL = -2;

    /**
     * ws链接测试
     *
     * @param host
     * @param port
     * @param keystore  证书
     * @param password  密钥
     * @param timeoutMS ms
     * @return 0(成功)
     * @see #HANDSHAKE_FAIL
     * @see #UNREACHABLE
     */
    public static int tryConnect(String host, int port, KeyStore keystore, String password, int timeoutMS) {
        // Probes host:port with a one-off TLS handshake and no WebSocket traffic, using keystore
        // both for the client key and as the trust store. A handshake rejection maps to
        // HANDSHAKE_FAIL. Any other failure, including a bad keystore or password or a connect
        // that exceeds timeoutMS, maps to UNREACHABLE. The socket is closed in every case.
        SSLSocket sslSocket = null;
        try {
            KeyManagerFactory factory1 = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory1.init(keystore, password.toCharArray());
            TrustManagerFactory factory2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory2.init(keystore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(factory1.getKeyManagers(), factory2.getTrustManagers(), null);

            sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            sslSocket.setUseClientMode(true);
            sslSocket.connect(new InetSocketAddress(host, port), timeoutMS);
            sslSocket.startHandshake();
            return OK;
        } catch (Exception e) {
            return ((e instanceof SSLHandshakeException) ? HANDSHAKE_FAIL : UNREACHABLE);//握手受阻
        } finally {
            FileHelper.safeClose(sslSocket);
        }
    }

    /**
     * Closes the current client and clears it, returning true only when a client existed and no
     * exception occurred. except is a client hashCode: with except >= 0, a different current
     * client means the request is stale and nothing is closed, while -1 closes whatever client
     * exists. The flags and reconnectTick are reset before that check in every case.
     */
    private boolean wsClose(long timeout, int except) {
        synchronized (this) {
            knocked = false;
            connected = false;
            reconnectTick = 0;

            if (null != client) {
                if (except >= 0 && except != client.hashCode()) return false;//未到达
            } else {
                return false;
            }

            try {
                // Timeout 0 starts the close and returns without waiting.
                if (0 == timeout) {
                    Log.info(TAG, "client.close() -1");
                    client.close();
                    Log.info(TAG, "client.close() -2");
                } else {
                    Log.info(TAG, "client.closeBlocking() -1");
                    // The library's close waits with no limit: close, then wait up to timeout ms.
                    client.close();
                    // Polls every 10 ms, so a timeout of 100 allows up to 10 sleeps before the
                    // check below.
                    for (long t = 0; !client.isClosed() && t < timeout; t += 10) Thread.sleep(10);
                    boolean result = client.isClosed();
                    Log.info(TAG, "client.closeBlocking() -2");

                    //未能按时关闭则强制断开
                    if (!result) {
                        Log.info(TAG, "client.closeConnection() -1");
                        // Drops the connection without waiting for the peer's close frame.
                        client.closeConnection(CloseFrame.NORMAL, "");
                        Log.info(TAG, "client.closeConnection() -2");
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
                return false;
            } finally {
                // Cleared even on failure, so open can create a fresh client.
                client = null;//重置句柄
            }
            return true;
        }
    }

    /**
     * Resets the state and creates a new client for wsURL; connect returns at once and the outcome
     * arrives through the callbacks on the library's threads. A malformed URL is only logged and
     * leaves no client.
     */
    private void wsOpen(String wsURL) {
        synchronized (this) {
            knocked = false;
            connected = false;
            reconnectTick = 0;

            try {
                Log.info(TAG, "wsOpen(" + wsURL + ")");

                client = new WebSocketClient(new URI(wsURL)) {

                    private String connDesc() {
                        return "[" + getRemoteSocketAddress() + "]";
                    }

                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.info(TAG, connDesc() + "[onOpen]");

                        // Set before onOpenImpl so the hook sees the connection as up.
                        connected = true;
                        onOpenImpl();
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.info(TAG, connDesc() + "[onClose] " + code + "," + reason + "," + remote);

                        knocked = false;
                        connected = false;
                        onCloseImpl(code, reason);

                        // This client's hashCode, letting wsClose skip the close if another client
                        // has replaced this one by the time the task runs.
                        final int currentHash = hashCode();
                        LightService.instance().execute(new Runnable() {
                            @Override
                            public void run() {
                                //关闭当前链接并安排重连
                                if (wsClose(0, currentHash)) {
                                    // Only a close that actually ran schedules a reconnect
                                    // RECONNECT_DELAYED ms later.
                                    reconnectTick = SystemClock.elapsedRealtime() + RECONNECT_DELAYED;//next time;
                                }
                            }
                        });
                    }

                    @Override
                    public void onMessage(String message) {
                        try {
                            // Text frames must be JSON objects; anything else is logged and
                            // dropped.
                            JSONObject jsonObject = new JSONObject(message);
                            onMessageImpl(jsonObject);
                        } catch (Exception e) {
                            Log.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMessage(ByteBuffer byteBuffer) {
                        onMessageImpl(byteBuffer);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.info(TAG, connDesc() + "[onError] " + e.toString());

                        knocked = false;
                        connected = false;
                        onErrorImpl(e);
                    }

                    @Override
                    public void onWebsocketPing(WebSocket conn, Framedata f) {
                        super.onWebsocketPing(conn, f);

                        //连接建立/首次ping
                        if (connected && !knocked) {
                            knocked = true;

                            onKnockImpl();
                        }
                    }

                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata f) {
                        onPongImpl();
                    }

                    // No such hook in the library: never called there.
                    public void onWriteCompleted(WebSocket conn, int bufSize) {
                        onWriteCompletedImpl(bufSize);
                    }
                };

                // Disables Nagle batching so small chunks go out without delay.
                client.setTcpNoDelay(true);
                if (null != sslContext) {
                    client.setSocketFactory(sslContext.getSocketFactory());
                }

                Log.info(TAG, "client.connect() " + client.hashCode());
                client.connect();
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    public void onOpenImpl() {

    }

    public void onCloseImpl(int code, String reason) {

    }

    public void onMessageImpl(JSONObject jsonObject) {

    }

    public void onMessageImpl(ByteBuffer byteBuffer) {

    }

    public void onErrorImpl(Exception e) {
        // The default only prints the stack trace; subclasses can replace it.
        e.printStackTrace();
    }

    public void onKnockImpl() {
        // Logs the negotiated protocol and cipher suite when the connection uses TLS.
        if (client.hasSSLSupport()) {
            SSLSession sslSession = client.getSSLSession();
            Log.info(TAG, "cipher: " + sslSession.getProtocol() + ", " + sslSession.getCipherSuite());
        }
    }

    public void onPongImpl() {

    }

    public void onWriteCompletedImpl(int bufSize) {

    }

    public void enableTLS(KeyStore keystore, String pwd) {
        // Builds the TLS context from one keystore used for both the key and trust managers. A
        // null keystore or any failure leaves sslContext null, so later clients connect without a
        // custom factory. Only clients created after this call use it.
        try {
            if (null == keystore) {//无证书
                sslContext = null;
            } else {
                KeyManagerFactory factory1 = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory1.init(keystore, pwd.toCharArray());
                TrustManagerFactory factory2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory2.init(keystore);
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(factory1.getKeyManagers(), factory2.getTrustManagers(), null);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();

            sslContext = null;
        }
    }

    public void enableTLS(InputStream certStream, String store_pwd, String key_pwd) {
        try {
            if (null == certStream) {//无证书
                sslContext = null;
            } else {
                //解析证书(KeyStore)
                KeyStore keystore = KeyStore.getInstance("BKS");
                // The stream is read as a BKS keystore unlocked with store_pwd, while key_pwd goes
                // on to the keystore overload to unlock the private key.
                keystore.load(certStream, store_pwd.toCharArray());

                enableTLS(keystore, key_pwd);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();

            sslContext = null;
        }
    }

    public void open(String servicePrefix) {
        open(servicePrefix, null);
    }

    public void open(String servicePrefix, Map<String, String> parameters) {
        StringBuilder urlBuf = new StringBuilder(servicePrefix);

        if (servicePrefix.indexOf("/", 5) < 0) {
            urlBuf.append("/");//至少到路径
        }

        if (null != parameters && !parameters.isEmpty()) {
            try {
                urlBuf.append("?");
                Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();

                    // Values are URL-encoded as UTF-8 but keys are appended as given; e.g. {q: "a
                    // b"} yields ?q=a+b.
                    urlBuf.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
                urlBuf.deleteCharAt(urlBuf.length() - 1);//remove last '&'
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }

        // Does nothing while a client exists, even one still connecting; close first to reopen.
        if (null == client) {
            wsOpen(urlBuf.toString());
        }
    }

    public void close(long timeout) {
        // -1 closes whichever client is current; the later onClose task then finds no client and
        // schedules no reconnect.
        wsClose(timeout, -1);
    }

    public void send(ByteBuffer byteBuffer) {
        // Reads the field once, so a concurrent wsClose that nulls it cannot cause a null
        // dereference between the check and the call; with no client the data is dropped.
        WebSocketClient client = this.client;
        if (null != client) {
            client.send(byteBuffer);
        }
    }

    public void send(String buf) {
        WebSocketClient client = this.client;
        if (null != client) {
            client.send(buf);
        }
    }

    public Socket socket() {
        WebSocketClient client = this.client;
        // Null when no client exists.
        return (null != client) ? client.getSocket() : null;
    }
}
