package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPackageMgr;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void appStartsAndRendersGameModeZero() {
        AppKoiGame game = phone.launch(null);
        MainView view = ApiPackageMgr.getMainView();
        assertSame(view, ((ViewGroup) AppKoiGame.frameLayout).getChildAt(0));
        assertTrue(view.th.isAlive());
        // Mode 0 runs changeActualTest: a debuggable build asks which server to use (mode 8).
        assertTrue(phone.waitFor(() -> phone.dialog() != null, 3000));
        assertEquals(8, MainView.gameMode);
        assertNotNull(game);
    }

    @Test
    public void passRoundTripsAndLeavesRawDefaults() {
        for (String value : new String[] {"", "0", "-1", "山田", "a b&c=d", "PREF"}) {
            String stored = ApiConnectMgr.pass(value);
            assertTrue(stored, stored.matches("[A-Za-z0-9_~-]*"));
            assertEquals(value, ApiConnectMgr.decodeGetString(stored));
        }
        assertEquals(-1, ApiConnectMgr.decodeGetInt(ApiConnectMgr.pass(-1)));
        assertTrue(ApiConnectMgr.decodeGetBoolean(ApiConnectMgr.pass(true)));
        // ApiPreferences hands raw defaults to decodeGet*: they come back as they are.
        assertEquals("", ApiConnectMgr.decodeGetString(""));
        assertEquals(0, ApiConnectMgr.decodeGetInt("0"));
        assertEquals("", ApiConnectMgr.pass((String) null));
    }
}
