package com.melmeza.models;

/**
 * One entry of a response's "errors" list: a numeric code, its message and the form field it
 * concerns (empty when none).
 */
public class Error {

    private int code;

    private String message;

    private String field;

    public Error(int code, String message, String field) {
        this.code = code;
        this.message = message;
        this.field = field;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getField() {
        return field;
    }
}
