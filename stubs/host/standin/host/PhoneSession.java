// Stand-in for the phone, part of the start command: runs AppKoiGame under Robolectric and reads
// the player's commands, one per line, from standard input (see README).
package standin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.server.GameServer;

/**
 * Runs as one Robolectric test that starts the game server on port 8765, prints "ready", then
 * drives a Phone from commands read line by line on standard input. Each line's first word picks a
 * Phone action and the rest is its argument; afterwards "ok" and the word are printed, or "error"
 * with the exception.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

    @Test
    public void run() throws Exception {
        GameServer.start(8765);
        Phone phone = new Phone();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.println("ready");
        while ((line = in.readLine()) != null) {
            // The limit of 2 keeps the argument whole, so "type two words" types both words; a
            // blank line yields the empty word.
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            // Missing or non-numeric coordinates throw a RuntimeException, which is reported as an
            // error.
            String[] n = arg.split("\\s+");
            try {
                switch (w[0]) {
                    // An empty argument starts the app as the launcher does; 300 ms then run
                    // before the reply.
                    case "launch": phone.launch(arg.isEmpty() ? null : arg); phone.waitMs(300); break;
                    case "tap": phone.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
                    case "flick": phone.flick(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
                    case "click": phone.click(arg); break;
                    case "press": phone.press(arg); break;
                    case "type": phone.type(arg); break;
                    case "back": phone.back(); break;
                    case "links": for (String link : phone.links()) { System.out.println(link); } break;
                    case "link": phone.link(arg); break;
                    case "wait": phone.waitMs(Long.parseLong(arg)); break;
                    case "shot": phone.shot(new File(arg)); break;
                    case "state": System.out.print(phone.state()); break;
                    case "push": phone.push(arg); break;
                    case "notification": phone.openNotification(); break;
                    // Returns at once, so quit gets no "ok" line.
                    case "quit": phone.quit(); return;
                    case "": case "#": break;
                    // An unknown word still gets an "ok" line after this message.
                    default: System.out.println("unknown command " + w[0]);
                }
                System.out.println("ok " + w[0]);
            } catch (RuntimeException e) {
                System.out.println("error " + w[0] + ": " + e);
            }
        }
        // End of input also closes the activities.
        phone.quit();
    }
}
