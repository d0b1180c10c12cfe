/*
 * Checks the factory's broadcast interface end to end under Robolectric: each test sets system
 * properties and scripted eSE or TEE answers on the SemServiceManager stub, broadcasts a request
 * intent, runs the main looper, and inspects the last response broadcast. Responses carry the
 * request's ID and CMD back, a DATA_STRING result, and a target package that depends on the
 * command. Some tests instead drive SemFactoryActivity or build IntentInfo directly to check how
 * intents map to command types and ids.
 */
package com.cydarex.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydarex.factory.intent.IntentInfo;
import com.samsung.android.service.SemService.SemServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SemFactoryRequestsTest {
    private static final String EXTRA = "com.samsung.android.ese.test.extra.";
    private static final String ISD_SELECT = "00A4040008A000000151000000";
    /**
     * 84 hex digits, so 42 bytes; tests wrap it in the stub's answers and expect it back bare.
     */
    private static final String CPLC = "4790".repeat(21);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears scripted APDU answers and TEE strings and re-enables eSE support, so no test sees
        // another's script; factory_binary is set to "factory" here and overridden by the tests
        // that need the other path.
        SemServiceManager.reset();
        ShadowSystemProperties.override("ro.factory.factory_binary", "factory");
    }

    /**
     * Every extra key is the prefix plus a fixed suffix, so the same builder serves both the ese
     * and grdm extra prefixes.
     */
    static Intent request(String action, String extras, int id, int cmd, int data) {
        return new Intent(action).putExtra(extras + "ID", id).putExtra(extras + "CMD", cmd)
                .putExtra(extras + "DATA_INTEGER", data);
    }

    private Intent send(Intent request) {
        app.sendBroadcast(request);
        // Delivery of the broadcast is queued on the main looper; without idling, no receiver runs
        // before lastResponse is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lastResponse();
    }

    private Intent send(int cmd, int data) {
        return send(request("com.samsung.android.ese.test.action.REQUEST", EXTRA, 21, cmd, data));
    }

    /**
     * Scans every broadcast sent so far in the test and keeps the latest RESPONSE action, so it
     * returns null only if no response was ever sent in this test.
     */
    private Intent lastResponse() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent response = null;
        for (Intent intent : sent) {
            if ("com.samsung.android.ese.test.action.RESPONSE".equals(intent.getAction())) {
                response = intent;
            }
        }
        return response;
    }

    private static void assertAnswer(Intent response, int cmd, String data, String pkg) {
        // The defaults -1 and -2 differ from every expected value, so a missing extra fails the
        // assertion.
        assertEquals(21, response.getIntExtra(EXTRA + "ID", -1));
        assertEquals(cmd, response.getIntExtra(EXTRA + "CMD", -2));
        assertEquals(data, response.getStringExtra(EXTRA + "DATA_STRING"));
        assertEquals(pkg, response.getPackage());
    }

    @Test
    public void spiLineCheck() {
        ShadowSystemProperties.override("ro.security.esedrv", "0");
        assertAnswer(send(0, 4), 0, "OK", "com.sec.factory");
    }

    @Test
    public void restrictedCheck() {
        ShadowSystemProperties.override("ro.security.ese.cosname", "JCOP5.2_A1");
        SemServiceManager.answer("80CA00FE02DF3C00", "A59000");
        SemServiceManager.answer(ISD_SELECT, "9000");
        SemServiceManager.answer("00CA00FE000002DF520000", "AB9000");
        // The third field is the raw answer scripted for the 00CA00FE000002DF520000 command,
        // status word included.
        assertAnswer(send(0, 5), 0, "OK,00,AB9000", "com.sec.factory");
    }

    @Test
    public void finalChipCheck() {
        ShadowSystemProperties.override("ro.security.bapcheck", "2");
        assertAnswer(send(0, 7), 0, "NG_DEV", "com.sec.factory");
    }

    @Test
    public void cplc() {
        ShadowSystemProperties.override("ro.security.ese.cosname", "JCOP5.2_A1");
        SemServiceManager.answer(ISD_SELECT, "9000");
        SemServiceManager.answer("80CA9F7F00", "9F7F2A" + CPLC + "9000");
        assertAnswer(send(1, 4), 1, CPLC, "com.sec.factory");
    }

    @Test
    public void coldResetCheck() {
        ShadowSystemProperties.override("ro.security.eseapcr", "3");
        assertAnswer(send(0, 10), 0, "NG_COM", "com.sec.factory");
    }

    @Test
    public void eseInfoIsAnsweredOutsideTheFactoryBinary() {
        ShadowSystemProperties.override("ro.factory.factory_binary", "user");
        ShadowSystemProperties.override("ro.security.ese.cosname", "JCOP5.2_A1");
        SemServiceManager.setTee("9F7F2A" + CPLC, "TEE");
        // The TEE CPLC loses its 9F7F2A prefix and comes back as CPLC followed by _TEE_NONE, and
        // the reply goes to the nfctest package although factory_binary is "user".
        assertAnswer(send(20, 99), 20, CPLC + "_TEE_NONE", "com.sec.android.app.nfctest");

        SemServiceManager.setEseSupported(false);
        // Once the stub reports the eSE as unsupported, the same command answers NOT_SUPPORTED.
        assertAnswer(send(20, 0), 20, "NOT_SUPPORTED", "com.sec.android.app.nfctest");
    }

    @Test
    public void otherRequestsAnswerNg() {
        // A grdm request and an ese request with cmd 2 both get NG.
        assertAnswer(send(request("com.samsung.android.grdm.test.action.REQUEST",
                "com.samsung.android.grdm.test.extra.", 0, 0, 1)), 0, "NG", "com.sec.factory");
        assertAnswer(send(2, 4), 2, "NG", "com.sec.factory");
    }

    @Test
    public void launchingTheActivityAnswersTheRestrictedCheckAndFinishes() {
        SemServiceManager.setTee("", "OK,00,TEE");
        // setup() runs the activity through its start-up lifecycle, which is enough to send the
        // response checked below.
        SemFactoryActivity activity = Robolectric.buildActivity(SemFactoryActivity.class).setup().get();
        // The TEE restricted string is sent back unchanged as the data.
        assertAnswer(lastResponse(), 0, "OK,00,TEE", "com.sec.factory");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideTheFactoryBinaryOnlyEseInfoIsAnswered() {
        ShadowSystemProperties.override("ro.factory.factory_binary", "");
        ShadowSystemProperties.override("ro.security.esedrv", "0");
        // With an empty factory_binary this request gets no response broadcast at all, so
        // lastResponse gives null.
        assertNull(send(0, 4));
    }

    @Test
    public void semFactoryStartsOnceForManyRequests() {
        send(0, 4);
        send(0, 7);
        // Two requests in one test lead to a single semFactory() call on the stub.
        assertEquals(1, SemServiceManager.getSemFactoryCalls());
    }

    @Test
    public void requestsMapToCommandTypes() {
        String ese = "com.samsung.android.ese.test.action.REQUEST";
        String grdm = "com.samsung.android.grdm.test.extra.";
        // ID 22 instead of 21 still yields command type 0 but a command id of -1.
        IntentInfo unknownId = new IntentInfo(request(ese, EXTRA, 22, 0, 4));
        assertEquals(0, unknownId.getCmdType());
        assertEquals(-1, unknownId.getCmdId());
        assertEquals(0, new IntentInfo(request(ese, EXTRA, 21, 0, 6)).getCmdType());
        assertEquals(0, new IntentInfo(request(ese, EXTRA, 21, 3, 4)).getCmdType());
        // Only the grdm CS_REQUEST action here maps to a command type other than 0, namely 9; an
        // unrelated action gives 0.
        assertEquals(9, new IntentInfo(request("com.samsung.android.grdm.test.action.CS_REQUEST",
                grdm, 0, 0, 2)).getCmdType());
        assertEquals(0, new IntentInfo(request("com.samsung.android.grdm.test.action.REQUEST",
                grdm, 0, 1, 0)).getCmdType());
        assertEquals(0, new IntentInfo(new Intent("other")).getCmdType());
    }
}
