/*
 * Shows saved cards in RecyclerView rows for managing them, using the same row layout as the
 * auto-load list but with the delete icon shown and wired to a ManageCardListener. The holder only
 * caches views. onBindViewHolder fills them from paymentOptionList, casts each entry to
 * CardOption, and fetches the bank and card-scheme images from AssetDownloadManager, ignoring
 * results once the hosting activity is finishing. The listener receives only a position, and
 * getItemCount reads the list size, so the row count changes only when the shared list changes.
 */
package com.belretia.sdk.ui.adapters;

import android.app.Activity;
import android.content.Context;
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

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder>{

    /**
     * Must be an Activity: the image callbacks cast it to call isFinishing, and any other Context
     * would throw ClassCastException there.
     */
    private Context context;
    private List<PaymentOption> paymentOptionList;
    /**
     * Receives the adapter position of a row whose delete icon was tapped.
     */
    private final ManageCardListener manageCardListener;


    public CardListAdapter(Context context, List<PaymentOption>paymentOptionsList, ManageCardListener manageCardListener) {
        this.context = context;
        this.paymentOptionList = paymentOptionsList;
        this.manageCardListener = manageCardListener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_card_item_manage_cards, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // Throws ClassCastException if the entry at this position is not a CardOption.
        final CardOption cardOption = (CardOption) paymentOptionList.get(position);
        // The auto-load switch is part of the shared row layout and is hidden on every bind.
        holder.autoLoadSwitch_cardLayout.setVisibility(View.GONE);
        holder.card_bankName.setText(context.getString(R.string.default_bank_name));
        //setTempCardName
        holder.temp_card_name.setText(Utils.getTempCardName(cardOption,context));

        //setDefaultBankLogo
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // Updates the view only while the activity is not finishing; success and failure
                // both set the bitmap they are given.
                if(!((Activity) context).isFinishing()){
                    BitmapDrawable icon = new BitmapDrawable(context.getResources(),bitmap);
                    holder.card_bank_logo.setImageDrawable(icon);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if(!((Activity) context).isFinishing()){
                    BitmapDrawable icon = new BitmapDrawable(context.getResources(),bitmap);
                    holder.card_bank_logo.setImageDrawable(icon);
                }
            }
        });
        // Visibility is set on every bind, so it does not depend on the layout's default.
        holder.imgDeleteCard.setVisibility(View.VISIBLE);
        holder.card_cardNumber.setText(cardOption.getCardNumber());
        // Each bind attaches a fresh listener, which reads getAdapterPosition when clicked, so the
        // reported index follows rows that have moved since the bind.
        holder.imgDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageCardListener.deleteItem(holder.getAdapterPosition());
            }
        });
        // The formatted number replaces the raw number set a few lines above.
        String maskedCardNumber = cardOption.getCardNumber();
        holder.card_cardNumber.setText(Utils.getProcessedNumber(maskedCardNumber));
        // The icon name is upper-cased before AssetsHelper maps it to a card asset; a null card
        // scheme would throw NullPointerException here.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(
                cardOption.getCardScheme().getIconName().toUpperCase()),
                new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if(!((Activity) context).isFinishing()){
                            BitmapDrawable icon = new BitmapDrawable(context.getResources(),bitmap);
                            holder.card_cardType.setImageDrawable(icon);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if(!((Activity) context).isFinishing()){
                            BitmapDrawable icon = new BitmapDrawable(context.getResources(),bitmap);
                            holder.card_cardType.setImageDrawable(icon);
                        }
                    }
                });
        holder.card_expiry.setText(cardOption.getCardExpiry());

    }

    @Override
    public int getItemCount() {
        return paymentOptionList.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        TextView card_bankName,temp_card_name, card_cardNumber, card_expiry;
        ImageView card_bank_logo,imgDeleteCard;
        ImageView card_cardType;
        LinearLayout autoLoadSwitch_cardLayout;

        /**
         * Only looks up views; row taps do nothing here, and the delete icon gets its listener
         * during binding.
         */
        CardViewHolder(View itemView) {
            super(itemView);

            card_bankName = (TextView) itemView.findViewById(R.id.card_bank_name);
            temp_card_name = (TextView) itemView.findViewById(R.id.temp_card_name);
            card_bank_logo = (ImageView) itemView.findViewById(R.id.bank_logo);
            card_cardNumber = (TextView) itemView.findViewById(R.id.card_cardNumber);
            card_expiry = (TextView) itemView.findViewById(R.id.card_cardExpiry);
            card_cardType = (ImageView) itemView.findViewById(R.id.card_cardType_image);
            imgDeleteCard = (ImageView) itemView.findViewById(R.id.img_delete_Card);
            autoLoadSwitch_cardLayout = (LinearLayout) itemView.findViewById(R.id.autoLoadSwitch_card_layout);

        }
    }

    /**
     * The implementer maps the position back into the list it supplied and performs the removal.
     */
    public interface ManageCardListener {
        void deleteItem(int adapterPosition);
    }
}
