/*
 * Turns a failed Retrofit call into a list of Error models for display. parseApiError reads the
 * response body as text, parses it as JSON and walks its "errors" array. For each entry it takes
 * the numeric code, an optional field name and a message. The message comes from the fixed code
 * table when the code is listed, otherwise from the server text. Any parse failure is logged, and
 * whatever entries were built before it are returned. The result is never null.
 */
package com.melmeza.network;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class ApiErrorUtil {
    /**
     * Constants
     */
    private static final String TAG = ApiErrorUtil.class.getSimpleName();

    /**
     * Special errors that we want to display a custom message for
     * including error messages where the API sends a generic response.
     */
    public static final Integer ERROR_CODE_141 = 141;
    /**
     * Maps API error codes to fixed messages that replace the server's own text.
     * SparseArray.append accepts these keys in non-ascending order and still keeps them sorted.
     * get returns null for a code that is not listed, which makes the parser fall back to the
     * server message.
     */
    private static final SparseArray<String> sErrorMessages = new SparseArray<>();
    static {
        // Password errors
        sErrorMessages.append(109, "Password requires at least one lowercase and uppercase character");
        sErrorMessages.append(111, "Please enter a valid email address");
        sErrorMessages.append(103, "Password should be at least 8 characters long");
        sErrorMessages.append(110, "Password cannot have the same character repeating more than 4 times");
        sErrorMessages.append(118, "Please enter a valid Postal / Zip code");
        sErrorMessages.append(101, "Password should contain only letters, numbers and underscores");
        // Social Registration Errors
        sErrorMessages.append(125, "This is not a valid email address");
        sErrorMessages.append(141, "It looks like you already have a Daily Example Account. Please sign in using those credentials");
        sErrorMessages.append(142, "The email address provided already associated with an account. Please sign in using those credentials");
        sErrorMessages.append(122, "Unable to get user information from your social account");
    }

    /**
     * Returns an empty list when the error, its response or its body is null, or when the JSON has
     * no "errors" key.
     */
    public static List<com.melmeza.models.Error> parseApiError(RetrofitError error) {
        List<com.melmeza.models.Error> errorList = new ArrayList<>();

        if (error != null
                && error.getResponse() != null
                && error.getResponse().getBody() != null) {

            // The bytes are decoded with the platform default charset.
            String errorJson = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());

            try {
                JSONObject jsonObject = new JSONObject(errorJson);

                // If the JSONObject returned from the API has an array of "errors" then create a list
                // of com.melmeza.models.Error objects
                if (jsonObject.has("errors")) {
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject obj = errors.getJSONObject(i);
                        // A missing or non-integer "code" throws here and ends the loop. Entries
                        // already added are still returned.
                        int code = obj.getInt("code");
                        String field = "";
                        // "field" is optional. When it is missing, the exception is only logged
                        // and the entry is kept with an empty field name.
                        try {
                            field = obj.getString("field");
                        } catch (JSONException e) {
                            Log.e(TAG, "parseApiError: An error occurred while parsing JSON response: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Example: code 141 gets its fixed message from the table. An unlisted
                        // code such as 999 gives null here and falls to the server's message.
                        String message = sErrorMessages.get(code);

                        // Example: the server message "This field is required" with field "email"
                        // becomes "email is required". With an empty field it becomes " is
                        // required".
                        if (message == null) {
                            // Retrieve the 'message' from the response and replace
                            // 'This field' with whatever name is being used for the
                            // field we are working with.
                            message = obj.getString("message").replace("This field", field);
                        }
                        errorList.add(new com.melmeza.models.Error(code, message, field));
                    }
                }
            } catch (JSONException e) {
                // Catches failures from both the top-level parse and any entry. The list holds
                // whatever was added before the failure.
                Log.e(TAG, "parseApiError: An error occurred while parsing JSON response: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return errorList;
    }

}
