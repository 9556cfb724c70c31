/*
 * Shows saved cards in RecyclerView rows with the auto-load switch and delete icon hidden, and
 * hands the tapped row's payment option to an AutoLoadEnableListener. onCreateViewHolder inflates
 * a row, and its holder caches the views and attaches one click listener to the whole row.
 * onBindViewHolder fills those views for a position from the shared paymentOptionList, and
 * requests the bank and card-scheme images from AssetDownloadManager through callbacks. The same
 * list drives the item count, binding and click lookup, so every element must be a CardOption.
 */
package com.belretia.sdk.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.Utils;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;

import java.util.List;

public class AutoLoadCardsAdapter extends RecyclerView.Adapter<AutoLoadCardsAdapter.CardViewHolder>{

    /**
     * Supplies strings and resources, and its isFinishing check stops image callbacks from
     * touching views once the activity is closing.
     */
    private Activity activity;
    /**
     * Held by reference; its size is the item count and adapter positions index it directly.
     */
    private List<PaymentOption> paymentOptionList;
    /**
     * Called without a null check from every row click, so it must be non-null.
     */
    private AutoLoadEnableListener autoLoadEnableListener;

    public AutoLoadCardsAdapter(Activity activity, List<PaymentOption>paymentOptionsList, AutoLoadEnableListener autoLoadEnableListener) {
        this.activity = activity;
        this.paymentOptionList = paymentOptionsList;
        this.autoLoadEnableListener = autoLoadEnableListener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_card_item_manage_cards, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // The cast throws ClassCastException if the list holds any PaymentOption that is not a
        // CardOption.
        final CardOption cardOption = (CardOption) paymentOptionList.get(position);
        // Holders are recycled, so the switch is hidden on every bind rather than once.
        holder.autoLoadSwitch_card_layout.setVisibility(View.GONE);
        holder.card_bankName.setText(activity.getString(R.string.default_bank_name));
        //setTempCardName
        holder.temp_card_name.setText(Utils.getTempCardName(cardOption,activity));

        //setDefaultBankLogo
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            // Both callbacks apply whatever bitmap they receive in the same way, so a failed
            // download still sets the bitmap it is given.
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.imgBankLogo.setImageDrawable(icon);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.imgBankLogo.setImageDrawable(icon);
                }
            }
        });
        // Delete is hidden in this list; a row tap only enables auto-load.
        holder.imgDeleteCard.setVisibility(View.GONE);
        holder.card_cardNumber.setText(cardOption.getCardNumber());
        // The formatted number from getProcessedNumber replaces the raw number set just above.
        String maskedCardNumber = cardOption.getCardNumber();
        holder.card_cardNumber.setText(Utils.getProcessedNumber(maskedCardNumber));
        // A local scheme icon is shown first, and the downloaded bitmap replaces it when a
        // callback arrives while the activity is still running.
        holder.card_cardType.setImageDrawable(cardOption.getOptionIcon(activity));
        // The scheme's icon name is upper-cased before AssetsHelper maps it to a card asset; a
        // null scheme would throw NullPointerException here.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(
                cardOption.getCardScheme().getIconName().toUpperCase()),
                new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if (!activity.isFinishing()) {
                            BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                            holder.card_cardType.setImageDrawable(icon);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if (!activity.isFinishing()) {
                            BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                            holder.card_cardType.setImageDrawable(icon);
                        }
                    }
                });
        holder.card_expiry.setText(cardOption.getCardExpiry());
    }

    @Override
    public int getItemCount() {
        // One row per list entry, with no header or footer rows.
        return paymentOptionList.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        TextView card_bankName, card_cardNumber, card_expiry , temp_card_name;
        ImageView imgBankLogo, imgDeleteCard;
        ImageView card_cardType;
        LinearLayout autoLoadSwitch_card_layout;

        CardViewHolder(View itemView) {
            super(itemView);
            // Created once per holder; it reads the position at click time, so the lookup follows
            // rows that have moved without a rebind.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    autoLoadEnableListener.enableAutoLoadForCard(paymentOptionList.get(position));
                }
            };
            imgBankLogo = (ImageView) itemView.findViewById(R.id.bank_logo);
            card_bankName = (TextView) itemView.findViewById(R.id.card_bank_name);
            temp_card_name = (TextView) itemView.findViewById(R.id.temp_card_name);
            card_cardNumber = (TextView) itemView.findViewById(R.id.card_cardNumber);
            card_expiry = (TextView) itemView.findViewById(R.id.card_cardExpiry);
            card_cardType = (ImageView) itemView.findViewById(R.id.card_cardType_image);
            imgDeleteCard = (ImageView) itemView.findViewById(R.id.img_delete_Card);
            autoLoadSwitch_card_layout = (LinearLayout) itemView.findViewById(R.id.autoLoadSwitch_card_layout);
            // The whole row is the click target, not any single child view.
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Implemented by the host to act on the card chosen for auto-load.
     */
    public interface AutoLoadEnableListener {
        void enableAutoLoadForCard(PaymentOption paymentOption);
    }
}
