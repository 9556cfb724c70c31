/*
 * Declares the add-money screen's callbacks: show the balance, hide the keyboard, report an error
 * by int id, and move on to the option list.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.classes.Amount;

public interface IAddMoneyView extends IBaseView {
	void showBalance(Amount balance);
	void hideKeyboard();
	void showErrorMessage(int error);
    /**
     * Balance and currency type travel as separate strings.
     */
    void navigateToAddMoneyOptions(String balance, String currencyType);
}
