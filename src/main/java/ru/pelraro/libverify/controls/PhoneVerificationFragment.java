/*
 * Builds the number entry in code: a vertical column holding a phone-type EditText with a TextView
 * under it. The EditText is handed to a PhoneFormatter, which rewrites the field and calls the
 * lambda with the parsed number and whether it is valid. The lambda turns that into the country
 * line. No field keeps the formatter; the EditText's own text-watcher list holds it.
 */
package ru.pelraro.libverify.controls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import ru.pelraro.libverify.controls.formatters.PhoneFormatter;

/**
 * The phone verification screen's number entry: the number, formatted as it is typed, and what it is below it
 * (its country, and whether it is a whole, valid number that a code can be sent to).
 */
public class PhoneVerificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        column.setPadding(32, 32, 32, 32);
        EditText phone = new EditText(inflater.getContext());
        phone.setId(com.dalsaza.lite.R.id.verify_phone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(com.dalsaza.lite.R.string.verify_phone_hint);
        column.addView(phone);
        TextView info = new TextView(inflater.getContext());
        info.setId(com.dalsaza.lite.R.id.verify_phone_info);
        column.addView(info);
        new PhoneFormatter(phone, (number, valid) -> {
            // A null number (text not parseable) maps to "ZZ", the library's unknown region, which
            // is also what an unassigned country code gives; country code 1 gives "US".
            String region = number == null ? "ZZ" : PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(number.getCountryCode());
            // The ternary covers the whole concatenation, so an unknown region shows nothing, not
            // even the incomplete note; "US" shows "United States", plus " · " and the incomplete
            // string while the number is not valid.
            info.setText("ZZ".equals(region) ? "" : new Locale("", region).getDisplayCountry(Locale.US)
                    + (valid ? "" : " · " + getString(com.dalsaza.lite.R.string.verify_phone_incomplete)));
        });
        return column;
    }
}
