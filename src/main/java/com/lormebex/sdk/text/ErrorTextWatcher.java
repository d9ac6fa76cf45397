/*
 * Clears the linked error text on every edit, including text set from code.
 */
package com.lormebex.sdk.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the error text once the input changes.
 */
public class ErrorTextWatcher implements TextWatcher {
    private final TextView errorText;

    public ErrorTextWatcher(TextView errorText) {
        this.errorText = errorText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the change after an edit matters, so the two callbacks above are left empty.
        errorText.setText("");
    }
}
