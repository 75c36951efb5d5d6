/*
 * Screen that hosts CountrySelectView and turns a tap into an activity result. The chosen key is
 * saved to preferences first, then its telephone code and country name go back in the result
 * intent with RESULT_OK before the screen closes. Leaving with the up arrow or back finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.selnelor.dv.tuya.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;
import com.selnelor.dv.tuya.widget.CountrySelectView;
import com.selnelor.dv.tuya.widget.CountrySelectView.CountryUtils;

import java.util.Objects;

/**
 * Picks the country of a Tuya account; returns its telephone code as "PHONE_CODE" and its name as
 * "COUNTRY_NAME", and remembers it for the next visit.
 */
public class CountrySelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        Toolbar toolbar = findViewById(R.id.country_select_tool_bar);
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so this is non-null; the up arrow it
        // enables is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        CountrySelectView countrySelectView = findViewById(R.id.country_select_list);
        countrySelectView.setOnCountrySelectedListener(key -> {
            CountryUtils.saveCountryKey(this, key);
            Intent data = new Intent();
            // The code has no plus sign: key DE returns "49" here and "Germany" as COUNTRY_NAME.
            data.putExtra("PHONE_CODE", CountryUtils.getCountryNum(key));
            data.putExtra("COUNTRY_NAME", CountryUtils.getCountryTitle(key));
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
