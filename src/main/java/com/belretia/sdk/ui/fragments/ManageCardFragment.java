/*
 * Shows the user's saved cards in a vertical list and lets them delete one or go on to add a new
 * card. onCreateView builds a presenter around this fragment and the CitrusClient, then asks it
 * for the wallet. The presenter answers through onGetWalletSuccess or onGetWalletError, which keep
 * only card entries in savedCardListComplete and fill the list. A delete tap from the adapter
 * opens a confirmation dialog, and confirming asks the presenter to delete;
 * onDeletePayOptionSuccess then drops that entry and refreshes the adapter. Progress dialogs and
 * navigation go through the hosting activity, which must implement FragmentCallbacks.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenter.ICardListFragmentPresenter;
import com.belretia.sdk.presenter.fragmentPresenterImpl.ICardListFragmentPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.adapters.CardListAdapter;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.SimpleDividerItemDecoration;
import com.belretia.sdk.view.fragmentView.ICardListView;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 *<code>ManageCardFragment</code>
 *
 * This class is based on Fragment to show the card list and its response
 *
 **/
public class ManageCardFragment extends Fragment implements CardListAdapter.ManageCardListener , ICardListView{
    private static final String TAG = "CardListFragment$";
    private CardListAdapter cardListAdapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the presenter callbacks check
     * isAdded before using it.
     */
    private FragmentCallbacks mListener;
    private RecyclerView cardList;
    private View layout;
    /**
     * Holds only CardOption entries from the latest wallet response, and its indexes match the
     * adapter positions passed to deleteItem and onDeletePayOptionSuccess. It stays null until the
     * first successful response.
     */
    private List<PaymentOption> savedCardListComplete;
    private CustomDrawableTextView btnAddCard;
    /**
     * Created in onCreateView, and it reports results back through the ICardListView methods of
     * this fragment.
     */
    private ICardListFragmentPresenter iCardListFragmentPresenter;

    public static ManageCardFragment newInstance() {
        return new ManageCardFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_list, container, false);

        // The presenter must exist before getWallet is called below.
        iCardListFragmentPresenter = new ICardListFragmentPresenterImpl(this, CitrusClient.getInstance(getActivity()));

        cardList = (RecyclerView) layout.findViewById(R.id.manage_card_recycler_view);
        btnAddCard = (CustomDrawableTextView) layout.findViewById(R.id.btn_add_new_card);

        PPLogger.getInstance().d(TAG + " Getting card list");

        // The layout manager is set here, before showCardList ever attaches an adapter.
        initCardList();
        initListeners();

        // The fetch starts last because its callbacks use layout and cardList, which are ready by
        // this point.
        iCardListFragmentPresenter.getWallet();

        return layout;
    }

    private void initListeners() {
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands AddCardFragment to the host, which replaces the current screen and keeps
                // the back stack.
                mListener.navigateWithReplaceBackStack(AddCardFragment.newInstance("trans_add_money",
                                "",
                                true,
                                true,
                                false),
                        2);

            }
        });
    }

    private void initCardList() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cardList.setLayoutManager(llm);
    }

    private void showCardList() {
        PPLogger.getInstance().d(TAG + " Show card list");

        // An empty or missing list only logs here; the "no saved cards" message comes from the
        // wallet callbacks.
        if (savedCardListComplete != null && !savedCardListComplete.isEmpty()) {

            cardListAdapter = new CardListAdapter(getActivity(), savedCardListComplete, this);
            cardList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            cardList.setAdapter(cardListAdapter);
        } else {
            PPLogger.getInstance().d(TAG + " List Empty");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentCallbacks fails here at attach time, with a
        // message naming the context, rather than later on first use.
        try {
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the finished host is not referenced; later callbacks skip it through their
        // isAdded checks.
        mListener = null;
    }

    @Override
    public void deleteItem(int position) {
        // Example: with three cards, tapping the second row gives position 1, and the dialog shows
        // savedCardListComplete.get(1). Nothing opens once the fragment is detached.
        if (savedCardListComplete != null && !savedCardListComplete.isEmpty() && isAdded()) {
            showSavedCardDeleteDialog(savedCardListComplete.get(position), position);
        }
    }

    private void showSavedCardDeleteDialog(final PaymentOption paymentOption, final int position) {

        final Dialog deleteSavedCardDialog = new Dialog(getActivity());
        deleteSavedCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(getActivity(),
                R.layout.dialog_saved_card_delete, null);
        TextView bankNameText = (TextView) dialogView.findViewById(R.id.card_bank_name);
        final TextView cardNumberText = (TextView) dialogView.findViewById(R.id.card_cardNumber);
        final TextView cardExpiryText = (TextView) dialogView.findViewById(R.id.card_cardExpiry);
        final ImageView cardTypeImage = (ImageView) dialogView.findViewById(R.id.card_cardType_image);
        ImageView deleteCardImage = (ImageView) dialogView.findViewById(R.id.img_delete_Card);
        final ImageView imgBankLogo = (ImageView) dialogView.findViewById(R.id.bank_logo);
        LinearLayout autoLoadSwitchCardLayout = (LinearLayout) dialogView.findViewById(R.id.autoLoadSwitch_card_layout);
        TextView tempCardNameText = (TextView) dialogView.findViewById(R.id.temp_card_name);

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel_saved_card);
        TextView deleteButton = (TextView) dialogView.findViewById(R.id.btn_delete_saved_card);
        // The cast holds because onGetWalletSuccess adds only CardOption entries to the list.
        CardOption cardOption = (CardOption) paymentOption;
        autoLoadSwitchCardLayout.setVisibility(View.GONE);

        bankNameText.setText(getString(R.string.default_bank_name));
        tempCardNameText.setText(Utils.getTempCardName(cardOption, getActivity()));

        // Image callbacks can arrive after the fragment or activity is gone, so both of them check
        // isAdded and isFinishing before touching the views. On failure the error bitmap passed in
        // is shown instead.
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable
                            = new BitmapDrawable(getActivity().getResources(), bitmap);
                    imgBankLogo.setImageDrawable(bitmapDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap errorBitmap) {
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable
                            = new BitmapDrawable(getActivity().getResources(), errorBitmap);
                    imgBankLogo.setImageDrawable(bitmapDrawable);
                }
            }
        });
        deleteCardImage.setVisibility(View.GONE);

        cardNumberText.setText(Utils.getProcessedNumber(cardOption.getCardNumber()));
        // The scheme's icon name is upper-cased before AssetsHelper maps it to a card image key.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(cardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable
                            = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setImageDrawable(bitmapDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap errorBitmap) {
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable
                            = new BitmapDrawable(getActivity().getResources(), errorBitmap);
                    cardTypeImage.setImageDrawable(bitmapDrawable);
                }
            }
        });

        // The expiry is shown as the card option returns it, while the number goes through
        // Utils.getProcessedNumber above.
        cardExpiryText.setText(cardOption.getCardExpiry());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSavedCardDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSavedCardDialog.dismiss();
                // Delete only after the dialog has had time to close
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter reports success through onDeletePayOptionSuccess with this
                        // same position, so the list must not be reordered in the meantime.
                        iCardListFragmentPresenter.deletePaymentOption(paymentOption, position);

                    }
                }, 400L);

            }
        });

        // A transparent window background means only the background that Utils sets on dialogView
        // is visible around the content.
        deleteSavedCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteSavedCardDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogView, getActivity());

        // The content is attached only after every view and listener is configured, and then the
        // dialog is shown.
        deleteSavedCardDialog.setContentView(dialogView);
        deleteSavedCardDialog.show();
    }

    @Override
    public void showProgress(int message) {
        // The presenter may call after the activity has finished or the fragment has detached,
        // when mListener is null, so the call is skipped then.
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()){
            mListener.showProgressDialog(false, getString(message));
        }

    }

    @Override
    public void hideProgress() {
        // Same guard as showProgress, so the dismissal is skipped without a live host.
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()){
            mListener.dismissProgressDialog();
        }

    }

    @Override
    public void onGetWalletSuccess(List<PaymentOption> paymentOptions) {
        // The list is rebuilt on every response, so cards from an earlier fetch are dropped, even
        // when the fragment is no longer added.
        savedCardListComplete = new ArrayList<>();
        PPLogger.getInstance().d(TAG + " getWallet success ");
        if(isAdded()){
            for (PaymentOption paymentOption : paymentOptions) {

                PPLogger.getInstance().d(TAG + " payment Option " + paymentOption.toString());

                // Other payment option types are skipped, so the list positions count cards only.
                if (paymentOption instanceof CardOption) {
                    CardOption cardOption = (CardOption) paymentOption;

                    PPLogger.getInstance().d(TAG + " Card Number " + cardOption.getCardNumber());

                    savedCardListComplete.add(cardOption);
                }
            }

            if (!savedCardListComplete.isEmpty()) {
                showCardList();
            } else {
                // A wallet with no cards gets a short snackbar instead of a list.
                Snackbar.make(layout, getString(R.string.text_no_saved_cards), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onGetWalletError(CitrusError error) {
        PPLogger.getInstance().d(TAG + " getWallet failure " + error.getMessage());
        if(isAdded()) {
            // A failed fetch shows the same "no saved cards" message as an empty wallet.
            Snackbar.make(layout, getString(R.string.text_no_saved_cards), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeletePayOptionSuccess(int position) {
        // A detached fragment has no listener, so the deletion is not passed on.
        if (!isAdded())
            return;
        // The host is handed the option before it is removed, because get(position) must run while
        // the entry is still there. Example: deleting position 1 of [A, B, C] passes B, and the
        // list becomes [A, C].
        mListener.onSavedCardDeleted(savedCardListComplete.get(position), position);
        savedCardListComplete.remove(position);
        // The whole list is redrawn, so the rows after the removed one show their new positions.
        cardListAdapter.notifyDataSetChanged();

    }
}
