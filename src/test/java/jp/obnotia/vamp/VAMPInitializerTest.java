/*
 * Checks that VAMP.initialize fetches one config per placement from a local AdServer, in list
 * order, and groups the adapter entries by network key. It also checks that each call gets exactly
 * one boolean answer. Each test clears the static singleton, writes the JSON that the server
 * returns, starts initialization, and then drains the main looper until answers is filled.
 * tearDown puts back the static test-mode and child-directed settings and closes any server a test
 * started.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import adserver.AdServer;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class VAMPInitializerTest {
    /**
     * Gives each test an empty directory, so the configs.json that serve writes never carries over
     * from another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity activity;
    /**
     * Collects every callback result in order. Tests compare the whole list, so one extra or
     * missing answer fails them.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Sets the static instance back to null so each test begins with no finished or running
        // initialization. Without this, a run completed in one test would answer the next test at
        // once, without any fetch.
        Field instance = VAMPInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Both settings are static, so they are reset here to keep them from leaking into later
        // tests.
        VAMP.setTestMode(false);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.UNKNOWN);
        if (server != null) {
            server.close();
        }
    }

    private void serve(String configs) throws Exception {
        // Single quotes become double quotes so the JSON can sit in Java literals. For example,
        // {'a': []} is written as {"a": []}, and a nested \' becomes \", which leaves an escaped
        // quote inside a JSON string value.
        Files.write(new File(folder.getRoot(), "configs.json").toPath(), configs.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        server = new AdServer(folder.getRoot());
        // Must run before initialize, so that every placement request goes to this server's base
        // URL.
        VAMP.setAdServerURL(server.getBaseURL());
    }

    private void initialize(String... placements) {
        VAMP.initialize(activity, Arrays.asList(placements), answers::add);
    }

    private Map<String, List<AdapterConfiguration>> configs() {
        // Reads the map the initializer built. It is keyed by network key, such as LINEAds or FAN,
        // not by placement.
        return VAMPInitializer.getInstance().adapterConfigs;
    }

    @Test
    public void initializeFetchesEachPlacementThenInitializesTheAdapters() throws Exception {
        serve("{'a': [{'key': 'LINEAds', 'adapterID': 'app', 'placementID': 'a', 'parameters': '{}'}],"
                + " 'b': [{'key': 'FAN', 'adapterID': 'fan-id', 'placementID': 'b', 'parameters': '{}'}]}");
        initialize("a", "b");

        assertTrue(Waits.until(() -> !answers.isEmpty()));
        assertEquals(Collections.singletonList(true), answers);
        // The hit order shows the placements are requested in the order given, one per placement.
        assertEquals(Arrays.asList("/config?placement=a", "/config?placement=b"), server.getHits());
        assertEquals(new HashSet<>(Arrays.asList("LINEAds", "FAN")), configs().keySet());
        // For an ordinary entry, the ad ID comes from adapterID.
        assertEquals("fan-id", configs().get("FAN").get(0).getAdID());
    }

    @Test
    public void entriesKeepStringParametersAndTheAppSettings() throws Exception {
        // Set before initialize so that the built entries pick up both values.
        VAMP.setTestMode(true);
        VAMPPrivacySettings.setChildDirected(VAMPPrivacySettings.ChildDirected.TRUE);
        // The parameters value is itself a JSON string. Of slotId, n, on and o, only the
        // string-valued slotId shows up later in the mediation params. The lower-case 'fan' entry
        // ends up under the FAN key.
        serve("{'p': [{'key': 'LINEAds', 'adapterID': 'app', 'placementID': 'p', 'parameters': '{\\'slotId\\': \\'s\\', \\'n\\': 3, \\'on\\': true, \\'o\\': {}}'},"
                + " {'key': 'fan', 'vast': true, 'adapterID': 'other', 'placementID': 'vast-p', 'vastXML': '<VAST/>', 'landingURL': 'http://localhost/lp'},"
                + " {'key': 'Pangle', 'adapterID': 'x', 'placementID': 'p', 'landingURL': 'not a url'},"
                + " {'key': 'Elsewhere', 'adapterID': 'y', 'placementID': 'p'}]}");
        initialize("p");

        assertTrue(Waits.until(() -> !answers.isEmpty()));
        // The malformed landing URL drops Pangle's entry; the unknown network is skipped.
        assertEquals(new HashSet<>(Arrays.asList("LINEAds", "FAN")), configs().keySet());
        AdapterConfiguration line = configs().get("LINEAds").get(0);
        // The number, boolean and object parameters are dropped, so only slotId is left.
        assertEquals(Collections.singletonMap("slotId", "s"), line.getMediationParams());
        assertTrue(line.isTestMode());
        assertEquals(VAMPPrivacySettings.ChildDirected.TRUE, line.getChildDirected());
        AdapterConfiguration vast = configs().get("FAN").get(0);
        // For the VAST entry, the ad ID is the placementID "vast-p", not the adapterID "other".
        assertEquals("vast-p", vast.getAdID());
        assertEquals("<VAST/>", vast.getVastXML());
    }

    @Test
    public void callsWhileAndAfterInitializingShareOneRun() throws Exception {
        serve("{'a': [{'key': 'LINEAds', 'adapterID': 'app', 'placementID': 'a', 'parameters': '{}'}]}");
        // The second call is made while the first is still running. Neither gets an answer yet,
        // because answers arrive only after the fetch completes and the looper runs.
        initialize("a");
        initialize("a");
        assertTrue(answers.isEmpty());

        assertTrue(Waits.until(() -> answers.size() == 2));
        assertEquals(Arrays.asList(true, true), answers);
        // Once initialization has finished, a new call is answered at once with no wait, and no
        // further request is made (one hit in total).
        initialize("a");
        assertEquals(Arrays.asList(true, true, true), answers);
        assertEquals(1, server.getHits().size());
    }

    @Test
    public void emptyListAnswersFalseAndAFailedRequestIsSkipped() throws Exception {
        // With an empty placement list, the answer is false, given at once without a server.
        initialize();
        assertEquals(Collections.singletonList(false), answers);

        serve("{}");
        // Closing the server makes the request for "gone" fail. The run still answers true, with
        // no adapter configurations.
        server.close();
        initialize("gone");
        assertTrue(Waits.until(() -> answers.size() == 2));
        assertTrue(answers.get(1));
        assertTrue(configs().isEmpty());
    }

    @Test
    public void aNetworkWithoutAnAdapterDoesNotStopTheChain() throws Exception {
        // Registers a network key whose adapter class is null. The finally block removes it so the
        // shared static registry is not left changed.
        AdapterRegistry.ADAPTER_CLASSES.put("Gone", null);
        try {
            serve("{'a': [{'key': 'Gone', 'adapterID': 'g', 'placementID': 'a', 'parameters': '{}'},"
                    + " {'key': 'LINEAds', 'adapterID': 'app', 'placementID': 'a', 'parameters': '{}'}]}");
            initialize("a");
            assertTrue(Waits.until(() -> !answers.isEmpty()));
            assertEquals(Collections.singletonList(true), answers);
        } finally {
            AdapterRegistry.ADAPTER_CLASSES.remove("Gone");
        }
    }
}
