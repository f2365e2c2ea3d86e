/*
 * Checks that Utils.encode percent-encodes UTF-8 and reserved characters, with a space as %20
 * rather than '+', and that decode reverses it. The second decode argument makes '+' read as a
 * space.
 */
package com.selrator.utils;

import static org.junit.Assert.assertEquals;

import com.selrator.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class UtilsTest {
    @Test
    public void encodeAndDecodeRoundTrip() {
        String text = "café & crème/50% off+more?";
        assertEquals("caf%C3%A9%20%26%20cr%C3%A8me%2F50%25%20off%2Bmore%3F", Utils.encode(text));
        assertEquals(text, Utils.decode(Utils.encode(text)));
        // A plain '+' stays a '+' unless the value is form encoded.
        assertEquals("a+b", Utils.decode("a+b"));
        assertEquals("a b", Utils.decode("a+b", true));
    }
}
