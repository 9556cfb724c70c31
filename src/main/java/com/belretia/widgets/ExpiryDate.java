package com.belretia.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The card expiry field. The digits typed, MMYY, show as "MM/YY"; getMonth gives "MM" and getYear
 * "20YY", each empty until all of its digits are typed.
 */
public class ExpiryDate extends AppCompatEditText {

    public ExpiryDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The slash goes in once the year starts, so deleting it takes no extra key.
                String digits = getDigits();
                String text = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
                if (!text.equals(s.toString())) {
                    s.replace(0, s.length(), text);
                }
            }
        });
    }

    private String getDigits() {
        return getText().toString().replaceAll("[^0-9]", "");
    }

    public String getMonth() {
        String digits = getDigits();
        return digits.length() >= 2 ? digits.substring(0, 2) : "";
    }

    public String getYear() {
        String digits = getDigits();
        return digits.length() == 4 ? "20" + digits.substring(2) : "";
    }
}
