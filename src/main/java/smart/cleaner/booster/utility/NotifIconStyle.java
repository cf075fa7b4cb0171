package smart.cleaner.booster.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Icons drawn for the toolbar notification. TYPE_FLOW: a ring filled to the memory usage with
 * the usage text in its middle.
 */
public enum NotifIconStyle {
    TYPE_FLOW;

    public Bitmap createBitmap(Context context, float percent, String text, String subText) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float stroke = size / 10f;
        RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(percent > 85 ? Color.RED : Color.rgb(255, 140, 0));
        canvas.drawArc(ring, -90, 360 * Math.min(percent, 100) / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4f);
        canvas.drawText(text, size / 2f, size / 2f + paint.getTextSize() / 3, paint);
        if (subText != null && !"".equals(subText)) {
            paint.setTextSize(size / 7f);
            canvas.drawText(subText, size / 2f, size * 0.75f, paint);
        }
        return bitmap;
    }
}
