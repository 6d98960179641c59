/*
 * Resolves a country string to the id of a drawable named meet_country_ followed by a lowercased
 * code, falling back to a default flag when nothing matches. A string found as a key in
 * countryCodes is first replaced by its mapped value. Any other string is used as is, so callers
 * may pass either a listed name or a code directly. The drawable is looked up by name at runtime,
 * so a flag shows only if a drawable with exactly that name ships in the app package.
 */
package com.landevik.video.utils;

import android.text.TextUtils;

import com.landevik.video.MeetCharmingApp;
import com.video.charming.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Country flag resource id helper.
 */
public class CountryFlagUtil {

    /**
     * Maps country names to codes. Keys match exactly and case-sensitively, and HashMap keeps only
     * the last value put for a repeated key.
     */
    static private Map<String, String> countryCodes = new HashMap<>();
    static private Map<String, String> languages = new HashMap<>();

    // ----------------
    // Languages
    // ----------------
    static {
        languages.put("", "English");
        languages.put("", "Hindi");
    }

    // ----------------
    // Countries
    // ----------------
    static {
        // Each entry lets a listed name stand in for its code. For example, Aruba is swapped for
        // AA before the resource name is built.
        countryCodes.put("Afghanistan", "");
        countryCodes.put("Albania", "");
        countryCodes.put("Algeria", "");
        countryCodes.put("American Samoa", "");
        countryCodes.put("Andorra", "");
        countryCodes.put("Angola", "");
        countryCodes.put("Anguilla", "");
        countryCodes.put("Antarctica", "");
        countryCodes.put("Antigua and Barbuda", "");
        countryCodes.put("Argentina", "");
        countryCodes.put("Armenia", "");
        countryCodes.put("Aruba", "AA");
        countryCodes.put("Australia", "");
        countryCodes.put("Austria", "");
        countryCodes.put("Azerbaijan", "");
        countryCodes.put("Bahamas", "");
        countryCodes.put("Bahrain", "");
        // Barbados becomes BB, then bb, and resolves to meet_country_bb if that drawable exists.
        countryCodes.put("Barbados", "BB");
        countryCodes.put("Bangladesh", "");
        countryCodes.put("Belarus", "");
        countryCodes.put("", "");
        countryCodes.put("Belize", "");
        countryCodes.put("Benin", "");
        countryCodes.put("Bermuda", "");
        countryCodes.put("Bahamas", "");
        countryCodes.put("Bhutan", "");
        countryCodes.put("Botswana", "");
        countryCodes.put("Bolivia", "");
        countryCodes.put("Bosnia and Herzegovina", "");
        countryCodes.put("Bouvet Island", "");
        countryCodes.put("Brazil", "");
        countryCodes.put("British Indian Ocean Territory", "");
        countryCodes.put("Brunei Darussalam", "");
        countryCodes.put("Bulgaria", "");
        countryCodes.put("Burkina Faso", "");
        countryCodes.put("Burundi", "");
        countryCodes.put("Cambodia (Internet)", "");
        countryCodes.put("Cambodia (CIA World Fact Book)", "");
        countryCodes.put("Cameroon", "");
        countryCodes.put("Canada", "");
        countryCodes.put("Cape Verde", "");
        countryCodes.put("Cayman Islands", "");
        countryCodes.put("Central African Republic", "");
        countryCodes.put("Chad", "");
        countryCodes.put("Chile", "");
        countryCodes.put("China", "");
        countryCodes.put("Christmas Island", "");
        // Keys include the punctuation and parentheses exactly as written, so the caller's string
        // must match them character for character.
        countryCodes.put("Cocos (Keeling) Islands", "CC");
        countryCodes.put("Colombia", "");
        countryCodes.put("Comoros", "");
        countryCodes.put("Congo", "");
        countryCodes.put("Congo Democratic Republic", "");
        countryCodes.put("Cook Islands", "");
        countryCodes.put("Costa Rica", "");
        countryCodes.put("Cote D'Ivoire (Ivory Coast)", "");
        countryCodes.put("Croatia (Hrvatska)", "");
        countryCodes.put("Cuba", "");
        countryCodes.put("Cyprus", "");
        countryCodes.put("Czech Republic", "");
        countryCodes.put("Czechoslovakia (former)", "");
        countryCodes.put("Denmark", "");
        countryCodes.put("Djibouti", "");
        countryCodes.put("Dominica", "");
        countryCodes.put("Dominican Republic", "");
        countryCodes.put("East Timor", "");
        countryCodes.put("Ecuador", "");
        countryCodes.put("Egypt", "");
        countryCodes.put("El Salvador", "");
        countryCodes.put("Equatorial Guinea", "");
        countryCodes.put("Eritrea", "");
        // Estonia becomes EE and looks up meet_country_ee.
        countryCodes.put("Estonia", "EE");
        countryCodes.put("Ethiopia", "");
        countryCodes.put("Falkland Islands (Malvinas)", "");
        countryCodes.put("Faroe Islands", "");
        countryCodes.put("", "");
        countryCodes.put("Finland", "");
        countryCodes.put("France", "");
        countryCodes.put("France", "");
        countryCodes.put("French Guiana", "");
        countryCodes.put("French Polynesia", "");
        countryCodes.put("French Southern Territories", "");
        countryCodes.put("F.Y.R.O.M. (Macedoni", "");
        countryCodes.put("Gabon", "");
        countryCodes.put("Gambia", "");
        countryCodes.put("Georgia", "");
        countryCodes.put("Germany", "");
        countryCodes.put("Ghana", "");
        countryCodes.put("Gibraltar", "");
        countryCodes.put("Great Britain (UK)", "");
        countryCodes.put("Greece", "");
        countryCodes.put("Greenland", "");
        countryCodes.put("Grenada", "");
        countryCodes.put("Guadeloupe", "");
        countryCodes.put("Guam", "");
        countryCodes.put("Guatemala", "");
        countryCodes.put("Guinea", "");
        countryCodes.put("Guinea-Bissau", "");
        countryCodes.put("", "");
        countryCodes.put("Haiti", "");
        countryCodes.put("Heard and McDonald Islands ", "");
        countryCodes.put("Honduras", "");
        countryCodes.put("Hong Kong", "");
        countryCodes.put("Hungary", "");
        countryCodes.put("Iceland", "");
        countryCodes.put("India", "");
        countryCodes.put("Indonesia", "");
        countryCodes.put("Iran", "");
        countryCodes.put("", "");
        countryCodes.put("Ireland", "");
        countryCodes.put("", "");
        countryCodes.put("Italy", "");
        countryCodes.put("Jamaica", "");
        countryCodes.put("Japan", "");
        countryCodes.put("Jordan", "");
        countryCodes.put("Kazakhstan", "");
        countryCodes.put("Kenya", "");
        countryCodes.put("Kiribati", "");
        countryCodes.put("Korea (North)", "");
        countryCodes.put("Korea (South)", "");
        countryCodes.put("", "");
        countryCodes.put("", "");
        countryCodes.put("Laos", "");
        countryCodes.put("Latvia", "");
        countryCodes.put("Lebanon", "");
        countryCodes.put("Liechtenstein", "");
        countryCodes.put("Liberia", "");
        countryCodes.put("Libya", "");
        countryCodes.put("Lesotho", "");
        countryCodes.put("Lithuania", "");
        countryCodes.put("Luxembourg", "");
        countryCodes.put("Macau", "");
        countryCodes.put("Madagascar", "");
        countryCodes.put("Malawi", "");
        countryCodes.put("Malaysia", "");
        countryCodes.put("Maldives", "");
        countryCodes.put("Mali", "");
        countryCodes.put("Malta", "");
        countryCodes.put("Marshall Islands", "");
        countryCodes.put("Martinique", "");
        countryCodes.put("Mauritania", "");
        countryCodes.put("Mauritius", "");
        countryCodes.put("Mayotte", "");
        countryCodes.put("Mexico", "");
        countryCodes.put("Micronesia", "");
        countryCodes.put("Monaco", "");
        countryCodes.put("Moldova", "");
        countryCodes.put("Morocco", "");
        countryCodes.put("Mongolia", "");
        countryCodes.put("Montserrat", "");
        countryCodes.put("Mozambique", "");
        countryCodes.put("Myanmar", "MM");
        countryCodes.put("Namibia", "");
        countryCodes.put("Nauru", "");
        countryCodes.put("Nepal", "");
        countryCodes.put("Netherlands", "");
        countryCodes.put("Netherlands Antilles", "");
        countryCodes.put("Neutral Zone", "");
        countryCodes.put("New Caledonia", "");
        countryCodes.put("New Zealand (Aotearoa)", "");
        countryCodes.put("Nicaragua", "");
        countryCodes.put("Niger", "");
        countryCodes.put("Nigeria", "");
        countryCodes.put("Niue", "");
        countryCodes.put("Norfolk Island", "");
        countryCodes.put("Northern Mariana Islands", "");
        countryCodes.put("Norway", "");
        countryCodes.put("Oman", "");
        countryCodes.put("Pakistan", "");
        countryCodes.put("Palau", "");
        countryCodes.put("Panama", "");
        countryCodes.put("Papua New Guinea", "");
        countryCodes.put("Paraguay", "");
        countryCodes.put("Peru", "");
        countryCodes.put("Philippines", "");
        countryCodes.put("Pitcairn", "");
        countryCodes.put("Poland", "");
        countryCodes.put("Portugal", "");
        countryCodes.put("Puerto Rico", "");
        countryCodes.put("Qatar", "");
        countryCodes.put("Reunion", "");
        countryCodes.put("Romania", "");
        countryCodes.put("Russian Federation", "");
        countryCodes.put("Rwanda", "");
        countryCodes.put("S. Georgia and S. Sandwich Isl", "");
        countryCodes.put("Saint Kitts and Nevis", "");
        countryCodes.put("Saint Lucia", "");
        countryCodes.put("Saint Vincent and the Grenadines", "");
        countryCodes.put("Samoa", "");
        countryCodes.put("San Marino", "");
        countryCodes.put("Sao Tome and Principe", "");
        countryCodes.put("Saudi Arabia", "");
        countryCodes.put("Senegal", "");
        countryCodes.put("Seychelles", "");
        countryCodes.put("Sierra Leone", "");
        countryCodes.put("Singapore", "");
        countryCodes.put("Slovenia", "");
        countryCodes.put("Slovak Republic", "");
        countryCodes.put("Solomon Islands", "");
        countryCodes.put("Somalia", "");
        countryCodes.put("South Africa", "");
        countryCodes.put("Spain", "");
        countryCodes.put("Sri Lanka", "");
        countryCodes.put("", "");
        countryCodes.put("St. Pierre and Miquelon", "");
        countryCodes.put("Sudan", "");
        countryCodes.put("Suriname", "");
        countryCodes.put("Svalbard and Jan Mayen Islands", "");
        countryCodes.put("Swaziland", "");
        countryCodes.put("Sweden", "");
        countryCodes.put("Switzerland", "");
        countryCodes.put("Syria", "");
        countryCodes.put("Taiwan", "");
        countryCodes.put("Tajikistan", "");
        countryCodes.put("Tanzania", "");
        countryCodes.put("Thailand", "");
        countryCodes.put("Togo", "");
        countryCodes.put("Tokelau", "");
        countryCodes.put("Tonga", "");
        // Trinidad and Tobago becomes TT and looks up meet_country_tt. An input such as trinidad
        // and tobago in lower case misses the key and is used directly instead.
        countryCodes.put("Trinidad and Tobago", "TT");
        countryCodes.put("Tunisia", "");
        countryCodes.put("Turkey", "");
        countryCodes.put("Turkmenistan", "");
        countryCodes.put("Turks and Caicos Islands", "");
        countryCodes.put("Tuvalu", "");
        countryCodes.put("Uganda", "");
        countryCodes.put("Ukraine", "");
        countryCodes.put("United Arab Emirates", "");
        countryCodes.put("United Kingdom", "");
        countryCodes.put("United States", "");
        countryCodes.put("US Minor Outlying Islands", "");
        countryCodes.put("Uruguay", "");
        countryCodes.put("USSR (former)", "");
        countryCodes.put("Uzbekistan", "");
        countryCodes.put("Vanuatu", "");
        countryCodes.put("Vatican City State (Holy See)", "");
        countryCodes.put("Venezuela", "");
        countryCodes.put("", "");
        countryCodes.put("Virgin Islands (British)", "");
        countryCodes.put("Virgin Islands (U.S.)", "");
        countryCodes.put("Wallis and Futuna Islands", "");
        countryCodes.put("Western Sahara", "");
        countryCodes.put("Yemen", "");
        countryCodes.put("", "");
        countryCodes.put("Zambia", "");
        countryCodes.put("Zaire", "");
        countryCodes.put("Zimbabwe", "");
    }

    /**
     * 根据国家码获取国旗资源id，找不到则返回默认国家旗帜
     * param country 国家码
     * return resource id
     */

    public static int getCountryFlagResId(final String country) {
        // Uses meet_country_unknown as the fallback flag.
        return getCountryFlagResId(country, R.drawable.meet_country_unknown);
    }

    /**
     * 根据国家码获取国旗资源id，找不到则返回默认国家旗帜
     * param country 国家码
     * return resource id
     */
    public static int getCountryFlagResId(String country, int defaultFlagID) {
        // 0 is what getIdentifier returns when no resource matches, so 0 doubles as the not-found
        // marker checked below.
        int mResId = 0;
        // Null or empty input returns the fallback before any lookup, so the toLowerCase call
        // below never sees null.
        if (TextUtils.isEmpty(country)) {
            return defaultFlagID;
        }

        // A string that is not a key is treated as a code already. For example, US skips this
        // branch and becomes meet_country_us.
        if (countryCodes.containsKey(country)) {
            country = countryCodes.get(country);
        }
        country = country.toLowerCase(Locale.ROOT);
        // Example: Myanmar maps to MM, lowercases to mm and gives meet_country_mm.
        String resStr = "meet_country_" + country;
        try {
            // getIdentifier searches drawables in this app's own package by name at runtime and
            // yields 0 when nothing has that name.
            mResId = MeetCharmingApp.getContext().getResources()
                    .getIdentifier(resStr, "drawable",
                            MeetCharmingApp.getContext().getPackageName());
        } catch (Exception e) {
            // Any exception from the context or resources lookup becomes 0, which then takes the
            // fallback path.
            mResId = 0;
        }
        // Both a failed lookup and a caught exception end here, so the method returns 0 only when
        // defaultFlagID itself is 0.
        if (mResId == 0) {
            mResId = defaultFlagID;
        }
        return mResId;
    }

    /**
     * Maps null and empty to an empty string and returns any other input unchanged.
     */
    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
