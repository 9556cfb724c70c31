/*
 * Shared progress contract: showProgress takes a string resource id for the message, and
 * hideProgress removes it.
 */
package com.belretia.sdk.view.fragmentView;

public interface IBaseView {
	void showProgress(int stringId);
	void hideProgress();
}
