/*
 * Drives a first launch through push registration, a second launch that sends the registration id,
 * an incoming push and a tap on its notification. After each step the test checks what happened,
 * using the service intents recorded by the Phone object and the requests recorded by GameServer.
 * The steps must run in this order. The id only reaches get_status on the start after
 * registration, and the notification must exist before it can be opened and cleared.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.api.ApiGameData;
import com.renralia.define.define;
import com.renralia.g.tohik.GCMIntentService;
import com.renralia.g.tohik.GCMNotificationService;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    /**
     * One phone per test; tearDown quits it so the next test begins with the app closed.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void registersThenNotifiesAndTheTapClearsIt() {
        GameServer server = Journey.server();
        Application app = RuntimeEnvironment.getApplication();
        Journey.firstLaunch(phone);
        // Not registered yet at this start: it registers, and the token goes out from the next start on.
        assertEquals("", ApiGameData.push_token);
        // After the first start the registrar already holds a non-empty id, even though push_token
        // is still empty.
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        // Wait until a service intent is recorded. The first one must be the registration action
        // sent to GCMIntentService.
        Journey.until(phone, "the registration", () -> !phone.services.isEmpty());
        Intent registration = phone.services.get(0);
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        // A second start through the top-menu link. The get_status request it makes must carry the
        // id registered on the first start.
        Journey.launch(phone, "tohikapp://view_id=4");
        Journey.until(phone, "the top menu's status", () -> MainView.gameMode == 4 && !server.requests("get_status").isEmpty());
        assertEquals(regId, server.requests("get_status").get(0).json.optString("push_token"));

        // Delivering a push starts GCMNotificationService with the message as an extra, so the
        // last recorded service intent is that one.
        phone.push("新しいお話が届きました");
        Intent started = phone.services.get(phone.services.size() - 1);
        assertEquals(GCMNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("新しいお話が届きました", started.getStringExtra("message"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.app_name. Its ticker, title and text
        // are compared with the define message, the app name and the pushed message.
        Notification notification = shadowOf(manager).getNotification(R.string.app_name);
        assertEquals(define.NOTIFICATION_MESSAGE, String.valueOf(notification.tickerText));
        assertEquals(app.getString(R.string.app_name), String.valueOf(shadowOf(notification).getContentTitle()));
        assertEquals("新しいお話が届きました", String.valueOf(shadowOf(notification).getContentText()));

        // Opening the notification relaunches the activity with the notification extra set and
        // leaves no notification in the manager.
        phone.openNotification();
        assertTrue(phone.activity().getIntent().getBooleanExtra("notification", false));
        assertEquals(0, shadowOf(manager).size());
        // The relaunch shows the server chooser; pressing its positive button lets the start go on
        // before tearDown.
        Journey.until(phone, "the server chooser", () -> phone.dialog() != null);
        phone.press("positive");
    }
}
