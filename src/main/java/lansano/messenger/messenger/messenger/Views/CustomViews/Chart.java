/*
 * Draws a pie chart from MostOpenedMessengerApps' display list and total each time the view is
 * drawn. Nothing is cached, so a redraw reflects the model's current state. The pie fills the
 * largest square inside the padding, centred, and its slices run clockwise from the top.
 */
package lansano.messenger.messenger.messenger.Views.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;

/**
 * Pie chart of the most-opened display list, each entry's slice its share of the total open rate,
 * read anew whenever it draws.
 */
public class Chart extends View {
    /**
     * ARGB colours picked by entry index; a sixth entry wraps around to the first colour.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF757575};

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mBounds = new RectF();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MostOpenedMessengerApps mostOpened = MostOpenedMessengerApps.get(getContext());
        ArrayList<MessengerApp> apps = mostOpened.getMostOpenedAppsToDisplay();
        int total = mostOpened.getTotalOpenRate();

        // A zero total draws nothing, which also avoids dividing by zero in the sweep.
        if (total == 0) {
            return;
        }

        // The side of the largest square inside the padding, centred on the longer axis. Example:
        // a 400x200 view with no padding gives size 200, left 100 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mBounds.set(left, top, left + size, top + size);

        // In Canvas angles 0 points to three o'clock and angles grow clockwise, so -90 starts the
        // first slice at twelve o'clock.
        float startAngle = -90;
        for (int i = 0; i < apps.size(); i++) {
            // The float multiply comes first, so there is no integer division. Example: rates 6,
            // 5, 4, 3, 3 with a total of 21 give a first sweep of 360*6/21, about 102.9 degrees.
            float sweepAngle = 360f * apps.get(i).getOpenRate() / total;
            mPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(mBounds, startAngle, sweepAngle, true, mPaint);
            startAngle += sweepAngle;
        }
    }
}
