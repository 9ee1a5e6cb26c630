package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the call file named on the command line through Host under Robolectric.
 */
public class Main {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: host.Main CALL_FILE");
            System.exit(2);
        }
        System.setProperty("host.calls", args[0]);
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
