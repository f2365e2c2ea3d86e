/*
 * Contract for responses that carry a list of Error values, which callers can read or replace.
 */
package com.melmeza.models;

import java.util.List;

public interface ErrorResponse {

  List<Error> getErrors();

  void setErrors(List<Error> errors);
}
