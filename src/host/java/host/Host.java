package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the call file named by the system property "host.calls" through the Runner, under
 * Robolectric, printing to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    @Test
    public void run() throws Exception {
        Runner runner = new Runner(System.out);
        runner.boot();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("host.calls")), StandardCharsets.UTF_8)) {
                runner.line(line);
            }
        } finally {
            runner.close();
            Runner.mobileApi().stop();
        }
    }
}
