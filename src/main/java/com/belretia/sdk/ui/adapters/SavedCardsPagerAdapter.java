/*
 * Pager of saved payment cards in which page 0 is an "add new card" tile and page n shows saved
 * card n-1. The page count is fixed at construction as the list size plus one. Tapping a card page
 * records the previous and new selection and reports both to OnCardClickListener. The highlight is
 * drawn only when a page is instantiated, and getItemPosition returns POSITION_NONE, so pages are
 * rebuilt, and the highlight moves, only when the pager recreates them. Bank and card-scheme
 * images load asynchronously through AssetDownloadManager. Each callback casts the context to
 * Activity and skips the update once it is finishing, so the context must be an Activity.
 */
package com.belretia.sdk.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;
import com.google.gson.Gson;

import java.util.List;

public class SavedCardsPagerAdapter extends PagerAdapter {
    /**
     * Fixed when the adapter is built; later changes to the list are not reflected in the page
     * count.
     */
    private final int count;
    /**
     * Pager positions of the selected card page and the one selected before it; -1 means none.
     * Because page 0 is the add tile, list entry n sits at position n+1.
     */
    private int itemSelectedCurrentPosition = -1;
    private int itemSelectedOldPosition = -1;
    private final List<PaymentOption> paymentCardOptionList;
    Context mContext;
    LayoutInflater mLayoutInflater;
    OnCardClickListener onCardClickListener;
    private Context context;

    private static final String AUTOLOAD_ACTIVE = "Active";

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged. That rebuild is the only path by which a new selection gets its
        // highlight drawn.
        return POSITION_NONE;
    }

    public SavedCardsPagerAdapter(Context context, List<PaymentOption> paymentCardOptionList, OnCardClickListener onCardClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.context = context;
        this.onCardClickListener = onCardClickListener;
        this.paymentCardOptionList = paymentCardOptionList;
        // One extra page for the add-card tile. An empty card list gives a count of 1, showing
        // only that tile.
        count = paymentCardOptionList.size() + 1;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.saved_card_item, container, false);
        final RelativeLayout highlighterLayout = (RelativeLayout) itemView.findViewById(R.id.saved_card_highlighter_layout);
        LinearLayout addNewCardLayout = (LinearLayout) itemView.findViewById(R.id.layout_saved_item_add_new_card);
        RelativeLayout innerLayout = (RelativeLayout) itemView.findViewById(R.id.saved_card_inner_layout);

        TextView cardNumberText = (TextView) itemView.findViewById(R.id.card_cardNumber);
        TextView cardCVVText = (TextView) itemView.findViewById(R.id.card_cardExpiry);
        TextView cardBankName = (TextView) itemView.findViewById(R.id.card_bank_name);
        final ImageView cardBankImage = (ImageView) itemView.findViewById(R.id.bank_logo);
        TextView cardName = (TextView) itemView.findViewById(R.id.temp_card_name);
        CustomDrawableTextView addNewCardText = (CustomDrawableTextView) itemView.findViewById(R.id.add_new_card);
        final ImageView cardTypeImage = (ImageView) itemView.findViewById(R.id.card_cardType_image);

        LinearLayout autoLoadSwitchLayout = (LinearLayout) itemView.findViewById(R.id.autoLoadSwitch_card_layout);

        highlighterLayout.setTag(position);
        // The auto-load switch is hidden on every page, card pages included.
        autoLoadSwitchLayout.setVisibility(View.GONE);

        // Page 0 is the "add new card" page; saved cards start at page 1
        if (position == 0) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClickListener.onAddCardClick();
                }
            });
            addNewCardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClickListener.onAddCardClick();
                }
            });
            cardBankName.setText(context.getString(R.string.default_bank_name));

            // The bank logo is requested with a fixed id. Both success and failure set whatever
            // bitmap the callback delivers. The finishing check keeps a late callback from
            // touching views of a closing Activity.
            AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack(){

                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        cardBankImage.setImageDrawable(bitmapDrawable);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        cardBankImage.setImageDrawable(bitmapDrawable);
                    }
                }

            });

            if(paymentCardOptionList.size() != 0){
            CardOption cardOption = (CardOption) paymentCardOptionList.get(position);

                cardNumberText.setText(Utils.getProcessedNumber(cardOption.getCardNumber()));
                cardTypeImage.setImageDrawable(cardOption.getOptionIcon(mContext));
                // The scheme icon name is uppercased and mapped by AssetsHelper.getCard to the key
                // for the downloaded card image. The local icon set just before stays until the
                // download arrives.
                AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(cardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack(){
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if (!((Activity)context).isFinishing() ) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                            cardTypeImage.setImageDrawable(bitmapDrawable);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if (!((Activity)mContext).isFinishing() ) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                            cardTypeImage.setImageDrawable(bitmapDrawable);
                        }
                    }

                });
                cardCVVText.setText(cardOption.getCardExpiry());

            }
            addNewCardLayout.setVisibility(View.VISIBLE);
            innerLayout.setVisibility(View.INVISIBLE);
        } else {
            // Only the page matching the last tapped position gets the highlighted background. The
            // padding on all sides leaves a border of that background showing around the card
            // content.
            if (itemSelectedCurrentPosition == position) {
                // View.setBackground exists only from API 16 (JELLY_BEAN); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    highlighterLayout.setBackground(Utils.getCustomDrawable(context, Utils.getPrimaryColor(context),
                            false, 1, 8, true));
                } else {
                    highlighterLayout.setBackgroundDrawable(Utils.getCustomDrawable(context, Utils.getPrimaryColor(context),
                            false, 1, 8, true));
                }

                highlighterLayout.setPadding(Utils.getPixelSize(2, context), Utils.getPixelSize(2, context),
                        Utils.getPixelSize(2, context), Utils.getPixelSize(2, context));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is recorded and reported but not redrawn here. With page 2
                    // selected, tapping page 3 reports (3, 2); a first tap on page 1 reports (1,
                    // -1).
                    itemSelectedOldPosition = itemSelectedCurrentPosition;
                    itemSelectedCurrentPosition = position;
                    onCardClickListener.onSavedCardClick(itemSelectedCurrentPosition, itemSelectedOldPosition);
                }
            });
            cardBankName.setText(context.getString(R.string.default_bank_name));

            AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack(){
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        cardBankImage.setImageDrawable(bitmapDrawable);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        cardBankImage.setImageDrawable(bitmapDrawable);
                    }
                }

            });

            // Shifts by one for the add tile, so pager page 1 shows list entry 0.
            final CardOption cardOption = (CardOption) paymentCardOptionList.get(position - 1);
            cardName.setText(Utils.getTempCardName(cardOption,context));
            cardNumberText.setText(Utils.getProcessedNumber(cardOption.getCardNumber()));
            cardTypeImage.setImageDrawable(cardOption.getOptionIcon(mContext));
            AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(cardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        cardTypeImage.setImageDrawable(bitmapDrawable);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (!((Activity)context).isFinishing() ) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        cardTypeImage.setImageDrawable(bitmapDrawable);
                    }
                }
            });
            cardCVVText.setText(cardOption.getCardExpiry());

            innerLayout.setVisibility(View.VISIBLE);
            addNewCardLayout.setVisibility(View.INVISIBLE);
        }
        // PagerAdapter requires the page to be added to the container here; destroyItem removes
        // it.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Reads the stored auto-load subscription JSON and returns false when it is null or empty. It
     * parses the JSON with Gson and strips all whitespace from the subscribed card, so "1234 5678"
     * becomes "12345678". It returns true only when that string equals this card's number and the
     * status is exactly "Active".
     */
    private boolean compareCardForAutoLoad(CardOption cardOption) {
        String autoLoadSubscriptionResponseString = PreferenceManager.getInstance().getAutoLoadSubscriptionResponse();
        if (TextUtils.isEmpty(autoLoadSubscriptionResponseString)) {
            return false;
        }
        SubscriptionResponse subscriptionResponse = new Gson().fromJson(autoLoadSubscriptionResponseString, SubscriptionResponse.class);
        String subcriptionCard = subscriptionResponse.getCard().replaceAll("\\s+", "");
        PPLogger.getInstance().d("CardOption :" + cardOption.getCardNumber());
        PPLogger.getInstance().d("AutoLoad Card :" + subcriptionCard);
        return subcriptionCard.equals(cardOption.getCardNumber()) && subscriptionResponse.getStatus().equals(AUTOLOAD_ACTIVE) ;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem added and returned as the page key.
        container.removeView((View)object);
    }

    public interface OnCardClickListener {
        public void onSavedCardClick(int currentPosition, int oldPosition);

        public void onAddCardClick();
    }

}
