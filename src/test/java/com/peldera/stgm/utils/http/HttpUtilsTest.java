/*
 * Tests HttpUtils' synchronous and callback GET and POST, and ImgLoader's disk cache, against a
 * local HttpServer that is started before each test and stopped after it. The server echoes POST
 * bodies, answers GET with its path, serves a small PNG for paths ending in .png, and returns 500
 * for /broken paths while counting those hits so retries can be checked. Callback results are
 * routed into a CompletableFuture, which each test waits on with a timeout.
 */
package com.peldera.stgm.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import android.widget.ImageView;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.ImgLoader;
import com.peldera.stgm.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * Counts requests to /broken paths, so the number of attempts per call can be asserted.
     */
    private final AtomicInteger brokenHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            // The request body is read in full before answering, even for GET.
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/broken")) {
                brokenHits.incrementAndGet();
            }
            // A .png path gets the 4×3 image, a POST gets "echo:" plus its body, and anything else
            // gets "get:" plus the path; for example, GET /a answers "get:/a".
            byte[] answer = path.endsWith(".png") ? png() : ("POST".equals(exchange.getRequestMethod()) ? "echo:" + new String(body, StandardCharsets.UTF_8) : "get:" + path)
                    .getBytes(StandardCharsets.UTF_8);
            // /broken paths get status 500 but still carry a body, so failure comes from the
            // status alone.
            exchange.sendResponseHeaders(path.startsWith("/broken") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is 4 wide by 3 high, so a loaded width of 4 shows that the served file was
        // decoded.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String text(Response response) {
        return new String(response.responseContent, StandardCharsets.UTF_8);
    }

    /**
     * Stores a new Callback in holder[0] and returns a future completed with the IOException on
     * failure or with the body text on a response; the array lets the caller receive both.
     */
    private static CompletableFuture<Object> callback(Callback[] holder) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        holder[0] = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                result.complete(e);
            }

            @Override
            public void onResponse(Response response) {
                result.complete(text(response));
            }
        };
        return result;
    }

    @Test
    public void getAndPostSyncAndWithCallback() throws Exception {
        assertEquals("get:/a", text(HttpUtils.get(base + "/a")));
        // The non-ASCII body must come back unchanged, which needs the post to send it as UTF-8,
        // since the server decodes it that way.
        assertEquals("echo:{\"name\":\"Zoë 金币\"}", text(HttpUtils.post(base + "/p", "{\"name\":\"Zoë 金币\"}")));

        Callback[] cb = new Callback[1];
        CompletableFuture<Object> got = callback(cb);
        HttpUtils.get(base + "/b", cb[0]);
        assertEquals("get:/b", got.get(10, TimeUnit.SECONDS));

        // A completed future cannot be completed again, so each call gets a fresh callback and
        // future.
        got = callback(cb);
        HttpUtils.post(base + "/p", "{\"n\":1}", cb[0]);
        assertEquals("echo:{\"n\":1}", got.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void failingServerEndsInOnFailure() throws Exception {
        Callback[] cb = new Callback[1];
        CompletableFuture<Object> got = callback(cb);
        HttpUtils.get(base + "/broken", cb[0]);
        assertTrue(got.get(10, TimeUnit.SECONDS) instanceof IOException);
        // a server error is tried again, up to the request's retry count, and is an error to a plain call too
        assertEquals(3, brokenHits.get());
        assertThrows(IOException.class, () -> HttpUtils.post(base + "/broken", "{}"));

        got = callback(cb);
        // With the server stopped, the connection fails, and the longer wait leaves room for that
        // to surface through onFailure.
        server.stop(0);
        HttpUtils.post(base + "/p", "{}", cb[0]);
        assertTrue(got.get(30, TimeUnit.SECONDS) instanceof IOException);
    }

    @Test
    public void imagesAreDownloadedIntoTheDiskCacheAndLoaded() throws Exception {
        ImageView view = new ImageView(Sdk.start().get());
        String a = base + "/img/a.png";
        String b = base + "/img/b.png";
        ImgLoader.getInstance().cacheImg(a);
        // The cache file is named by the MD5 of the full URL, so the same file name on another
        // path maps to another entry.
        File cached = new File(Constant.publicResourceDir + MD5Utils.GetMD5Code(a));
        // cacheImg works in the background, so this polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ImgLoader.getInstance().exists(a));
        assertTrue(!ImgLoader.getInstance().exists(b));
        // the same file name on another path is another image
        assertTrue(!ImgLoader.getInstance().exists(base + "/other/a.png"));
        assertEquals(4, ImgLoader.getInstance().getCache(a).getWidth());

        ImgLoader.getInstance().loadImg(b, view);
        // The drawable is expected to be set through posted main-thread work, so each poll idles
        // the main looper to run it.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(view.getDrawable() != null);
        // Loading b through loadImg also stores it in the disk cache.
        assertTrue(ImgLoader.getInstance().exists(b));
    }
}
