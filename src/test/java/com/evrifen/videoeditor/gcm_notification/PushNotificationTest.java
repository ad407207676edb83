/*
 * Sends push broadcasts into the app the way GCM delivers them and checks the notifications that
 * result. push() broadcasts the receive action, runs the main looper so the receiver handles it,
 * and checks that it started GCMNotificationIntentService while holding a wake lock. It then runs
 * that service directly, checks the lock is released and returns every posted notification. tap()
 * fires a notification's content intent and returns the activity it started. The cases cover a
 * custom message, a link, a picture served by a local HTTP server, and an empty bundle.
 */
package com.evrifen.videoeditor.gcm_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evrifen.videoeditor.CloseActivity;
import com.evrifen.videoeditor.StartingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** A push goes through the receiver and the service, which posts its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * One application object serves the broadcast, the record of started services and activities,
     * and the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push(Bundle extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendOrderedBroadcast(push.putExtras(extras), null);
        // sendOrderedBroadcast only queues the delivery, so the receiver runs when the main looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // The wake lock must be held between the receiver and the service; the check after
        // handleIntent shows the service releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services by itself, so the service is built from the
        // started intent and handleIntent runs on this thread.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the content intent records the launch, and getNextStartedActivity takes the
        // oldest recorded one off the queue.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void customPushOpensCloseActivityWhichRestartsTheApp() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("isCustom", true);
        extras.putString("message", "New tools");
        List<Notification> posted = push(extras);
        assertEquals(1, posted.size());
        Intent opened = tap(posted.get(0));
        assertEquals(CloseActivity.class.getName(), opened.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, after which it is already
        // finishing and has started StartingActivity.
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class, opened).setup().get();
        assertTrue(close.isFinishing());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), start.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag fails; NEW_TASK with CLEAR_TASK drops
        // the existing task so the app starts over.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
    }

    @Test
    public void textPushViewsItsLink() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("message", "Try it");
        extras.putString("play_link", "market://details?id=com.evrifen.videoeditor");
        List<Notification> posted = push(extras);
        assertEquals(1, posted.size());
        // The "message" extra becomes the notification's text.
        assertEquals("Try it", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(posted.get(0));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.evrifen.videoeditor"), opened.getData());
    }

    @Test
    public void picturePushCarriesThePicture() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which is read back with getAddress() to build
        // image_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // An image content type would make the JVM's URL.getContent return an ImageProducer,
            // where Android returns the stream that the service decodes.
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            Bundle extras = new Bundle();
            extras.putString("message", "Look");
            extras.putString("image_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
            extras.putString("play_link", "https://example.com/");
            List<Notification> posted = push(extras);
            assertEquals(1, posted.size());
            // A picture extra shows the service downloaded the image and decoded it into the
            // notification.
            assertNotNull(posted.get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it bound.
            server.stop(0);
        }
    }

    @Test
    public void emptyPushPostsNothing() {
        // Even with no extras the receiver must still start the service and the wake lock checks
        // in push() must pass; only the posting is skipped.
        assertTrue(push(new Bundle()).isEmpty());
    }
}
