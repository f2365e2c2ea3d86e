/*
 * Holds the fields a registration form collects and checks them with static validators for email,
 * name and postal code. Postal code patterns live in a static map shared by all instances, and the
 * constructor fills it. So isValidPostalCode applies country rules only after some UserInfo has
 * been built; before that, every country takes the non-empty fallback. The string constants match
 * the JSON keys of the fields below.
 */
package com.selrator.api.models;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UserInfo {
  public static final String EMAIL = "email";
  public static final String FIRST_NAME = "firstName";
  public static final String LAST_NAME = "lastName";
  public static final String MRKT_OPT_IN = "mrktOptIn";
  public static final String POSTAL_CODE = "postalCode";
  public static final String COUNTRY_CODE = "countryCode";
  public static final String UUID = "uuid";

  @SerializedName("email")
  public String email = "";

  @SerializedName("firstName")
  public String firstName = "";

  @SerializedName("lastName")
  public String lastName = "";

  @SerializedName("postalCode")
  public String postalCode = "";

  @SerializedName("mrktOptIn")
  public boolean marketingOptIn;

  @SerializedName("countryCode")
  public String countryCode;

  @SerializedName("uuid")
  public String uniqueUserId;

  /**
   * A name must start with a letter, then any characters may follow: "Al" and "Jo-Ann" match, "1A"
   * does not.
   */
  private static final Pattern validNamePattern = Pattern.compile("[\\p{L}]+.*");
  private static final HashMap<String, Pattern> postalCodeVerifiers = new HashMap<String, Pattern>();

  /**
   * Registers the postal code patterns per country code.
   */
  public UserInfo() {
    // Each construction repeats these puts, which just replace the same three entries.
    postalCodeVerifiers.put("CA", Pattern.compile("^([ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJKLMNPRSTVWXYZ])\\ {0,1}(\\d[ABCEGHJKLMNPRSTVWXYZ]\\d)$"));
    postalCodeVerifiers.put("US", Pattern.compile("^\\d{5}([\\-]?\\d{4})?$"));
    postalCodeVerifiers.put("GB", Pattern.compile("^(GIR|[A-Z]\\d[A-Z\\d]??|[A-Z]{2}\\d[A-Z\\d]??)[ ]??(\\d[A-Z]{2})$"));
  }

  public static boolean isValidEmail(CharSequence target) {
    // Null or empty input fails before the pattern runs.
    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  public static boolean isValidName(CharSequence name) {
    // Names shorter than two characters fail even when they start with a letter.
    if (name.length() < 2) {
      return false;
    } else {
      return validNamePattern.matcher(name).matches();
    }
  }

  public static boolean isValidPostalCode(CharSequence postalCode, String countryCode) {
    Pattern verifier = postalCodeVerifiers.get(countryCode);
    // Countries without a pattern, including a null country code, accept any non-empty value.
    // Known countries are matched after upper-casing, so "a1b 2c3" passes for CA and "12345-6789"
    // passes for US.
    return (verifier == null || postalCode == null) ?
      postalCode != null && postalCode.length() > 0 : verifier.matcher(postalCode.toString().toUpperCase()).matches();
  }
}
