/*
 * Serves two PNGs from a local HttpServer, where /old.png comes back 1500 ms late, and loads old
 * then new into one ImageView through GlideHelper. The test checks that the "new" key reaches
 * GlideHelper's drawable map and that "old" never does, even after the slow reply could have
 * arrived.
 */
package com.altavio.utils;

import android.app.Application;
import android.widget.ImageView;

import com.altavio.AppTestBase;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import stub.server.PostingEndpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GlideHelperTest extends AppTestBase {

    @Test
    public void aSecondDownloadIntoTheSameViewDropsTheFirst() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a pool, the delayed old.png is served at the same time as new.png instead of
        // holding it back.
        images.setExecutor(Executors.newCachedThreadPool());
        images.createContext("/", exchange -> {
            try {
                boolean old = exchange.getRequestURI().getPath().equals("/old.png");
                if (old) Thread.sleep(1500);
                byte[] png = PostingEndpoints.png(8, 8, old ? 0xFF0000 : 0x00FF00);
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            } catch (Exception e) {
                exchange.close();
            }
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            Application app = RuntimeEnvironment.getApplication();
            // Glide outlives each test's app, with the loads that earlier tests left in its executors.
            Glide.tearDown();
            ImageView view = new ImageView(app);
            GlideHelper.displayWithUrlToFile(app, base + "/old.png", "old", view);
            GlideHelper.displayWithUrlToFile(app, base + "/new.png", "new", view);
            // The map is keyed by the name passed as the third argument, not by the URL.
            assertTrue(until(() -> GlideHelper.getDrawableMap().containsKey("new"), 8000));
            // Long enough for the slow first download to have shown had it not been cleared.
            idle(3000);
            assertFalse(GlideHelper.getDrawableMap().containsKey("old"));
        } finally {
            images.stop(0);
        }
    }
}
