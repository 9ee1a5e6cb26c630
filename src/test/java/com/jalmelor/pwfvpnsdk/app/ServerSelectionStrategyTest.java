/*
 * Checks the order in which ServerSelectionStrategy hands out servers from three saved clusters:
 * c1 holds s1 to s4, c2 holds s5, and c3 holds s6. saveClusters stores this list before each test,
 * giving server sN the hostname sN.example. picks() calls prepareServerForConnection until no
 * current server name remains and collects the names, so one call yields a whole retry run.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.ServiceClusterState;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.store.ClusterPreferences;
import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServerSelectionStrategyTest {
    private final ServerSelectionStrategy strategy = new ServerSelectionStrategy();
    private Context context;

    @Before
    public void saveClusters() {
        context = RuntimeEnvironment.getApplication();
        VpnConfiguration.setApplicationContext(context);
        StringBuilder servers = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            servers.append(i > 1 ? "," : "").append("{\"name\":\"s").append(i).append("\",\"hostname\":\"s").append(i).append(".example\"}");
        }
        ClusterPreferences.saveInitResponse(context, new Gson().fromJson("{\"result\":{\"clusters\":["
                + "{\"name\":\"c1\",\"servers\":[\"s1\",\"s2\",\"s3\",\"s4\"]},{\"name\":\"c2\",\"servers\":[\"s5\"]},"
                + "{\"name\":\"c3\",\"servers\":[\"s6\"]}],\"vpnlist\":[" + servers + "]}}", InitResponse.class));
    }

    private List<String> picks() {
        List<String> picks = new ArrayList<>();
        // The loop ends the first time prepare leaves no current server, which means the strategy
        // has run out of candidates.
        for (strategy.prepareServerForConnection(); strategy.getCurrentServerName() != null; strategy.prepareServerForConnection()) {
            picks.add(strategy.getCurrentServerObject().getName());
        }
        return picks;
    }

    @Test
    public void automaticSelectionTriesThreeServersAClusterInTheFirstTwoClustersSkippingTheBlacklist() {
        // Blacklisting s1 leaves three candidates in c1.
        strategy.blacklistServer("s1");
        List<String> picks = picks();
        // The order within c1 is not fixed, so the first three picks are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("s2", "s3", "s4")), new HashSet<>(picks.subList(0, 3)));
        // Only s5 follows, and c3's s6 is never reached in automatic selection.
        assertEquals(Arrays.asList("s5"), picks.subList(3, picks.size()));
        // The last pick's hostname is what AppSettings holds afterwards.
        assertEquals("s5.example", AppSettings.getServerHostname());
        assertNull(strategy.getCurrentServerName());

        strategy.resetRetryValues();
        // After the reset a new run again gives 4 picks: three from c1 plus s5.
        assertEquals(4, picks().size());
    }

    @Test
    public void manualSelectionUsesTheSelectedClusterOnly() {
        // With automatic selection off, only the selected cluster c3 is used, which gives just s6.
        ClusterPreferences.setAutoSelection(context, false);
        ServiceClusterState.selectCluster("c3");
        assertEquals(Arrays.asList("s6"), picks());
    }
}
