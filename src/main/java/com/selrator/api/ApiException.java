/*
 * Wraps failures from API calls in one checked exception type. It tells network failures apart by
 * walking the cause chain for an IOException, and it can show its message to the user as a long
 * toast.
 */
package com.selrator.api;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

public class ApiException extends Exception
{
    public ApiException() { }

    public ApiException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public ApiException(Throwable throwable)
    {
        super(throwable);
    }

    public ApiException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Walks the whole cause chain, not just the direct cause, so a wrapped IOException still
     * counts. An exception with no cause returns false.
     */
    public boolean isNetworkError()
    {
        boolean isNetworkError = false;
        Throwable causedBy = getCause();
        while (causedBy != null)
        {
            if (causedBy instanceof IOException)
            {
                isNetworkError = true;
                break;
            }
            causedBy = causedBy.getCause();
        }

        return isNetworkError;
    }

    public void showToast(Context context)
    {
        showToast(context, null);
    }

    public void showToast(Context context, String message)
    {
        // A null context makes this a silent no-op.
        if (context == null)
        {
            return;
        }

        // A null message falls back to the exception's own detail message.
        message = (message == null ? getMessage() : message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The IOException becomes the cause, so isNetworkError returns true for the result.
     */
    public static ApiException generateNetworkError(IOException ioException)
    {
        return new ApiException("Network Error!", ioException);
    }
}
