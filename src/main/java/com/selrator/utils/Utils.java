package com.selrator.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.selrator.application.TgamApplication;
import com.selrator.views.CustomTextView;

import org.joda.time.DateTime;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Starts a new line of an error list.
     */
    public static final String BULLET = "\n\u2022 ";

    private static final String UTF_8 = "UTF-8";

    /**
     * These come first, in this order, since the postal code checks know them; the other ISO
     * countries follow by name.
     */
    private static final List<String> LEADING_COUNTRY_CODES = Arrays.asList("CA", "US", "GB");

    public static class CountryData {
        public final String countryName;
        public final String countryCode;

        public CountryData(String countryName, String countryCode) {
            this.countryName = countryName;
            this.countryCode = countryCode;
        }
    }

    public static boolean isNetworkConnectivityAvailable() {
        ConnectivityManager manager = (ConnectivityManager) TgamApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Country names are in English, with ISO 3166 two-letter codes.
     */
    public static ArrayList<CountryData> getTgamCountries() {
        ArrayList<CountryData> others = new ArrayList<CountryData>();
        for (String code : Locale.getISOCountries()) {
            if (!LEADING_COUNTRY_CODES.contains(code)) {
                others.add(country(code));
            }
        }
        Collections.sort(others, new Comparator<CountryData>() {
            @Override
            public int compare(CountryData a, CountryData b) {
                return a.countryName.compareTo(b.countryName);
            }
        });
        ArrayList<CountryData> countries = new ArrayList<CountryData>();
        for (String code : LEADING_COUNTRY_CODES) {
            countries.add(country(code));
        }
        countries.addAll(others);
        return countries;
    }

    private static CountryData country(String code) {
        return new CountryData(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
    }

    public static void setButtonActive(CustomTextView button, String text, boolean active) {
        button.setText(text);
        button.setEnabled(active);
    }

    /**
     * Undoes encode. With formEncoded, a '+' also stands for a space, as in links made by web
     * forms; otherwise it stays a '+'.
     */
    public static String decode(String value, boolean formEncoded) {
        try {
            return URLDecoder.decode(formEncoded ? value : value.replace("+", "%2B"), UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String value) {
        return decode(value, false);
    }

    /**
     * Percent-encodes the UTF-8 bytes of a path segment or query key/value, spaces as %20.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, UTF_8).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The installed versionName, or null if the package cannot be read.
     */
    public static String getAppVersion() {
        Context context = TgamApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public static String getUniqueDeviceId() {
        return Settings.Secure.getString(TgamApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The instant the given number of calendar months after the start, both in epoch milliseconds.
     */
    public static long calculateEndTrialDate(long startTrialMillis, int months) {
        return new DateTime(startTrialMillis).plusMonths(months).getMillis();
    }
}
