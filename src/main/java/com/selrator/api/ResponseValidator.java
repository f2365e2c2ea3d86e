/*
 * Throws ApiException for a null response, or for a Response whose hasErrors is true. Any other
 * object passes without effect.
 */
package com.selrator.api;

import android.text.TextUtils;

import com.selrator.api.models.Response;

public class ResponseValidator
{
    public static void validate(Object responseObject) throws ApiException
    {
        if (responseObject == null)
        {
            throw new ApiException("response is null");
        }

        if (responseObject instanceof Response &&
            ((Response)responseObject).hasErrors()) {
            Response response = (Response)responseObject;
            if (response.messages==null) {
                // With no messages to show, the exception text carries only the status.
                throw new ApiException("\nError " + response.status);
            }
            // Messages are joined with newlines, so messages "a" and "b" become "a\nb".
            String message = TextUtils.join("\n", response.messages);
            throw new ApiException(message);
        }
    }
}
