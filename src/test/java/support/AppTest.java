package support;

import com.brilevel.android.vpn.VPNWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Runner;

import static org.junit.Assert.assertTrue;

/**
 * Boots the application through the host runner, as the start command does, and runs call lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected Runner runner;

    @Before
    public void bootApp() throws Exception {
        // The wrapper is a process-wide singleton; each test's application needs its own.
        Field wrapper = VPNWrapper.class.getDeclaredField("vpnWrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        runner = new Runner(new PrintStream(output, true, "UTF-8"));
        runner.boot();
    }

    @After
    public void closeApp() {
        runner.close();
    }

    /** Runs the lines and returns what they printed. */
    protected String run(String... lines) throws Exception {
        int from = output.size();
        for (String line : lines) {
            runner.line(line);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8).substring(from);
    }

    protected static void assertPrinted(String printed, String expected) {
        assertTrue("expected " + expected + " in:\n" + printed, printed.contains(expected));
    }

    /** The first number printed under a JSON key, e.g. "tasObject". */
    protected static String number(String printed, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\":(-?\\d+)").matcher(printed);
        assertTrue(key + " in:\n" + printed, matcher.find());
        return matcher.group(1);
    }
}
