package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * One digit box of a code (OTP or CVV) typed box by box; its tag ("1", "2", ...) is its place in
 * the row. Backspace tells the DeletePress listener the tag and whether the box was empty, so
 * focus can move back.
 */
public class OtpEditText extends AppCompatEditText {

    private DeletePress deletePress;

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeletePressListener(DeletePress deletePress) {
        this.deletePress = deletePress;
    }

    /**
     * Shows one digit, as when a code read from an SMS is filled in.
     */
    public void setText(char digit) {
        setText(String.valueOf(digit));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Soft keyboards delete through the input connection; one backspace goes on as a key event.
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0) {
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && deletePress != null) {
            String tag = String.valueOf(getTag());
            if (getText().length() == 0) {
                deletePress.onEmptyDeletePress(tag);
            } else {
                deletePress.onNonEmptyDeletePress(tag);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface DeletePress {
        void onEmptyDeletePress(String viewTag);

        void onNonEmptyDeletePress(String viewTag);
    }
}
