/*
 * Pins SecurityUtils.md5 and calculateHMAC to fixed outputs for fixed inputs. It then posts a
 * registration body to the server named by the selrator.endpoint system property, signed with a
 * given key. One key must get status 200 and another status 403, so the signature is what decides
 * the answer.
 */
package com.selrator.utils;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.selrator.AppRunner;

/** The accounts server accepts a request only when it is signed by SecurityUtils' rule with the app's key. */
@RunWith(AppRunner.class)
public class SecurityUtilsTest {
    @Test
    public void digestsFollowTheStandardsAndTheServerRefusesAWrongSignature() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.md5(""));
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", SecurityUtils.calculateHMAC("key", "The quick brown fox jumps over the lazy dog"));

        // nanoTime makes the email differ on each run, so every run sends a body not sent before.
        String body = "{\"email\":\"signed" + System.nanoTime() + "@stand.in\",\"projectName\":\"android_tablet_news\"}";
        assertEquals(200, register(body, "YOUR_SECRET_KEY"));
        assertEquals(403, register(body, "ANOTHER_KEY"));
    }

    private static int register(String body, String secret) throws Exception {
        String path = "/mktsvc/registration/android_tablet_news";
        String type = "application/json; charset=UTF-8";
        // The same Date and Content-Type values are sent as headers and used in the signed string,
        // so the two always agree.
        String date = "Mon, 02 Jun 2025 10:00:00 UTC";
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("selrator.endpoint") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Date", date);
        c.setRequestProperty("Content-Type", type);
        // The signed string is method, md5 of the body, content type, date and path, joined by
        // newlines in that order; it is prefixed by an app id and a colon.
        c.setRequestProperty("Authorization", "YOUR_APP_ID:"
                + SecurityUtils.calculateHMAC(secret, "POST\n" + SecurityUtils.md5(body) + "\n" + type + "\n" + date + "\n" + path));
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request once the body has been written, and returns the
        // server's status.
        return c.getResponseCode();
    }
}
