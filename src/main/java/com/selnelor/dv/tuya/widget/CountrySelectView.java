/*
 * ListView that builds its rows from the static CountryUtils table when constructed. One pass over
 * the insertion-ordered map fills a parallel keys list and the display strings, so a row position
 * indexes both. The click handler turns a position back into the ISO key and passes it to the
 * single listener, if one is set. CountryUtils also stores the last chosen key in private
 * SharedPreferences and maps keys to a name, a code or a locale-based default.
 */
package com.selnelor.dv.tuya.widget;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List of countries with their telephone codes ("Germany +49"); a tap reports the country's key
 * (ISO 3166 code) to the listener.
 */
public class CountrySelectView extends ListView {

    public interface OnCountrySelectedListener {
        void onCountrySelected(String key);
    }

    /**
     * Kept in step with the adapter rows: the row at position i shows the COUNTRIES entry whose
     * key is keys.get(i).
     */
    private final List<String> keys = new ArrayList<>();
    /**
     * Only one listener is held; a later call replaces it, and while it is null taps are ignored.
     */
    private OnCountrySelectedListener listener;

    public CountrySelectView(Context context) {
        super(context);
        init(context);
    }

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so views inflated from XML and views created in code get the
     * same rows.
     */
    private void init(Context context) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : CountryUtils.COUNTRIES.entrySet()) {
            keys.add(entry.getKey());
            // Codes are stored without the plus, which the format adds; for example, the DE entry
            // becomes "Germany +49".
            rows.add(String.format("%s +%s", entry.getValue()[0], entry.getValue()[1]));
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        // Positions map straight onto keys because rows and keys were appended together in one
        // loop.
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onCountrySelected(keys.get(position));
            }
        });
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Country table and the country chosen last (kept in the app's preferences).
     */
    public static class CountryUtils {
        /**
         * saveCountryKey and getCountryKey must use this same file name and key.
         */
        private static final String PREFERENCES = "tuya_country";
        private static final String KEY_COUNTRY = "country_key";
        private static final String FALLBACK_KEY = "US";

        /** ISO 3166 code -> {English name, telephone code}. */
        static final Map<String, String[]> COUNTRIES = new LinkedHashMap<>();

        static {
            add("AR", "Argentina", "54");
            add("AU", "Australia", "61");
            add("AT", "Austria", "43");
            add("BE", "Belgium", "32");
            add("BR", "Brazil", "55");
            add("CA", "Canada", "1");
            add("CL", "Chile", "56");
            add("CN", "China", "86");
            add("CZ", "Czech Republic", "420");
            add("DK", "Denmark", "45");
            add("EG", "Egypt", "20");
            add("FI", "Finland", "358");
            add("FR", "France", "33");
            add("DE", "Germany", "49");
            add("GR", "Greece", "30");
            add("HK", "Hong Kong", "852");
            add("HU", "Hungary", "36");
            add("IN", "India", "91");
            add("ID", "Indonesia", "62");
            add("IE", "Ireland", "353");
            add("IL", "Israel", "972");
            add("IT", "Italy", "39");
            add("JP", "Japan", "81");
            add("KR", "Korea", "82");
            add("MY", "Malaysia", "60");
            add("MX", "Mexico", "52");
            add("NL", "Netherlands", "31");
            add("NZ", "New Zealand", "64");
            add("NO", "Norway", "47");
            add("PH", "Philippines", "63");
            add("PL", "Poland", "48");
            add("PT", "Portugal", "351");
            add("RO", "Romania", "40");
            add("RU", "Russia", "7");
            add("SA", "Saudi Arabia", "966");
            add("SG", "Singapore", "65");
            add("SK", "Slovakia", "421");
            add("ZA", "South Africa", "27");
            add("ES", "Spain", "34");
            add("SE", "Sweden", "46");
            add("CH", "Switzerland", "41");
            add("TW", "Taiwan", "886");
            add("TH", "Thailand", "66");
            add("TR", "Turkey", "90");
            add("UA", "Ukraine", "380");
            add("AE", "United Arab Emirates", "971");
            add("GB", "United Kingdom", "44");
            add("US", "United States", "1");
            add("VN", "Vietnam", "84");
        }

        private static void add(String key, String title, String code) {
            // A repeated key would replace the earlier value but keep its original list position.
            COUNTRIES.put(key, new String[]{title, code});
        }

        /** The key chosen last, or null. */
        public static String getCountryKey(Application application) {
            // Returns null until saveCountryKey has stored a key at least once.
            SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COUNTRY, null);
        }

        public static void saveCountryKey(Context context, String key) {
            // apply() writes to disk asynchronously, but the new value is visible to getCountryKey
            // straight away.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_COUNTRY, key).apply();
        }

        /** The phone's country when the table has it, else the United States. */
        public static String getCountryDefault(Application application) {
            Locale locale = application.getResources().getConfiguration().locale;
            String country = locale == null ? null : locale.getCountry();
            // Upper-casing with Locale.US keeps locale-specific case rules out of the code; for
            // example, "de" becomes "DE", which is found, while an empty or unlisted country falls
            // back to "US".
            if (country != null && COUNTRIES.containsKey(country.toUpperCase(Locale.US))) {
                return country.toUpperCase(Locale.US);
            }
            return FALLBACK_KEY;
        }

        public static String getCountryTitle(String key) {
            // A null or unknown key gives null instead of throwing; index 0 holds the English
            // name.
            String[] country = key == null ? null : COUNTRIES.get(key);
            return country == null ? null : country[0];
        }

        public static String getCountryNum(String key) {
            // Index 1 holds the code without a plus, e.g. "GB" gives "44", while "CA" and "US"
            // both give "1".
            String[] country = key == null ? null : COUNTRIES.get(key);
            return country == null ? null : country[1];
        }
    }
}
