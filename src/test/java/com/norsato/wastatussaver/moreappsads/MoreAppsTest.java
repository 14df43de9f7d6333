/*
 * Checks the screen that lists other apps, which opens when back is pressed on the main screen.
 * One test serves the app list from local files over a JDK HttpServer and checks the list, the
 * store link and the exit button. The other test runs with no server and checks the failure
 * message. The server is stopped in a finally block so the fixed port is free for later tests.
 */
package com.norsato.wastatussaver.moreappsads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.NavMainActivity;
import com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.retrofit.MoreAppsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MoreAppsTest extends AppTest {

    /** Serves stubs/moreapps as the stand-in does, on the address that more_apps_base_url names. */
    private static HttpServer serve() throws Exception {
        // A backlog of 0 lets the system pick its default; binding fails if something else already
        // holds port 8089.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to the folder, so /x.json reads stubs/moreapps/x.json;
            // a missing file throws inside the handler and no 200 is sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs/moreapps" + exchange.getRequestURI().getPath()));
            // A length of 0 would switch HttpServer to chunked encoding, so an empty file would
            // not be sent as a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static MoreAppsActivity openFromBack() {
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        // Back on the main screen starts MoreAppsActivity rather than only closing, and the intent
        // it started is replayed to build that activity.
        main.onBackPressed();
        Intent open = nextStarted(main);
        assertEquals(MoreAppsActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
    }

    @Test
    public void backListsTheServedApps() throws Exception {
        HttpServer server = serve();
        try {
            MoreAppsActivity apps = openFromBack();
            ListView list = apps.findViewById(R.id.moreAppsList);
            // The list fills asynchronously, so the test waits for three entries before reading
            // any names.
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
            assertEquals("Video Editor", list.getAdapter().getItem(0));
            assertEquals("Music Player", list.getAdapter().getItem(2));

            // Clicking the middle entry opens a view intent whose data is the store page for that
            // app's package.
            shadowOf(list).performItemClick(1);
            Intent store = nextStarted(apps);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.bpva.video.player.free", store.getDataString());

            apps.findViewById(R.id.btnExit).performClick();
            assertTrue(apps.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverDownSaysSoAndExitStillWorks() throws Exception {
        // No server runs in this test, so the request to port 8089 fails and the message is shown
        // in place of the list.
        MoreAppsActivity apps = openFromBack();
        TextView message = apps.findViewById(R.id.moreAppsMessage);
        assertTrue(waitFor(() -> message.getText().toString().equals("Apps could not be loaded")));
        apps.findViewById(R.id.btnExit).performClick();
        assertTrue(apps.isFinishing());
    }
}
