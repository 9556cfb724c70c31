package com.citruspay.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Stand-in for the logo downloader (com.citruspay.graphics), which is not served: nothing is
 * downloaded. Each logo is plain placeholder art drawn at once into a bitmap, a rounded shape in
 * a colour of its own for each card scheme and each bank (grey for the default card DEFAULT and
 * the default bank CID000), with the scheme's name on card logos. The callback runs before the
 * call returns.
 */
public class AssetDownloadManager {

    private static final AssetDownloadManager INSTANCE = new AssetDownloadManager();

    private AssetDownloadManager() {
    }

    public static AssetDownloadManager getInstance() {
        return INSTANCE;
    }

    public void getCardBitmap(String card, BitmapCallBack callBack) {
        callBack.onBitmapReceived(draw(card, 40, 25, "DEFAULT".equals(card) ? "" : card));
    }

    /**
     * @param cid the bank's CID, such as CID000
     */
    public void getBankBitmap(String cid, BitmapCallBack callBack) {
        callBack.onBitmapReceived(draw(cid, 32, 32, ""));
    }

    public void getBrandingBitmap(String name, BitmapCallBack callBack) {
        callBack.onBitmapReceived(draw(name, 160, 24, ""));
    }

    private static Bitmap draw(String key, int widthDp, int heightDp, String text) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = Math.round(widthDp * density);
        int height = Math.round(heightDp * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if ("DEFAULT".equals(key) || "CID000".equals(key)) {
            paint.setColor(Color.GRAY);
        } else {
            paint.setColor(Color.HSVToColor(new float[]{(key.hashCode() & 0x7fffffff) % 360, 0.65f, 0.8f}));
        }
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 5f, height / 5f, paint);
        if (!text.isEmpty()) {
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(height * 0.4f);
            float textWidth = paint.measureText(text);
            if (textWidth > width * 0.85f) {
                paint.setTextSize(paint.getTextSize() * width * 0.85f / textWidth);
            }
            canvas.drawText(text, width / 2f, (height - paint.descent() - paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
