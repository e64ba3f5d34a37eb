// Stand-in for the phone, part of the start command: runs PhoneSession, the app on its host.
package standin.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
