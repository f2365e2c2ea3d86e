/*
 * Checks how ApiErrorUtil.parseApiError turns a failed Retrofit call into a list of Error objects.
 * parse wraps a JSON body in a 400 reply and an HTTP RetrofitError, the same shape a real server
 * error arrives in, and shown flattens each result to code|field|message so one string comparison
 * checks all three parts.
 */
package com.melmeza.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmeza.models.Error;
import com.selrator.AppRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** The server's error replies as the account screens show them. */
@RunWith(AppRunner.class)
public class ApiErrorUtilTest {
    /**
     * The body is sent as application/json in UTF-8.
     */
    private static List<Error> parse(String body) {
        Response response = new Response("http://localhost/u", 400, "Bad Request", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        // A null converter and a null success type are enough here, since only the reply body is
        // read.
        return ApiErrorUtil.parseApiError(RetrofitError.httpError("http://localhost/u", response, null, null));
    }

    /**
     * A missing field comes out as an empty string rather than "null", as the 151 case shows.
     */
    private static String shown(Error error) {
        return error.getCode() + "|" + error.getField() + "|" + error.getMessage();
    }

    @Test
    public void knownCodesGetTheAppsTextOthersTheServersWithTheFieldNamed() {
        List<Error> errors = parse("{errors:[{code:103,field:'password',message:'Too short'},"
                + "{code:117,field:'countryCode',message:'This field is not a known country'},"
                + "{code:'151',message:'Already activated'},{field:'email',message:'no code'},{code:120,message:'after'}]}");
        // Five entries go in and three come out: the entry without a code and the code-120 entry
        // after it are both absent.
        assertEquals(3, errors.size());
        assertEquals("103|password|Password should be at least 8 characters long", shown(errors.get(0)));
        // The server's "This field" is replaced by the field's own name.
        assertEquals("117|countryCode|countryCode is not a known country", shown(errors.get(1)));
        assertEquals("151||Already activated", shown(errors.get(2)));
    }

    @Test
    public void repliesWithoutErrorsGiveAnEmptyList() {
        // An HTML body, JSON without an errors key and a network error with no reply at all each
        // give an empty list rather than throwing.
        assertTrue(parse("<html>Bad gateway</html>").isEmpty());
        assertTrue(parse("{response:true}").isEmpty());
        assertTrue(ApiErrorUtil.parseApiError(RetrofitError.networkError("http://localhost/u", new IOException("down"))).isEmpty());
    }
}
