package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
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
    public void newPlayerReachesTheTopMenu() {
        Journey.toTopMenu(phone);
        Intent browser = phone.intents.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/ad_install_conversion.cgi?ada="));
        String uid = ApiGameData.account;
        assertTrue(server.userIds().contains(uid));
        assertEquals(1, server.requests("user_id_create").size());
        assertTrue(phone.getClass().getName(), server.requests("/init/bgm01.mp3").size() == 1);
        // The name comes back decoded at the next start.
        ApiGameData.last_name = "";
        ApiPreferences.loadPlayName();
        assertEquals("山田", ApiGameData.last_name);
        assertEquals("花子", ApiGameData.first_name);
    }
}
