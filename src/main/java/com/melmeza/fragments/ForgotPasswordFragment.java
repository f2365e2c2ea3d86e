/*
 * Shows a titleless dialog in which the user enters an email and asks the server to send
 * password-reset instructions. onCreateView inflates the layout, then wires the submit button and
 * a text watcher, and both of them call runValidation. runValidation enables the button and hides
 * the error label while the trimmed field is non-blank. Submitting sends the trimmed email to the
 * user-management API asynchronously. A true response shows a toast and finishes the host
 * activity, while a failure shows the first server error in the label.
 */
package com.melmeza.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeza.R;
import com.melmeza.models.ForgotPassword;
import com.melmeza.models.ForgotPasswordResponse;
import com.melmeza.network.ApiErrorUtil;
import com.melmeza.network.TgamApiService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog fragment for requesting a password reset
 */
public class ForgotPasswordFragment extends DialogFragment {
    // Static constants
    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    private static final int ROOT_LAYOUT_RESOURCE = R.layout.fragment_forgot_password;

    // Fragment References
    private View mRootView;

    /**
     * These three views are bound in initializeRootView and stay null until onCreateView runs, so
     * runValidation must not be called before then.
     */
    private EditText mForgotPasswordInput;
    private TextView mErrorMessageTextView;
    private Button mSubmitButton;

    /**
     * Instantiates new fragment object
     *
     * @return newly created fragment
     */
    public static ForgotPasswordFragment newInstance() {
        // No arguments bundle is set, so the fragment carries no state to restore.
        return new ForgotPasswordFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(ROOT_LAYOUT_RESOURCE, container, false);
        // Binding must come first, because the watcher added next calls runValidation, which reads
        // all three bound views.
        initializeRootView();
        initializeEmailField();

        return mRootView;
    }

    /**
     * Initializes root view elements
     */
    private void initializeRootView() {
        mForgotPasswordInput = (EditText) mRootView.findViewById(R.id.forgot_password_input);
        mErrorMessageTextView = (TextView) mRootView.findViewById(R.id.error_message);
        mSubmitButton = (Button) mRootView.findViewById(R.id.forgot_password_submit);

        // Sets Submit button listener
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a blank field only disables the button, with no toast, because
                // onSubmitPassword is never reached.
                if (runValidation()) {
                    onSubmitPassword();
                }
            }
        });
    }

    /**
     * Sends a forgot password request for the entered email to the server
     */
    private void onSubmitPassword() {
        if (runValidation()) {
            String email = mForgotPasswordInput.getText().toString().trim();
            ForgotPassword forgotPasswordRequest = new ForgotPassword(email);

            // The reply arrives later through the callback, and the dialog stays open and editable
            // while it is pending.
            TgamApiService.getUserManagementApi().forgotPassword(forgotPasswordRequest, new Callback<ForgotPasswordResponse>() {
                @Override
                public void success(ForgotPasswordResponse forgotPasswordResponse, Response response) {
                    // Only a true response closes the screen; a false one leaves the dialog open
                    // with no message. A screen the user has already left gets neither.
                    if (forgotPasswordResponse.getResponse() && getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.forgot_password_post_instructions, Toast.LENGTH_LONG).show();
                        // This finishes the whole host activity, not just the dialog.
                        getActivity().finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Parses the returned error to get the first error message from the server
                    List<com.melmeza.models.Error> errors = ApiErrorUtil.parseApiError(error);

                    // If there's errors, then just displays the first error message
                    if (!errors.isEmpty()) {
                        // Only the first message is shown and any others are dropped; an empty
                        // list leaves the label as it was.
                        String errorMessage = errors.get(0).getMessage();
                        mErrorMessageTextView.setText(errorMessage);
                        mErrorMessageTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // This branch is reached only if onSubmitPassword is called with a blank field, since
            // the click handler already filters that case.
            Toast.makeText(getActivity(), getString(R.string.generic_invalid_password), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks if email has content inside
     */
    public boolean runValidation() {
        boolean isValid = true;

        // Whitespace-only input counts as blank: "   " trims to length 0.
        boolean emailIsBlank = mForgotPasswordInput.getText().toString().trim().length() == 0;

        if (!emailIsBlank) {
            // INVISIBLE rather than GONE keeps the label's layout space, so the dialog does not
            // change size when an error appears or clears.
            mErrorMessageTextView.setVisibility(View.INVISIBLE);
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Initializes the listeners for validating when y'all type
     */
    private void initializeEmailField() {
        TextWatcher fieldInputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // runValidation already sets the button state, so these branches repeat what it
                // has done.
                if (runValidation()) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watcher fires on every edit, so the button follows the field content as the user
        // types.
        mForgotPasswordInput.addTextChangedListener(fieldInputWatcher);
    }
}
