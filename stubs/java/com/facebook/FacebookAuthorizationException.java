// Plain stand-in for the Facebook SDK's authorization exception type.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
