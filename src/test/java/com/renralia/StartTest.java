/*
 * Launches the app once and checks that MainView is the first child of AppKoiGame.frameLayout,
 * that its thread is alive straight after launch, and that a debuggable build then shows the
 * server chooser dialog with gameMode 8.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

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
        phone.launch(null);
        MainView view = ApiPackageMgr.getMainView();
        assertSame(view, ((ViewGroup) AppKoiGame.frameLayout).getChildAt(0));
        // th is checked before any wait, so the view's thread must already be started when launch
        // returns.
        assertTrue(view.th.isAlive());
        // Mode 0 runs changeActualTest: a debuggable build asks which server to use (mode 8).
        Journey.until(phone, "the server chooser", () -> phone.dialog() != null);
        assertEquals(8, MainView.gameMode);
    }
}
