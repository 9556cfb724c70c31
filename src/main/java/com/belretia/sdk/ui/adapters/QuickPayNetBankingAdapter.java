/*
 * Lists bank entries followed by one extra "view more" row, and tracks a single selected bank.
 * getItemCount reports bankCIDList.size() + 1, and onBindViewHolder treats any position at or past
 * the list size as the view-more row, hiding the bank label there. Tapping a bank row stores its
 * position in mSelectedItem, passes the chosen BankCID to the QuickPayStaticBankItemListener, and
 * rebinds all rows so only that position shows as selected. Tapping the view-more row calls
 * onViewMoreBanksClick instead. Bank logos are fetched by CID from AssetDownloadManager and drawn
 * above the bank name.
 */
package com.belretia.sdk.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretia.sdk.BankCID;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.Utils;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.BitmapCallBack;

import java.util.ArrayList;

/**
 * Adapter helps in inflating static bank list
 */
public class QuickPayNetBankingAdapter extends RecyclerView.Adapter<QuickPayNetBankingAdapter.ViewHolder> {

    // Listener notified when a bank or the view more item is clicked
    private final QuickPayStaticBankItemListener quickPayStaticBankItemListener;
    /**
     * Used for colors, resources and building the selector background.
     */
    private final Context context;
    /**
     * Positions 0 to size-1 are banks, and position size is the view-more row.
     */
    private final ArrayList<BankCID> bankCIDList;
    /**
     * -1 means nothing is selected; it never equals a bound position, so no bank row starts
     * highlighted.
     */
    private int mSelectedItem = -1;
    private int mSelectedOldPosition = -1;

    public QuickPayNetBankingAdapter(Context context, ArrayList<BankCID> bankCIDList, QuickPayStaticBankItemListener quickPayStaticBankItemListener) {
        this.context = context;
        this.bankCIDList = bankCIDList;
        this.quickPayStaticBankItemListener = quickPayStaticBankItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.static_bank_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
            //If view_more_item_bottom position then inflate more banks field and hide others
            if (position >= bankCIDList.size()) {
                // With 3 banks, getItemCount is 4, and position 3 lands in this branch.
                holder.view_more_bank.setVisibility(View.VISIBLE);
                holder.static_bank_item.setVisibility(View.GONE);
                // This listener is set only on the view-more label; bank rows use the holder's own
                // click handler.
                holder.view_more_bank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quickPayStaticBankItemListener.onViewMoreBanksClick();
                    }
                });
            } else {
                holder.view_more_bank.setVisibility(View.GONE);
                holder.static_bank_item.setVisibility(View.VISIBLE);

                // A new selector background built from light gray is created on each bind.
                holder.static_bank_item_layout.setBackgroundDrawable(Utils.makeSelectorStaticBankItem(context, ContextCompat.getColor(context, R.color.light_gray)));

                // Selection is recomputed on every bind, so after notifyDataSetChanged the old
                // highlight clears and only the new position shows as selected.
                holder.static_bank_item_layout.setSelected(position == mSelectedItem);
                // The label shows the name shortened by Utils.getBankShortName.
                holder.static_bank_item.setText(Utils.getBankShortName(bankCIDList.get(holder.getAdapterPosition()).getName()));
                // The logo is set as the top compound drawable of the label, from the bitmap
                // passed to either callback.
                AssetDownloadManager.getInstance().getBankBitmap(bankCIDList.get(holder.getAdapterPosition()).getCID(), new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        BitmapDrawable icon = new BitmapDrawable(context.getResources(), bitmap);
                        holder.static_bank_item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        BitmapDrawable icon = new BitmapDrawable(context.getResources(), bitmap);
                        holder.static_bank_item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    }
                });
            }


    }


    @Override
    public int getItemCount() {
        // The extra 1 is the trailing view-more row.
        return (bankCIDList.size() + 1);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView static_bank_item,view_more_bank;
        RelativeLayout static_bank_item_layout;

        ViewHolder(View itemView) {
            super(itemView);
            static_bank_item = (TextView) itemView.findViewById(R.id.wallet_netbank_sbi);
            view_more_bank = (TextView) itemView.findViewById(R.id.view_more_bank);
            static_bank_item_layout = (RelativeLayout)itemView.findViewById(R.id.static_bank_item_layout);
            // The holder itself handles taps on the bank layout.
            static_bank_item_layout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Taps on the view-more position fall outside the bank range and are ignored here, as
            // are taps while the rows are being rebound.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < bankCIDList.size()) {
                // Stores the position before notifying the listener, then notifyDataSetChanged
                // rebinds every row so their selected state is refreshed.
                mSelectedItem = getAdapterPosition();
                quickPayStaticBankItemListener.onBankSelected(bankCIDList.get(mSelectedItem));
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Listens for action events in the static bank item list
     */
    public interface QuickPayStaticBankItemListener {
        /**
         * Receives the BankCID at the tapped position.
         */
        void onBankSelected(BankCID bankCIDItem);
        /**
         * Called when the trailing view-more row is tapped.
         */
        void onViewMoreBanksClick();
    }

}
