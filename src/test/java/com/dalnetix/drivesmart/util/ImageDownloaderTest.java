/*
 * Runs a local HTTP server with a small image that answers after 400 ms and a larger one that
 * answers at once, and points one ImageView at both in turn. The later request must win on the
 * view even though the earlier download finishes last. The finished slow image must then reach a
 * new view from the cache, without waiting on the main looper.
 */
package com.dalnetix.drivesmart.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dalnetix.drivesmart.AppTestRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ImageDownloaderTest {

    /** A recycled row shows the image it asked for last, even when an earlier download ends later; a cached image shows at once. */
    @Test
    public void recycledViewKeepsItsLastImage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A 3-pixel image delayed 400 ms; the 5-pixel one below answers at once, so the shown
        // width tells which download reached the view.
        server.createContext("/slow.png", png(3, 400));
        server.createContext("/fast.png", png(5, 0));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageDownloader downloader = new ImageDownloader();
            ImageView row = new ImageView(RuntimeEnvironment.getApplication());

            downloader.download(base + "/slow.png", row);
            downloader.download(base + "/fast.png", row);
            // Polls for up to 10 s until the slow image is cached, then waits 100 ms more and
            // idles the main looper so any pending result of either download is delivered before
            // the check.
            long end = System.currentTimeMillis() + 10000;
            while (ImageCache.getCachedBitmap(base + "/slow.png") == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, shown(row).getWidth());

            ImageView other = new ImageView(RuntimeEnvironment.getApplication());
            downloader.download(base + "/slow.png", other);
            // No looper idle here: the cached 3-pixel image is already set when the download call
            // returns.
            assertEquals(3, shown(other).getWidth());
        } finally {
            server.stop(0);
        }
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Encodes one blank size-by-size PNG up front; each request sleeps delayMillis, then sends it
     * with status 200 and its exact length.
     */
    private static HttpHandler png(int size, final long delayMillis) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        final byte[] bytes = out.toByteArray();
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream body = exchange.getResponseBody();
                body.write(bytes);
                body.close();
            }
        };
    }
}
