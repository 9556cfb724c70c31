package com.belretia.sdk.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belretia.sdk.ui.widgets.OtpEditText;

/**
 * Watches one digit box of a row of boxes tagged "1", "2", ... in one parent. A typed digit
 * hides the error label and moves focus to the next box; in the last of the boxes in use it
 * hides the keyboard instead.
 */
public class OtpEditTextWatcher implements TextWatcher {

    private final OtpEditText editText;
    private final Context context;
    private final int boxCount;
    private final OnTextInputFound onTextInputFound;

    public OtpEditTextWatcher(OtpEditText editText, Context context, int boxCount, OnTextInputFound onTextInputFound) {
        this.editText = editText;
        this.context = context;
        this.boxCount = boxCount;
        this.onTextInputFound = onTextInputFound;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            return;
        }
        onTextInputFound.hideLabelOtpError();
        int index = Integer.parseInt(String.valueOf(editText.getTag()));
        if (index < boxCount) {
            View next = ((View) editText.getParent()).findViewWithTag(String.valueOf(index + 1));
            next.requestFocus();
        } else {
            Utils.hideKeyBoard(context, editText.getWindowToken());
        }
    }

    public interface OnTextInputFound {
        void hideLabelOtpError();
    }
}
