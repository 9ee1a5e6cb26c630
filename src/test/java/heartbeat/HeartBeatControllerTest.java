/*
 * Drives the heartbeat controller through runner lines and checks the header JSON and the daily
 * check result.
 */
package heartbeat;

import org.junit.Test;

import support.AppTest;

public class HeartBeatControllerTest extends AppTest {

    @Test
    public void flushHeaderAndDailyCheckThroughFirebase() throws Exception {
        // The expected date is today in UTC, in the same form as the header's dates entries.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String today = day.format(new java.util.Date());
        String printed = run("heartbeat init", "heartbeat flush", "heartbeat flush", "heartbeat header");
        assertPrinted(printed, "header json {\"heartbeats\":[{\"agent\":\"fire-core\\/");
        assertPrinted(printed, "\"dates\":[\"" + today + "\"]}],\"version\":\"2\"}");
        // Reading the header clears its heartbeats, so a second read lists none.
        assertPrinted(run("heartbeat header"), "header json {\"heartbeats\":[],\"version\":\"2\"}");
        // The first check of the day answers GLOBAL, and a second check on the same day answers
        // NONE.
        assertPrinted(run("heartbeat check", "heartbeat check"), "> heartbeat check\n  GLOBAL\n> heartbeat check\n  NONE");
    }
}
