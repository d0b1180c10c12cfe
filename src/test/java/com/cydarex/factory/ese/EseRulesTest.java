/*
 * Exercises the eSE rules beneath the broadcast layer: status-word coding in ApduUtil, parsing of
 * COS name strings by CosInfo, the vendor restricted checks, and SemFactoryUtil's CPLC, restricted
 * and UWB queries. Each test scripts command-to-response pairs on the SemServiceManager stub,
 * whose unscripted commands answer 6D00, then compares the returned strings. Scripts persist
 * within a test, so later steps change only the answers they override and reuse the rest.
 */
package com.cydarex.factory.ese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cydarex.factory.ese.protocol.EseProtocolHandler;
import com.cydarex.factory.ese.vendor.VendorHandler;
import com.samsung.android.service.SemService.SemServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class EseRulesTest {
    private static final String ISD_SELECT = "00A4040008A000000151000000";
    private static final String NXP_STATE = "80CA00FE02DF3C00";
    private static final String NXP_MEMORY = "80CAFF2100";
    private static final String NXP_AC_DUMP = "80CA00FE02DF2600";
    private static final String NXP_COMPRESSED_AC_DUMP = "00CA00FE000002DF520000";
    private static final String FDC_SELECT = "00A404000DA0000000180246444641505001";
    private static final String THALES_STATE = "8003000001";
    private static final String CPLC = "4790".repeat(21);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SemServiceManager.reset();
    }

    /**
     * Two hex digits per byte, so "AA9000" gives the three bytes AA, 90, 00; an odd trailing digit
     * is dropped.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Runs a VendorHandler built for the given COS name, letting the version in the name choose
     * the rule set.
     */
    private String restricted(String cosName) {
        return new VendorHandler(app, cosName).performRestrictedCheck();
    }

    @Test
    public void statusWordsMapToCodes() {
        // Each word is appended to a dummy data byte, so only the last two bytes decide the code;
        // 6999 and 66A5 share code 5, and the unlisted 6D00 gives 0.
        String[] words = {"9000", "6B00", "6982", "6985", "6999", "66A5", "6310", "6D00"};
        int[] codes = {1, 2, 3, 4, 5, 5, 6, 0};
        for (int i = 0; i < words.length; i++) {
            byte[] rpdu = hex("AA" + words[i]);
            assertEquals(words[i], codes[i], ApduUtil.checkStatusWord(rpdu));
        }
        // Input shorter than two bytes, or null, also gives 0.
        assertEquals(0, ApduUtil.checkStatusWord(new byte[] {(byte) 0x90}));
        assertEquals(0, ApduUtil.checkStatusWord(null));
    }

    @Test
    public void acDumpsResendOnMoreDataAndGiveNaWhenTheSelectFails() {
        EseProtocolHandler handler = new EseProtocolHandler(app, 2);
        byte[] select = hex(ISD_SELECT);
        byte[] dump = hex(NXP_AC_DUMP);
        // Nothing is scripted yet, so the select answers 6D00 and the dump gives NA.
        assertEquals("NA", ApduUtil.getAcDumps(handler, select, ApduUtil.makeApduList(dump)));

        SemServiceManager.answer(ISD_SELECT, "9000");
        SemServiceManager.answer(NXP_AC_DUMP, "AA6310", "BB9000");
        // The 6310 answer makes the dump command go out again, and both responses are concatenated
        // in order.
        assertEquals("AA6310BB9000", ApduUtil.getAcDumps(handler, select, ApduUtil.makeApduList(dump)));
    }

    @Test
    public void cosInfoGivesVendorVersionAndProtocol() {
        // The name prefix sets the vendor type, the number the OS version, and vendor plus version
        // the protocol type, as these cases show: JCOP5.0 and UT4.0 give 1, JCOP5.1 and UT5.1 give
        // 2, ST5.4 gives 0.
        CosInfo jcop = new CosInfo("JCOP5.0_A1");
        assertEquals(1, jcop.getEseVendorType());
        assertEquals(5.0f, jcop.getOsVersion(), 0f);
        assertEquals(1, jcop.getEseProtocolType());
        assertEquals(2, new CosInfo("JCOP5.1").getEseProtocolType());
        CosInfo ut = new CosInfo("UT4.0_B2");
        assertEquals(2, ut.getEseVendorType());
        assertEquals(1, ut.getEseProtocolType());
        assertEquals(2, new CosInfo("UT5.1").getEseProtocolType());
        assertEquals(0, new CosInfo("ST5.4").getEseProtocolType());
        assertEquals(0, new CosInfo("").getEseVendorType());
    }

    @Test
    public void nxpRestrictedCheckByVersionAndState() {
        SemServiceManager.answer(ISD_SELECT, "9000");
        SemServiceManager.answer(NXP_AC_DUMP, "D19000");
        SemServiceManager.answer(NXP_COMPRESSED_AC_DUMP, "C19000");
        SemServiceManager.answer(NXP_MEMORY, "9000");
        // NXP_STATE is unscripted, so it answers 6D00; the result is still OK with the plain AC
        // dump.
        assertEquals("OK,NA,D19000", restricted("JCOP3.5_A"));

        SemServiceManager.answer(NXP_STATE, "5A9000");
        SemServiceManager.answer(NXP_MEMORY, "66A5");
        // A memory answer of 66A5 turns the result into NG_RESTRICTED, while the second field
        // stays NA.
        assertEquals("NG_RESTRICTED,NA,D19000", restricted("JCOP4.0_A"));

        SemServiceManager.answer(NXP_MEMORY, "9000");
        SemServiceManager.answer("80CA00FE02DF5B00", "A59000");
        // From 5.2 on, the compressed dump (C1) replaces the plain one and the 80CA00FE02DF5B00
        // answer yields field 01; 5.2 reports NG_ATTACKED but 5.3 reports OK_ATTACKED for the same
        // answers.
        assertEquals("NG_ATTACKED,01,C19000", restricted("JCOP5.2_A"));
        assertEquals("OK_ATTACKED,01,C19000", restricted("JCOP5.3_A"));

        SemServiceManager.answer(NXP_STATE, "009000");
        // A state answer of 00 drops both the field and the dump to NA.
        assertEquals("NG,NA,NA", restricted("JCOP5.3_A"));
    }

    @Test
    public void thalesRestrictedCheckByVersion() {
        SemServiceManager.answer(ISD_SELECT, "9000");
        // Only the ISD select is scripted for a 2.5 name, and the result is OK with no fields.
        assertEquals("OK,NA,NA", restricted("UT2.5_A"));

        SemServiceManager.answer(FDC_SELECT, "9000");
        SemServiceManager.answer(THALES_STATE, "549000");
        assertEquals("OK,00,NA", restricted("UT4.0_A"));

        SemServiceManager.answer("8007001400", "149000");
        SemServiceManager.answer("8007001300", "139000");
        // The two 8007 answers become the dump field, in the order 14 then 13.
        assertEquals("OK,00,149000139000", restricted("UT5.0_A"));

        SemServiceManager.answer(THALES_STATE, "649000");
        SemServiceManager.answer(ISD_SELECT, "6999");
        // With state answer 64 the ISD select decides: 6999 gives NG_RESTRICTED, 9000 gives
        // NG_ATTACKED with field 01.
        assertEquals("NG_RESTRICTED,NA,NA", restricted("UT4.0_A"));
        SemServiceManager.answer(ISD_SELECT, "9000");
        assertEquals("NG_ATTACKED,01,NA", restricted("UT4.0_A"));
    }

    @Test
    public void cplcIsSlicedAndFallsBackToTee() {
        ShadowSystemProperties.override("ro.security.ese.cosname", "JCOP5.2_A1");
        SemServiceManager.answer(ISD_SELECT, "9000");
        SemServiceManager.answer("80CA9F7F00", "9F7F2A9000");
        // A REE answer that holds only the prefix and status word yields an empty string, not a
        // TEE fallback.
        assertEquals("", SemFactoryUtil.getCplc(app));

        SemServiceManager.answer("80CA9F7F00", "6985");
        SemServiceManager.setTee("9F7F2A" + CPLC + "9000", "");
        // After the REE answer fails with 6985, the TEE string is used, with its prefix and
        // trailing 9000 removed; a TEE string with no body, or an empty one, gives NG.
        assertEquals(CPLC, SemFactoryUtil.getCplc(app));
        SemServiceManager.setTee("9F7F2A", "");
        assertEquals("NG", SemFactoryUtil.getCplc(app));
        SemServiceManager.setTee("", "");
        assertEquals("NG", SemFactoryUtil.getCplc(app));
    }

    @Test
    public void restrictedFallsBackToTeeOnlyWhenReeSaysNg() {
        ShadowSystemProperties.override("ro.security.ese.cosname", "UT4.0_A");
        SemServiceManager.answer(FDC_SELECT, "9000");
        SemServiceManager.answer(THALES_STATE, "549000");
        SemServiceManager.setTee("", "TEE");
        // The REE check succeeds here, so the TEE string is ignored.
        assertEquals("OK,00,NA", SemFactoryUtil.getRestricted(app));

        SemServiceManager.answer(THALES_STATE, "6D00");
        // When the state command fails (6D00), the TEE string is returned as is, and an empty TEE
        // string gives NG.
        assertEquals("TEE", SemFactoryUtil.getRestricted(app));
        SemServiceManager.setTee("", "");
        assertEquals("NG", SemFactoryUtil.getRestricted(app));
    }

    @Test
    public void nxpUwbAnswerGivesItsFields() {
        ShadowSystemProperties.override("ro.security.ese.cosname", "JCOP5.2_A1");
        shadowOf(app.getPackageManager()).setSystemFeature("samsung.hardware.uwb", true);
        // The UWB feature is on but nothing is scripted, which gives null rather than a string of
        // NG fields.
        assertNull(SemFactoryUtil.getUWBInformation(app));

        SemServiceManager.answer("00A4040010A000000396545300000001040200000000", "9000");
        SemServiceManager.answer("80CA004000", "0102039000");
        SemServiceManager.answer("80CA004200", "039000");
        SemServiceManager.answer("80CA004600", "0203049000");
        SemServiceManager.answer("80CA004500", "010203" + "00".repeat(51) + "9000");
        SemServiceManager.answer("80CA004700", "02" + "08" + "11".repeat(8) + "04" + "22".repeat(4) + "9000");
        assertEquals("1.2.3|Bound, binding locked (2)|3|4|258|3|2",
                SemFactoryUtil.getUWBInformation(app));

        SemServiceManager.answer("80CA004600", "6985");
        // Failing the 80CA004600 command turns exactly the second to fourth fields into NG, so
        // those three come from its answer 020304, and the other fields come from other commands.
        assertEquals("1.2.3|NG|NG|NG|258|3|2", SemFactoryUtil.getUWBInformation(app));
    }
}
