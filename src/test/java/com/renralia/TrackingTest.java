/*
 * Checks the tracking library against the local server's /track/ paths. It covers the tracking URL
 * carried in the first launch's browser intent, every REST call with its parameters, and how the
 * device id is chosen from the application's meta-data. The first test decodes the intent's ada
 * parameter through ApiConnectMgr.decodeGetString into JSON and follows its extarnalAdUrl. The
 * REST test moves the device clock to the host's real time before it expects any request. The
 * device-id test clears the meta-data to expose the library's defaults.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.SystemClock;

import com.renralia.api.ApiConnectMgr;

import jp.melviria.tracking.android.Reference;
import jp.melviria.tracking.android.Rest;
import jp.melviria.tracking.android.entity.AdstoreOrderDetail;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Crypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.host.Phone;
import standin.server.GameServer;

/** The tracking library: the first launch's tracking URL and the calls it sends to the tracking server (the stand-in's /track/). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {
    /**
     * Each /track/ request must carry this code in its Auth header as well as in accessCode.
     */
    private static final String ACCESS_CODE = "tohik-local-access"; // the manifest's AccessCode meta-data
    private final Phone phone = new Phone();
    private GameServer server;

    @Before
    public void setUp() {
        server = Journey.server();
    }

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void firstLaunchCarriesTheTrackingUrlWhichItsPageLeadsTo() throws Exception {
        Journey.firstLaunch(phone);
        Journey.until(phone, "the browser intent", () -> !phone.intents.isEmpty());
        Intent browser = phone.intents.get(0);
        String ada = Uri.parse(browser.getDataString()).getQueryParameter("ada");
        // ada decodes to JSON whose extarnalAdUrl field, spelled as the code reads it, holds the
        // tracking URL.
        String url = new JSONObject(ApiConnectMgr.decodeGetString(ada)).getString("extarnalAdUrl");
        assertTrue(url, url.startsWith(Reference.API_URL + "virgin?xa="));
        // The conversion page the browser opens links to it; the player follows the link.
        Phone.fetch(url);
        Map<String, String> got = server.requests("/track/virgin").get(0).params;
        assertEquals("start", got.get("eventType"));
        assertEquals(ACCESS_CODE, got.get("accessCode"));
        assertEquals(ACCESS_CODE, got.get("a"));
        assertEquals("http://127.0.0.1:8765/track/redirect", got.get("r")); // RedirectUrl meta-data
        assertEquals("AndroidID", got.get("udidType")); // deviceId meta-data "androidId"
    }

    @Test
    public void restCallsReachTheTrackingServer() {
        Rest rest = new Rest(RuntimeEnvironment.getApplication());
        // The library sends nothing while the device clock says 2010 or earlier; the host's clock starts in 1970.
        assertNull(rest.event("tutorial_end", "m1"));
        assertTrue(server.requests("/track/").isEmpty());
        // Setting the device clock to the host's time lets every following call reach the server.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        assertEquals("OK\n", rest.track());
        rest.event("tutorial_end", "m1");
        rest.order("order-8", 960, "山田 花子", new AdstoreOrderDetail("story_1_2", 480, 2));
        rest.addCourse("monthly", "m1");
        rest.changeCourse("yearly", "m1");
        rest.removeCourse("yearly", "m1");
        assertEquals("active\n", rest.getAppStatus());
        List<String> calls = new ArrayList<>();
        for (GameServer.Request r : server.requests("/track/")) {
            calls.add(r.path + " " + r.params.get("eventType"));
            assertEquals(ACCESS_CODE, r.headers.get("Auth").get(0));
        }
        // Each call sends exactly one request, in call order; the status call carries no
        // eventType, so it shows as null.
        assertEquals(Arrays.asList("/track/track start", "/track/event custom", "/track/order itemOrder",
                "/track/course courseAdd", "/track/course courseChange", "/track/course courseRemove", "/track/status null"), calls);

        // The order's query carries every parameter as given.
        GameServer.Request r = server.requests("/track/order").get(0);
        // The query is a single xa parameter of letters, digits and percent escapes, yet params
        // holds every field, so the server unpacks xa before recording it.
        assertTrue(r.query, r.query.matches("xa=[A-Za-z0-9%]+"));
        Map<String, String> got = r.params;
        assertEquals(ACCESS_CODE, got.get("accessCode"));
        assertEquals("itemOrder", got.get("eventType"));
        assertEquals("order-8", got.get("eventCode"));
        assertEquals("山田 花子", got.get("memberId"));
        assertEquals("960", got.get("total"));
        // The order detail goes out as a JSON array of itemCode, price and quantity.
        assertEquals("[{\"itemCode\":\"story_1_2\",\"price\":480,\"quantity\":2}]", got.get("od"));
        assertEquals("android", got.get("deviceType"));
        assertEquals("4.12.2", got.get("sdkVersion"));
    }

    @Test
    public void deviceIdsFollowTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // ODIN, hashed: SHA-1 of the raw MAC address, then MD5.
        String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertEquals(Crypto.encryptMd5(Crypto.encryptSha(mac)), AdStoreDevice.getId(context, AdStoreDevice.DeviceId.odin));
        // An application without meta-data keeps the defaults: the IMEI, hashed.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        assertEquals(AdStoreDevice.DeviceId.imei, AdStoreDevice.getDeviceIdType(context));
        assertTrue(AdStoreDevice.isHash(context));
    }
}
