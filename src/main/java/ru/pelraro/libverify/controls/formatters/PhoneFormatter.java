/*
 * Parses what is typed with libphonenumber, always as an international number, and writes it back
 * formatted. afterTextChanged parses the field's digits and posts onPhoneInfoChanged to the main
 * looper. That run re-reads the field and rebuilds its text with an AsYouTypeFormatter. Only if
 * the text differs does it write it back, with the formatting flag raised so the text-change
 * callback this causes is ignored. The listener is told after every parse, failed ones included.
 */
package ru.pelraro.libverify.controls.formatters;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Formats the international phone number typed into a field as it is typed ("+7 912 345-67-89"), and tells its
 * listener what the number is: its country (the info; none while the number can't be told) and whether it is a
 * whole, valid number. The number is read after each edit; the field is rewritten and the listener told once the
 * edit is over, as posted runs.
 */
public class PhoneFormatter implements TextWatcher {

    /** Told of each new info of the number. */
    public interface Listener {
        void onPhoneInfoChanged(Phonenumber.PhoneNumber info, boolean valid);
    }

    private static final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    private final EditText field;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only while onPhoneInfoChanged rewrites the field; setText fires afterTextChanged
     * synchronously, and without this guard each rewrite would post another parse.
     */
    private boolean formatting;

    public PhoneFormatter(EditText field, Listener listener) {
        this.field = field;
        this.listener = listener;
        field.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        final Phonenumber.PhoneNumber info;
        try {
            // With a null default region the parser needs the leading "+", which digits() always
            // supplies; an empty field gives a bare "+", which throws and lands in the catch.
            info = util.parse(digits(s), null);
        } catch (NumberParseException e) {
            handler.post(new Runnable() {
                /**
                 * Reports phone info as changed with null data, true and false.
                 */
                public void run() {
                    onPhoneInfoChanged(null, true, false);
                }
            });
            return;
        }
        // Validity comes from the text as it was at this edit, while the posted run formats
        // whatever the field holds when it runs.
        final boolean valid = util.isValidNumber(info);
        handler.post(new Runnable() {
            public void run() {
                onPhoneInfoChanged(info, true, valid);
            }
        });
    }

    /** The number as typed, "+" and its digits. */
    private static String digits(CharSequence text) {
        // Every non-digit, a typed "+" included, is dropped and a single "+" put in front, so "8
        // (912)" reads as "+8912"; isDigit also accepts non-ASCII digits.
        StringBuilder digits = new StringBuilder("+");
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        return digits.toString();
    }

    /** The number has this info now (null: not yet a number); with reformat, the field shows it formatted. */
    void onPhoneInfoChanged(Phonenumber.PhoneNumber info, boolean reformat, boolean valid) {
        if (reformat) {
            String digits = digits(field.getText());
            String text = digits;
            // A lone "+" is left as it is; longer input is fed one character at a time, "+" first,
            // to a fresh formatter for region "ZZ", and its last output is the new text.
            if (digits.length() > 1) {
                AsYouTypeFormatter typing = util.getAsYouTypeFormatter("ZZ");
                for (int i = 0; i < digits.length(); i++) text = typing.inputDigit(digits.charAt(i));
            }
            // Writing only on a difference leaves an already formatted field alone; after a write
            // the cursor goes to the end, so an edit in mid-number moves it there.
            if (!text.contentEquals(field.getText())) {
                formatting = true;
                field.setText(text);
                field.setSelection(text.length());
                formatting = false;
            }
        }
        // The listener may be null; it is called after the rewrite, so it sees the field already
        // formatted.
        if (listener != null) listener.onPhoneInfoChanged(info, valid);
    }
}
