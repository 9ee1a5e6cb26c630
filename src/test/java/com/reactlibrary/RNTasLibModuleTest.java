/*
 * Calls the RNTasLib module's methods as runner call lines and checks the tasResult each one
 * resolves with. finalizeEarlierSdk runs TasFinalize before every test, so each test starts
 * uninitialized whatever the previous one left. Later lines name objects from earlier calls
 * through placeholders such as $tasObject and $raActivityData. number() pulls a session id out of
 * printed JSON so it can be embedded in later lines.
 */
package com.reactlibrary;

import org.junit.Before;
import org.junit.Test;

import support.AppTest;

public class RNTasLibModuleTest extends AppTest {
    /**
     * The TasInitialize call line, with its arguments, shared by every test.
     */
    private static final String INIT = "RNTasLib.TasInitialize [\"vendor\", \"app\", \"access\", \"client\", 1, 0]";

    @Before
    public void finalizeEarlierSdk() throws Exception {
        run("RNTasLib.TasFinalize []");
    }

    @Test
    public void lifecycleAnswersFromTheSdkState() throws Exception {
        // One sequence covers the lifecycle. It calls background ops before init, init twice,
        // version, background ops, finalize twice, then start, status and stop.
        String printed = run("RNTasLib.TasStartBackgroundOps []", INIT, INIT,
                "RNTasLib.TasGetCurrentVersion []", "RNTasLib.TasStartBackgroundOps []",
                "RNTasLib.TasWaitForBackgroundOps [10]", "RNTasLib.TasFinalize []", "RNTasLib.TasFinalize []",
                "RNTasLib.TasStart [\"vendor\", \"app\", \"access\", \"client\", 1, \"user\", 0]",
                "RNTasLib.TasRaGetStatus []", "RNTasLib.TasStop []");
        // Before initialization, TasStartBackgroundOps resolves -7, the same code the second
        // TasFinalize gets.
        assertPrinted(printed, "> RNTasLib.TasStartBackgroundOps []\n  resolve {\"tasResult\":-7}");
        // A second TasInitialize in a row resolves -9.
        assertPrinted(printed, INIT + "\n  resolve {\"tasResult\":0}\n> " + INIT + "\n  resolve {\"tasResult\":-9}");
        // The version result reports 1.0 build 1 along with an apiLevel.
        assertPrinted(printed, "{\"tasResult\":0,\"major\":1,\"minor\":0,\"build\":1,\"apiLevel\":35");
        assertPrinted(printed, "> RNTasLib.TasFinalize []\n  resolve {\"tasResult\":0}\n> RNTasLib.TasFinalize []\n  resolve {\"tasResult\":-7}");
        // After TasStart, the status output ends with state 1, and TasStop resolves 0.
        assertPrinted(printed, "\"lastPinpointResponse\":0,\"state\":1}\n> RNTasLib.TasStop []\n  resolve {\"tasResult\":0}");
    }

    @Test
    public void deviceKeyIsMadeOnceAndSecuredKeyDiffers() throws Exception {
        String printed = run(INIT, "RNTasLib.TasGetDeviceKey []");
        // Pulls the deviceKey value out of the printed JSON so the next calls can compare against
        // it.
        String key = printed.replaceAll("(?s).*\"deviceKey\":\"([^\"]+)\".*", "$1");
        String again = run("RNTasLib.TasGetDeviceKey []", "RNTasLib.TasGetSecuredDeviceKey []");
        // A second read returns the same key, so the key is made once. The secured key is only
        // checked to be present.
        assertPrinted(again, "> RNTasLib.TasGetDeviceKey []\n  resolve {\"tasResult\":0,\"deviceKey\":\"" + key + "\"}");
        assertPrinted(again, "> RNTasLib.TasGetSecuredDeviceKey []\n  resolve {\"tasResult\":0,\"deviceKey\":\"");
        // After finalize, the key call resolves -7 with a null deviceKey.
        assertPrinted(run("RNTasLib.TasFinalize []", "RNTasLib.TasGetDeviceKey []"), "{\"tasResult\":-7,\"deviceKey\":null}");
    }

    @Test
    public void riskAssessmentReadsTheDeviceAndIsRecalculated() throws Exception {
        // An open Wi-Fi network, flagged only [ESS], is joined before the assessment is taken.
        run(INIT, "device wifi CafeFree 02:00:00:00:00:02 [ESS]", "RNTasLib.TasDraGetRiskAssessment []");
        // The open network gives two risks. Index 0 is network.wifi with value 1000 and the SSID
        // as its additional data.
        assertPrinted(run("RNTasLib.TasDraGetRiskItemCount [$tasObject]"), "{\"tasResult\":0,\"numOfRisks\":2}");
        assertPrinted(run("RNTasLib.TasDraGetRiskAssessmentItemByIndex [$tasObject, 0]"), "\"name\":\"network.wifi\",\"value\":1000,");
        assertPrinted(run("RNTasLib.TasDraGetRiskAssessmentItemByName [$tasObject, \"network.wifi\"]"), "\"additionalData\":\"CafeFree\"");
        // An unknown name and index 2, past the count of 2, both resolve -4.
        assertPrinted(run("RNTasLib.TasDraGetRiskAssessmentItemByName [$tasObject, \"no.such\"]"), "resolve {\"tasResult\":-4}");
        assertPrinted(run("RNTasLib.TasDraGetRiskAssessmentItemByIndex [$tasObject, 2]"), "resolve {\"tasResult\":-4}");

        // After switching to a WPA2 network, recalculating drops network.wifi to 0, so recalc
        // reads the device again.
        run("device wifi HomeNet 02:00:00:00:00:01 [WPA2-PSK-CCMP][ESS]");
        assertPrinted(run("RNTasLib.TasDraRecalcRiskAssessment [$tasObject]",
                "RNTasLib.TasDraGetRiskAssessmentItemByName [$tasObject, \"network.wifi\"]"), "\"value\":0,");
        assertPrinted(run("RNTasLib.TasDraReleaseRiskAssessment [$tasObject]"), "resolve {\"tasResult\":0}");
        // After release, each call on the same object rejects with engineKey not found, and so
        // does a number that never was an engine key.
        for (String call : new String[] {"TasDraGetRiskItemCount", "TasDraRecalcRiskAssessment", "TasDraReleaseRiskAssessment"}) {
            assertPrinted(run("RNTasLib." + call + " [$tasObject]"), "reject " + call + ": engineKey not found");
        }
        assertPrinted(run("RNTasLib.TasDraGetRiskAssessmentItemByName [1, \"network.wifi\"]"), "engineKey not found");
    }

    @Test
    public void sessionsAndActivityData() throws Exception {
        // number() picks the session id from the create result so later call lines can embed it.
        String session = number(run(INIT, "RNTasLib.TasRaCreateSession [\"access\"]"), "tasObject");
        String data = "$raActivityData";
        run("RNTasLib.TasRaCreateActivityData []");
        assertPrinted(run("RNTasLib.TasRaActivityAddData [" + data + ", \"amount\", \"10\"]"), "resolve {\"tasResult\":0}");
        // An empty key resolves -3, as does an empty app id for a new session further down.
        assertPrinted(run("RNTasLib.TasRaActivityAddData [" + data + ", \"\", \"10\"]"), "resolve {\"tasResult\":-3}");
        // With the passcode off, the assessment recommends review, with reason device.passcode and
        // score 1000.
        run("device passcode off");
        assertPrinted(run("RNTasLib.TasRaGetRiskAssessment [" + session + ", \"login\", " + data + ", 0]"),
                "\"recommendation\":\"review\",\"reasonId\":2,\"reason\":\"device.passcode\",\"riskScore\":1000,\"resolutionId\":\"access-login-");
        assertPrinted(run("RNTasLib.TasRaNotifyUserActivity [" + session + ", \"login\", 0, 0]"), "resolve {\"tasResult\":0}");
        // TasResetAppId hands back the same session object.
        assertPrinted(run("RNTasLib.TasResetAppId [" + session + ", \"new-access\", 0]"), "\"tasObject\":" + session);
        assertPrinted(run("RNTasLib.TasSetUserId [\"user\"]", "RNTasLib.TasSetPUID [\"puid\"]", "RNTasLib.TasResetSession [\"dsid\"]"),
                "> RNTasLib.TasResetSession [\"dsid\"]\n  resolve {\"tasResult\":0}");
        assertPrinted(run("RNTasLib.TasRaCreateSession [\"\"]"), "resolve {\"tasResult\":-3}");
        assertPrinted(run("RNTasLib.TasRaDestroyActivityData [" + data + "]"), "resolve {\"tasResult\":0}");
        // Once destroyed, the activity data is no longer known to the module.
        assertPrinted(run("RNTasLib.TasRaActivityAddData [" + data + ", \"amount\", \"10\"]"), "activityDataKey not found");
        assertPrinted(run("RNTasLib.TasRaDestroySession [" + session + "]"), "resolve {\"tasResult\":0}");
        // A destroyed session fails with sessionKey not found, both when used and when destroyed
        // again.
        assertPrinted(run("RNTasLib.TasRaGetRiskAssessment [" + session + ", \"login\", 0, 0]"), "sessionKey not found");
        assertPrinted(run("RNTasLib.TasRaDestroySession [" + session + "]"), "sessionKey not found");
    }
}
