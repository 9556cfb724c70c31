package com.belretia.sdk.ui.events;

import com.belretia.sdk.payment.CardOption;

/**
 * Told by the card number watcher what the typed number means so far: its scheme, its text, when
 * to look the bank up and when to drop the bank shown.
 */
public interface OnSchemeChangeListener {
    void onCardSchemeChange(CardOption.CardScheme cardScheme, int length);

    void onTextChanged(CharSequence text, int start, int count);

    void callBinService();

    void resetBankToDefault();
}
