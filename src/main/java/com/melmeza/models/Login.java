package com.melmeza.models;

import android.content.Context;

/**
 * Email login request body, sent with the shared device and session flags.
 */
public class Login extends BaseLoginRequest {

    private String email;

    private String password;

    public Login(Context context) {
        super(context);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
