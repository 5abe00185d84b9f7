/*
 * Moves a file just over five chunks long from an Lfts sender behind a WsClient to an Lfts
 * receiver behind a WsServer on a local port, once whole and once with the connection cut at a
 * chunk request. Both sides hand outgoing buffers to their socket and feed incoming ones to
 * recvBuffer. Their callbacks set volatile fields that the transfer loop polls while advancing the
 * Robolectric clock, and after each test the client and server are closed.
 */
package com.cylara.lfts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cylara.acsdk.transport.WsClient;
import com.cylara.acsdk.transport.WsServer;
import com.cylara.utils.Crypto;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

/**
 * A sender and a receiver move a file over a local WebSocket, joined the way the SDK's lfts
 * clients join them: Lfts frames go out through WsClient and WsServer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LftsTest.TaskIdCrypto.class)
public class LftsTest {
    /** The task id is a digest whose algorithm name is hidden in the SDK; any stable id serves here. */
    @Implements(Crypto.class)
    public static class TaskIdCrypto {
        @Implementation
        protected static String md5sum(String value) {
            // Returns the hex of the string's hashCode, which is the same for the same input
            // within a run.
            return Integer.toHexString(value.hashCode());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File saveDir = new File(app.getFilesDir(), "received");
    /**
     * Volatile because the socket callbacks set them on other threads while transfer polls them.
     */
    private volatile String received, failure;
    private WsServer server;
    private WsClient client;

    private void transfer(File file, int cutAtChunk) throws Exception {
        server = new WsServer(0, new WsServer.ServerCallback() {
            public WsServer.ClientCallback bindConnection(WebSocket ws, String url, Map<String, String> params) {
                Lfts receiver = new Lfts(app, saveDir) {
                    @Override public boolean sendBuffer(ByteBuffer buffer) { ws.send(buffer); return true; }
                    @Override public void onSuccess(String id, String path, String info) { super.onSuccess(id, path, info); received = path; }
                };
                return new WsServer.ClientCallback() {
                    int chunks;
                    public void onMessage(WebSocket ws, ByteBuffer message) {
                        // Counts chunk-request messages and closes the socket instead of
                        // delivering the one whose count equals cutAtChunk. With 0 the count,
                        // which starts at 1, never matches, so nothing is cut; with 3 the third
                        // request is dropped and the connection closed.
                        if (message.getShort(0) == LftsMessage.TYPE_REQ_CHUNK && ++chunks == cutAtChunk) ws.close();
                        else receiver.recvBuffer(message);
                    }
                    public void onClose(WebSocket ws) { }
                    public void onMessage(WebSocket ws, JSONObject message) { }
                    public void onOpen(WebSocket ws, Map<String, String> params) { }
                    public void onPong(WebSocket ws) { }
                    public void onWriteCompleted(WebSocket ws, int sequenceNumber) { }
                };
            }
            public void onError(WebSocket ws, Exception ex) { }
            public void onIllegalConn(InetSocketAddress address) { }
            public void unbindConnection(WebSocket ws, WsServer.ClientCallback client) { }
        });
        // getPort reads 0 until the server has bound, hence the wait before the client connects.
        server.startServer(null);
        while (server.getPort() == 0) Thread.sleep(10);

        Lfts sender = new Lfts(app, null) {
            @Override public boolean sendBuffer(ByteBuffer buffer) { client.send(buffer); return true; }
            @Override public void onFailure(String id, String path, long offset, String info, Exception error) {
                super.onFailure(id, path, offset, info, error);
                failure = error.toString();
            }
        };
        client = new WsClient() {
            // The file is submitted from the client's knock callback, and the server's replies go
            // to the sender's recvBuffer.
            @Override public void onKnockImpl() { sender.submitFile(file.getPath(), null, 80000); }
            @Override public void onMessageImpl(ByteBuffer buffer) { sender.recvBuffer(buffer); }
        };
        client.open("ws://127.0.0.1:" + server.getPort() + "/setup/lfts/v2");
        // the SDK's timers run on the host's clock, which moves only when told
        for (int i = 0; i < 3000 && received == null && failure == null; i++) {
            // Up to 3000 rounds of 20 ms simulated and 5 ms real time, about 60 simulated seconds
            // and at least 15 real seconds, before giving up.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private File sourceFile() throws Exception {
        // Five whole chunks plus 1234 bytes, so the last chunk is partial, and seed 7 makes the
        // content the same on every run.
        byte[] data = new byte[5 * LftsMessage.CHUNK_SIZE + 1234];
        new Random(7).nextBytes(data);
        File file = new File(app.getFilesDir(), "source.bin");
        Files.write(file.toPath(), data);
        return file;
    }

    @After
    public void close() throws Exception {
        // Runs after each test; client and server are set by transfer, which each test here calls.
        client.close(0);
        server.stopServer();
    }

    @Test
    public void aFileOfSeveralChunksArrivesByteEqual() throws Exception {
        File file = sourceFile();
        transfer(file, 0);
        assertNotNull("received", received);
        // Compares whole contents, so a lost chunk or a chunk written at the wrong offset fails
        // the test.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(received).toPath()));
    }

    @Test
    public void aCutConnectionEndsInTheErrorCallbackAndKeepsTheResumeState() throws Exception {
        File file = sourceFile();
        transfer(file, 3);
        assertNotNull("failure", failure);
        // Reads the sender's saved resume state from the "lfts" preferences under the task id
        // built from the file's absolute path and length.
        String state = app.getSharedPreferences("lfts", Context.MODE_PRIVATE)
                .getString(LftsMessage.computeTaskId(file.getAbsolutePath(), file.length()), "");
        LftsMessage resume = new LftsMessage((ByteBuffer) null, null);
        // A state that parses with a positive offset shows that progress made before the cut was
        // recorded.
        assertTrue(resume.parseResumeState(state) && resume.offset > 0);
    }
}
