/*
 * An ApiException that carries a list of ResponseError entries. When the list is non-empty,
 * toString prints their messages one per line in place of the usual description.
 */
package com.selrator.api;

import com.selrator.api.models.ResponseError;

import java.util.ArrayList;

public class OnboardingException extends ApiException
{
    public ArrayList<ResponseError> errors;

    /**
     * No message or cause is set here, so getMessage returns null and isNetworkError returns
     * false.
     */
    public OnboardingException(ArrayList<ResponseError> errors)
    {
        this.errors = errors;
    }

    @Override
    public String toString()
    {
        String result;
        if (errors == null || errors.size() == 0)
        {
            result = super.toString();
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (ResponseError error : errors)
            {
                // Every message ends with a newline, so errors "a" and "b" produce "a\nb\n".
                sb.append(error.message).append("\n");
            }
            result = sb.toString();
        }
        return result;
    }
}
