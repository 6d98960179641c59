/*
 * Parses envelopes with Gson straight into BaseResponse and checks how the message code maps to
 * its flags: 1001 is expired, 1005 is kicked out, 200 is success and 1002 is a wrong password. An
 * envelope without a message must count as none of these, with an empty error message and
 * CODE_LOCAL_ERROR as its code.
 */
package com.landevik.video.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The envelope rules the response converter's session-expiry path rests on. */
public class BaseResponseTest {
    private final Gson gson = new Gson();

    private BaseResponse parse(String json) {
        return gson.fromJson(json, BaseResponse.class);
    }

    @Test
    public void codesOfTheMessageDecideTheOutcome() {
        BaseResponse expired = parse("{\"message\":{\"code\":1001,\"messageInfo\":\"login\"}}");
        assertTrue(expired.isExpire());
        assertFalse(expired.isKickedOut());
        assertFalse(expired.isSuccess());
        assertEquals("login", expired.getErrorMessage());

        BaseResponse kicked = parse("{\"message\":{\"code\":1005}}");
        assertTrue(kicked.isKickedOut());
        assertFalse(kicked.isExpire());

        assertTrue(parse("{\"message\":{\"code\":200}}").isSuccess());
        assertTrue(parse("{\"message\":{\"code\":1002}}").isPassError());
    }

    @Test
    public void anEnvelopeWithoutMessageIsNeitherSuccessNorExpiry() {
        // An empty object leaves the message field null after parsing, so every getter must cope
        // with a missing message.
        BaseResponse empty = parse("{}");
        assertFalse(empty.isSuccess());
        assertFalse(empty.isExpire());
        assertFalse(empty.isKickedOut());
        assertEquals("", empty.getErrorMessage());
        assertEquals(BaseResponse.CODE_LOCAL_ERROR, empty.getErrorCode());
    }
}
