/*
 * Tests the start screen (OpenActivity) under Robolectric: picking a photo, the two store buttons,
 * the back-key dialog, the interstitial ad and the badge that the screen loads over HTTP. Helpers
 * such as startScreen, pick, launch, idleUntil and finishBackgroundTasks come from AppTest. The
 * badge tests start a local server with badgeServer, whose configuration links back to an image on
 * the same server. They then use awaitPost to run the work that the badge's timer hands to the
 * main thread. The static fields GalleryActivity.isFbImageSelected and
 * OpenActivity.selectedImagePath carry state between screens, so tests set or read them around
 * each step.
 */
package com.bralelio.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends AppTest {

    @Test
    public void pickOpensTheEditorOnThePickedFileAndCancelOpensNothing() throws Exception {
        File photo = photo("pick.jpg", 400, 300);
        // Setting the flag first is what lets the assertFalse below show that a gallery pick
        // clears it.
        GalleryActivity.isFbImageSelected = true;
        Intent editor = pick(startScreen(), photo, Activity.RESULT_OK);
        assertEquals(ImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), OpenActivity.selectedImagePath);
        assertFalse(GalleryActivity.isFbImageSelected);

        // A cancelled pick starts nothing, so pick gives null instead of an intent.
        assertNull(pick(startScreen(), photo, Activity.RESULT_CANCELED));

        // An empty file cannot be decoded, so the editor that the pick starts finishes itself at
        // once and shows the toast checked below.
        Activity closed = launch(pick(startScreen(), folder.newFile("empty.jpg"), Activity.RESULT_OK));
        assertTrue(closed.isFinishing());
        assertEquals("Image could not be opened!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeButtonsOpenTheirSearches() {
        OpenActivity start = startScreen();
        start.findViewById(R.id.btnfreeapps).performClick();
        // The search URLs of the two buttons hold a literal space, while the back dialog's link
        // holds a '+'; each assertion pins its exact string.
        assertEquals("market://search?q=pub:Sample Developer", shadowOf(start).getNextStartedActivity().getDataString());
        start.findViewById(R.id.btnfunnyapps).performClick();
        assertEquals("market://search?q=pub:Example Studio", shadowOf(start).getNextStartedActivity().getDataString());
    }

    static AlertDialog back(OpenActivity start) {
        // Only ACTION_DOWN is sent; the dialog must be showing afterwards, so each caller gets a
        // dialog whose buttons can be clicked.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backAsksAndEachAnswerDoesWhatItSays() {
        OpenActivity start = startScreen();
        // The negative button opens the store for a result, and the start screen stays open until
        // that result arrives.
        back(start).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("market://search?q=pub:Sample+Developer", store.getDataString());
        assertFalse(start.isFinishing());
        // Handing back RESULT_CANCELED is what makes the start screen finish.
        shadowOf(start).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());

        start = startScreen();
        // The positive button finishes the start screen without opening anything.
        back(start).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void arrivingAdIsShown() {
        startScreen();
        // In the stub, only show() logs under this tag, so exactly one entry means the ad was
        // shown once during start-up.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    /** Serves a badge configuration and its image from this machine. */
    static HttpServer badgeServer(final String imagePath) throws Exception {
        // Port 0 lets the system choose a free port; getAddress().getPort() reads it back for both
        // the configuration body and the test's URLs.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body;
                if (exchange.getRequestURI().getPath().equals("/config.xml")) {
                    // The body is built per request, so the image link points at this server's own
                    // port; with "/gone.png" that link falls into the 404 branch.
                    body = ("<result><Configuration><linkToImage>http://127.0.0.1:" + server.getAddress().getPort() + imagePath
                            + "</linkToImage><linkToOpen>com.example.badge</linkToOpen></Configuration></result>").getBytes("UTF-8");
                } else if (exchange.getRequestURI().getPath().equals("/badge.png")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // The image is 40×40, yet the test expects 200×200 layout parameters, so the
                    // badge's size comes from the app and not from the image.
                    Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    body = png.toByteArray();
                    // Not image/png: the JVM's URLConnection.getContent would turn that into an AWT image, which Android's does not.
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                } else {
                    // A length of -1 sends the headers with no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** Waits up to the given time for work posted to the main thread, and runs the first of it. */
    static void awaitPost(long millis) throws Exception {
        // Polls every 10 ms until the main looper has something queued or the time is up;
        // awaitPost(5000) waits at most about 5 seconds.
        for (long end = System.currentTimeMillis() + millis; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void badgeFromTheServedConfigurationShakesAndOpensItsLink() throws Exception {
        HttpServer server = badgeServer("/badge.png");
        try {
            ActivityController<OpenActivity> controller = startScreenController();
            final OpenActivity start = controller.get();
            final RelativeLayout layout = (RelativeLayout) start.findViewById(R.id.mainlayout);
            // The badge is expected as the first child added after these, at index views.
            final int views = layout.getChildCount();
            start.obj.DisplayBadge(start, "http://127.0.0.1:" + server.getAddress().getPort() + "/config.xml", layout, 800);
            // The badge arrives from background work, so the test waits until the layout has
            // gained a child.
            idleUntil(() -> layout.getChildCount() > views);

            View badge = layout.getChildAt(views);
            assertTrue(badge instanceof ImageButton);
            assertEquals(200, badge.getLayoutParams().width);
            assertEquals(200, badge.getLayoutParams().height);
            // The badge's timer hands its shake to the main thread, which starts it.
            awaitPost(5000);
            // An animation set on the badge is the visible sign that the shake started.
            assertNotNull(badge.getAnimation());
            badge.performClick();
            assertEquals("market://details?id=com.example.badge", shadowOf(start).getNextStartedActivity().getDataString());

            // Once the start screen is closed, its badge shakes no more.
            controller.pause().stop().destroy();
            // The pause gives the badge's timer thread time to react to the destroy before the
            // looper is drained.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing any shake started before the destroy means that only a shake posted
            // afterwards could make the final getAnimation non-null.
            badge.clearAnimation();
            awaitPost(3000);
            assertNull(badge.getAnimation());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void configurationWhoseImageCannotBeHadAddsNothing() throws Exception {
        // "/gone.png" is answered with 404, so the configuration loads but its image does not.
        HttpServer server = badgeServer("/gone.png");
        try {
            OpenActivity start = startScreen();
            RelativeLayout layout = (RelativeLayout) start.findViewById(R.id.mainlayout);
            int views = layout.getChildCount();
            start.obj.DisplayBadge(start, "http://127.0.0.1:" + server.getAddress().getPort() + "/config.xml", layout, 800);
            // Badge tasks run one after another: once the queue is drained, the badge's own has posted its result.
            finishBackgroundTasks();
            // The child count is unchanged, so no badge was added for the missing image.
            assertEquals(views, layout.getChildCount());
        } finally {
            server.stop(0);
        }
    }
}
