/*
 * Static, stateless checks on Android form widgets; each reads a widget's text or selection state
 * and returns a boolean, trimming text before every text test.
 */
package com.jalnonex.bookdelievery.constant;

import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ValidateHelper { 

    public static boolean validateEditText(EditText editText) {
        if (editText == null) {
            return false;
        }
        // Whitespace-only text counts as empty, so "  " yields false.
        return editText.getText().toString().trim().length() != 0;
    }
    public static boolean validateTextView(TextView tv) {
        if (tv == null) {
            return false;
        }
        return tv.getText().toString().trim().length() != 0;
    }
  

    public static final boolean validateEmail(EditText str) {
        String email = str.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    public static final boolean isValidPhoneNumber(EditText str) {
        if (str == null) {
            return false;
        }
        // Any non-blank text passes; digits and format are not examined.
        return str.getText().toString().trim().length() != 0;
    }

    public static final boolean validateMatchPassword(EditText password, EditText confirm)
    {

        // The comparison uses trimmed text and is case-sensitive: "abc " matches "abc", but "ABC"
        // does not.
        if(!password.getText().toString().trim().equals(confirm.getText().toString().trim()))
        {
            return false;
        }
        return true;
    }

    public static boolean validateValueIsNotZero(String value) {
        if (value == null) {
            return false;
        }
        if (value.trim().length() == 0) {
            return false;
        }
        // Parsing is reached only after Utils.isNumeric accepts the trimmed text.
        if(!Utils.isNumeric(value.trim()))
        {
            return false;
        }

        // Only strictly positive numbers pass: "0" and "-3" give false, "2.5" gives true.
        return Double.parseDouble(value.trim())>0;
    }

    public static boolean validateRadioButtonIsChecked(RadioGroup radioGroup) {
        // RadioGroup reports -1 when no button in the group is checked.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    public static boolean validateCheckboxChecked(CheckBox checkbox) {
            boolean isValid = true;
            // The result is simply the checkbox's checked state.
            if (checkbox.isChecked()) {
                isValid = true;


            } else {
                isValid = false;
            }
            return isValid;
    }
}
