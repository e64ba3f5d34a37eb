package com.renralia;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import com.renralia.api.ApiGameData;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.g.tohik.MainView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.host.Phone;
import standin.server.GameServer;

/** The player's way through the start, shared by the tests of the jobs that begin after it. */
final class Journey {
    static final long WAIT = 60000;

    private Journey() {
    }

    /** A fresh game server stand-in, running. */
    static GameServer server() {
        GameServer server = GameServer.start(GameServer.DEFAULT_PORT);
        server.reset();
        server.setNewsOncePerUser(false);
        return server;
    }

    static void until(Phone phone, String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what + "\n" + phone.state() + appState(), phone.waitFor(condition, WAIT));
    }

    /** The flags the app's waiting tasks hang on, and where each of its threads stands. */
    private static String appState() {
        StringBuilder b = new StringBuilder("dialogFlg " + ApiErrorDialog.dialogFlg + " reconnectFlg " + ApiGameData.reconnectFlg
                + " connectErrorFlg " + ApiGameData.connectErrorFlg + " connectErrorCount " + ApiGameData.connectErrorCount + "\n");
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.renralia.") && thread.getKey() != Thread.currentThread()) {
                    b.append("thread ").append(thread.getKey().getName()).append(" at ").append(frame).append('\n');
                    break;
                }
            }
        }
        return b.toString();
    }

    static boolean shown(Phone phone, String id) {
        try {
            return phone.find(id).getVisibility() == View.VISIBLE;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Launches the app and takes the production server in the debug build's chooser. */
    static void launch(Phone phone, String data) {
        phone.launch(data);
        until(phone, "the server chooser", () -> phone.dialog() != null);
        phone.press("positive");
    }

    /** The very first launch opens the install-conversion page and finishes. */
    static void firstLaunch(Phone phone) {
        // A new install starts a new process: a task the last one left waiting for an answer ends, and no login
        // step, error dialog or retry count is pending.
        ApiGameData.connectErrorFlg = true;
        ApiGameData.reconnectFlg = true;
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        until(phone, "the last process's tasks to end", () -> idle.getCount() == 0);
        ApiGameData.connectErrorFlg = false;
        com.renralia.view.ViewDlLogin.isProcess = false;
        ApiErrorDialog.dialogFlg = false;
        ApiGameData.connectErrorCount = 0;
        launch(phone, null);
        until(phone, "the first launch to finish", () -> phone.activity().isFinishing());
    }

    /** From the first launch to the first download's question on the title screen. */
    static void toDownloadDialog(Phone phone) {
        firstLaunch(phone);
        toTitleScreen(phone);
        phone.tap(270, 480);
        until(phone, "the download dialog", () -> MainView.menuMode == 5 && phone.dialog() != null);
    }

    /** From the first launch to the top menu of a new player called 山田 花子. */
    static void toTopMenu(Phone phone) {
        toDownloadDialog(phone);
        phone.press("positive");
        until(phone, "the name sign-up", () -> MainView.menuMode == 31 && shown(phone, "editTextLastName"));
        signUp(phone, "山田", "花子");
        until(phone, "the top menu", () -> MainView.menuMode == 0 && shown(phone, "button_top_option"));
    }

    /** A later launch: the opening movie, skipped by a tap, then the title screen. */
    static void toTitleScreen(Phone phone) {
        launch(phone, null);
        until(phone, "the opening movie", () -> MainView.gameMode == 17 && shown(phone, "titlevideoView1"));
        phone.tap(270, 480);
        until(phone, "the title screen", () -> MainView.gameMode == 18 && shown(phone, "title"));
    }

    static void signUp(Phone phone, String last, String first) {
        phone.click("editTextLastName");
        phone.type(last);
        phone.click("editTextFirstName");
        phone.type(first);
        phone.click("buttonChangePlayName");
    }
}
