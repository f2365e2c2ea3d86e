/*
 * Base for API response wrappers; each subclass maps its own field to the typed payload T returned
 * by getResponse.
 */
package com.melmeza.models;

import java.io.Serializable;

public abstract class BaseResponse<T> implements Serializable {

  public abstract T getResponse();
}
