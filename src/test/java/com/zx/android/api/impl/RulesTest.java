/*
 * Checks, with no screen and no live server, how ApiResultFactory turns a client's recorded error
 * into a code and message. It also checks how InitResult reads an INIT reply, how
 * IdCardNumberUtils validates numbers and gives a gender code, and how SmileChecker compares a
 * score with the normal face.
 */
package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.impl.client.ApiClient;
import com.zx.android.api.impl.client.InitResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on that need no screen and no server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Sets the error code and message straight on a fresh client, so no request is needed. Strict
     * picks fromApiCallStrict, otherwise fromApiCall is used.
     */
    private static APIInternelResult map(String code, String msg, boolean strict) {
        ApiClient client = new ApiClient("app", "secret");
        client.setErrorCode(code);
        client.setErrorMessage(msg);
        return strict ? ApiResultFactory.fromApiCallStrict(client) : ApiResultFactory.fromApiCall(client);
    }

    @Test
    public void serverCodesMapToTheirGroups() {
        // Each row pairs a server code with its expected result code, and both factory variants
        // must agree. The lowercase msg-0008 row still maps to -6.
        String[][] table = {
                {"MSG-0021", "-1"}, {"MSG-0029", "-8"}, {"MSG-0007", "-3"},
                {"MSG-0028", "-6"}, {"MSG-0025", "-6"}, {"MSG-0008", "-6"},
                {"MSG-0023", "-7"}, {"MSG-0024", "-7"}, {"MSG-0026", "-7"}, {"MSG-0027", "-7"},
                {"MSG-9999", "-5"}, {"MSG-999999", "-5"}, {"MSG-0002", "-5"}, {"MSG-0001", "-5"},
                {"MSG-0030", "-11"}, {"MSG-0031", "-11"}, {"MSG-9999999", "-10"}, {"msg-0008", "-6"},
        };
        for (String[] row : table) {
            // The code is the assertion message, so a failing row names itself.
            assertEquals(row[0], Integer.parseInt(row[1]), map(row[0], "m", true).getCode());
            assertEquals(row[0], Integer.parseInt(row[1]), map(row[0], "m", false).getCode());
        }
    }

    @Test
    public void unknownCodesAreNullWhenStrictAndGeneralOtherwise() {
        assertNull(map("MSG-0022", "x", true));
        assertNull(map("", "", true));
        // The two -11 codes are matched case-sensitively.
        assertNull(map("msg-0030", "x", true));
        // Where the strict variant gives null, the lenient one falls back to -5.
        assertEquals(-5, map("MSG-0022", "x", false).getCode());
    }

    @Test
    public void messagesWithoutACodeGetItAppended() {
        // The code is added in parentheses unless the message already contains it. A null message
        // first becomes the text null.
        assertEquals("timeout(MSG-0007)", map("MSG-0007", "timeout", false).getMessage());
        assertEquals("null(MSG-0007)", map("MSG-0007", null, false).getMessage());
        assertEquals("see MSG-0007", map("MSG-0007", "see MSG-0007", false).getMessage());
    }

    @Test
    public void initResultNeedsBothFlagsAndReadsTheConfig() throws Exception {
        // parse returns null when there is no JSON and when the reply lacks mobileNoExist.
        assertNull(InitResult.parse(null));
        assertNull(InitResult.parse(new JSONObject("{\"uidExist\":false}")));
        InitResult plain = InitResult.parse(new JSONObject("{\"uidExist\":false,\"mobileNoExist\":true}"));
        assertTrue(plain.mobileNoExist);
        assertFalse(plain.useCheckSamePerson);
        // Without a configMap the map is empty rather than null, and useCheckSamePerson is false.
        assertEquals(0, plain.configMap.length());
        InitResult config = InitResult.parse(new JSONObject(
                "{\"uidExist\":true,\"mobileNoExist\":false,\"configMap\":{\"USE_CHECKSAMEPERSON\":true,\"USE_DUPLICAT_OCR_ENGINE\":\"true\"}}"));
        assertTrue(config.uidExist);
        assertTrue(config.useCheckSamePerson);
        // The OCR flag is given as the string true and still reads as true.
        assertTrue(config.useDuplicateOcrEngine);
        // Numeric flags still parse, but a configMap that is not an object leaves the field null.
        assertNull(InitResult.parse(new JSONObject("{\"uidExist\":1,\"mobileNoExist\":0,\"configMap\":5}")).configMap);
    }

    @Test
    public void idCardNumbersFollowTheirChecksumDateAndGender() {
        assertTrue(IdCardNumberUtils.isValid("11010519491231002X"));
        assertTrue(IdCardNumberUtils.isValid("11010519491231002x"));
        assertTrue(IdCardNumberUtils.isValid("440304199001010011"));
        assertFalse(IdCardNumberUtils.isValid("440304199001010012"));  // check character
        assertFalse(IdCardNumberUtils.isValid("440304199002300013"));  // 30 February
        assertFalse(IdCardNumberUtils.isValid("44030419900101001"));   // too short
        assertFalse(IdCardNumberUtils.isValid("4403041990010100A1"));
        assertFalse(IdCardNumberUtils.isValid(null));
        // For these two numbers the 17th characters are 2 and 1, and the codes are 0 and 1. The
        // lowercase x line shows the check character is accepted in either case.
        assertEquals("0", IdCardNumberUtils.getGenderCode("11010519491231002X"));
        assertEquals("1", IdCardNumberUtils.getGenderCode("440304199001010011"));
    }

    @Test
    public void smileMustMoveAwayFromTheNormalFace() {
        FACE_DETECTION_DATA normal = new FACE_DETECTION_DATA();
        normal.attributes_smile = 30;
        // With a normal score of 30, FM needs a higher score and FS a lower one, and an equal
        // score fails both. FM with a score of 0 is also accepted.
        assertTrue(SmileChecker.isExpressionValid(null, "FM", 31, normal));
        assertFalse(SmileChecker.isExpressionValid(null, "FM", 30, normal));
        assertTrue(SmileChecker.isExpressionValid(null, "FS", 29, normal));
        assertFalse(SmileChecker.isExpressionValid(null, "FS", 30, normal));
        assertTrue(SmileChecker.isExpressionValid(null, "FM", 0, normal));
        // An unknown expression code must raise IllegalArgumentException; reaching the next line
        // fails the test instead.
        try {
            SmileChecker.isExpressionValid(null, "XX", 10, normal);
            throw new AssertionError("an unknown expression must throw");
        } catch (IllegalArgumentException expected) {
        }
    }
}
