/*
 * Runs a local JDK HttpServer that records each request's method and body and answers 200 with a
 * fixed body, then checks three clients against it: HttpHelper.httpDownload to a path that cannot
 * be written, a BSHttp PUT, and an HttpRequest2 GET.
 */
package com.cylara.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.cylara.utils.BSHttp;
import com.sun.net.httpserver.HttpServer;

import net.jalvovia.DefaultHttpClient;
import net.jalvovia.HttpRequest2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The engine's and the API layer's plain HTTP calls, against a small local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read by the test after the call returns, one entry
     * per request, as the method, a space and the body.
     */
    private final List<String> received = new ArrayList<>();
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(ex.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] out = "file content".getBytes(StandardCharsets.UTF_8);
            // Announcing the exact length lets the client read the body to its end.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadThatCannotWriteItsFileIsNoSuccess() {
        // The nanoTime suffix names a folder that does not exist, so the file cannot be created
        // there.
        File target = new File(System.getProperty("java.io.tmpdir"), "no-such-folder-" + System.nanoTime() + "/backup.zip");
        HttpHelper.HttpResult result = HttpHelper.httpDownload(url, 5000, target, null);
        assertNotEquals(200, result.rspCode);
        assertFalse(target.exists());
    }

    @Test
    public void putSendsItsBodyAsPut() {
        BSHttp http = new BSHttp();
        http.open(BSHttp.BSHTTP_METHOD_PUT, url);
        assertEquals(200, http.flush("part".getBytes(StandardCharsets.UTF_8), 5000));
        http.close();
        assertEquals(List.of("PUT part"), received);
    }

    @Test
    public void getWithoutBodyStaysGet() {
        HttpRequest2 request = new HttpRequest2();
        request.setMethod("GET");
        request.setUrl(url);
        assertEquals(200, new DefaultHttpClient().execute(request).getStatusCode());
        // A GET with no body is recorded as "GET " with an empty body after the space, showing the
        // method was not changed.
        assertEquals(List.of("GET "), received);
    }
}
