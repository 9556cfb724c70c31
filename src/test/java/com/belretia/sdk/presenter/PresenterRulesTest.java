/*
 * Drives three presenters with views made by a dynamic Proxy that logs every view call as text,
 * then compares the newest logged call with the expected one. The add-card and withdraw presenters
 * report a validation error as a string resource id plus a field number, so each expected value
 * names both the message and the field at fault. The CVV presenter reports plain message text
 * instead. The add-card case also checks the call count, which shows that each rejected input
 * there produces exactly one view call.
 */
package com.belretia.sdk.presenter;

import android.content.Context;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IAddCardPresenterImpl;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IGetCVVPresenterImpl;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IWithdrawMoneyPresenterImpl;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.view.fragmentView.IAddCardNewFragmentView;
import com.belretia.sdk.view.fragmentView.IGetCvvView;
import com.belretia.sdk.view.fragmentView.IWithdrawMoneyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The presenters' input rules that no screen test reaches: what each bad input makes the view show.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterRulesTest {

    /**
     * Robolectric's application context, handed to each presenter.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every proxy in a test and never cleared, so last() always reads the newest call.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * A view that records each call as its name and arguments.
     */
    private <T> T view(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Arrays.toString renders arguments as "[a, b]", which is the form error() builds;
                // a call with no arguments is logged by its name alone.
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                // Returning null suits void and object return types; a view method with a
                // primitive return type would throw NullPointerException through this proxy.
                return null;
            }
        }));
    }

    private String last() {
        // Throws if no view call has been logged yet.
        return calls.get(calls.size() - 1);
    }

    private static String error(int message, int field) {
        // For example, error(R.string.err_cvv_invalid, 6) gives "showValidationError[" followed by
        // that resource's int id, ", 6]".
        return "showValidationError[" + message + ", " + field + "]";
    }

    @Test
    public void addCardValidationReportsTheFieldOfTheFirstFault() {
        IAddCardPresenterImpl presenter = new IAddCardPresenterImpl(view(IAddCardNewFragmentView.class), context);
        // The field numbers used here are 1 for an empty number, 5 for an invalid number, 3 for an
        // empty expiry, 4 for an invalid expiry and 6 for the CVV.
        presenter.savePayOption("", "12", "2099", "123", "trans_quick_pay", false);
        assertEquals(error(R.string.err_card_number_empty, 1), last());
        presenter.savePayOption("4111111111111112", "12", "2099", "123", "trans_quick_pay", false);
        assertEquals(error(R.string.err_card_number_invalid, 5), last());
        presenter.savePayOption("4111111111111111", "", "", "123", "trans_quick_pay", false);
        assertEquals(error(R.string.err_expiry_empty, 3), last());
        presenter.savePayOption("4111111111111111", "01", "2020", "123", "trans_quick_pay", false);
        // 01/2020 is a past date, so this expiry is invalid rather than empty.
        assertEquals(error(R.string.err_expiry_invalid, 4), last());
        presenter.savePayOption("4111111111111111", "12", "2099", "", "trans_quick_pay", false);
        assertEquals(error(R.string.err_cvv_invalid, 6), last());
        // AMEX takes four CVV digits.
        presenter.savePayOption("378282246310005", "12", "2099", "123", "trans_quick_pay", false);
        assertEquals(error(R.string.err_cvv_invalid, 6), last());
        // Six attempts produced six view calls, so each rejected input produced exactly one view
        // call.
        assertEquals(6, calls.size());
    }

    @Test
    public void withdrawValidationChecksAmountBalanceAndAccount() {
        IWithdrawMoneyPresenterImpl presenter = new IWithdrawMoneyPresenterImpl(view(IWithdrawMoneyView.class), context);
        // The second argument is the balance as text; a zero amount is refused.
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("0"), "123456", "A User", "HDFC0001234"), "1000");
        assertEquals(error(R.string.err_withdraw_amount, 4), last());
        // 5001 is refused even with a 9000 balance, so the amount has a limit that applies
        // regardless of the balance.
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("5001"), "123456", "A User", "HDFC0001234"), "9000");
        assertEquals(error(R.string.err_withdraw_amount, 4), last());
        // 1500 against a balance of 1000 gives the balance message, on the same field 4.
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("1500"), "123456", "A User", "HDFC0001234"), "1000");
        assertEquals(error(R.string.err_withdraw_amount_balance, 4), last());
        // The name, account and IFSC faults report fields 1, 2 and 3.
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("100"), "123456", "", "HDFC0001234"), "1000");
        assertEquals(error(R.string.err_withdraw_name, 1), last());
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("100"), "", "A User", "HDFC0001234"), "1000");
        assertEquals(error(R.string.err_withdraw_account, 2), last());
        // This code differs from the accepted "HDFC0001234" only in its fifth character.
        presenter.validateWithDrawInfo(new CashoutInfo(new Amount("100"), "123456", "A User", "HDFC1001234"), "1000");
        assertEquals(error(R.string.err_withdraw_ifsc, 3), last());
        // An amount equal to the balance passes; the expected log text uses the same object's
        // toString.
        CashoutInfo good = new CashoutInfo(new Amount("1000"), "123456", "A User", "HDFC0001234");
        presenter.validateWithDrawInfo(good, "1000");
        assertEquals("onValidationSuccess[" + good + "]", last());
    }

    @Test
    public void cvvMustBeThreeDigitsOrFourForAmex() {
        IGetCVVPresenterImpl presenter = new IGetCVVPresenterImpl(view(IGetCvvView.class), context);
        // The cards start with no CVV; the presenter receives the CVV as a separate argument.
        CreditCardOption visa = new CreditCardOption("", "4111111111111111", null, "12", "2099");
        CreditCardOption amex = new CreditCardOption("", "378282246310005", null, "12", "2099");
        Amount amount = new Amount("100");
        presenter.validateDetailsAndStartTxn(visa, "", false, false, true, false, false, false, amount);
        // This presenter reports errors as message text rather than as a resource id and field
        // number.
        assertEquals("showValidationError[Please enter CVV]", last());
        presenter.validateDetailsAndStartTxn(visa, "1234", false, false, true, false, false, false, amount);
        assertEquals("showValidationError[Invalid CVV]", last());
        presenter.validateDetailsAndStartTxn(amex, "123", false, false, true, false, false, false, amount);
        assertEquals("showValidationError[Invalid AMEX CVV]", last());
        presenter.validateDetailsAndStartTxn(amex, "1234", false, false, true, false, false, false, amount);
        // A valid CVV leads to makeCardPayment with the same card object.
        assertEquals("makeCardPayment[" + amex + "]", last());
        // The accepted CVV is written into the card itself.
        assertEquals("1234", amex.getCardCVV());
    }
}
