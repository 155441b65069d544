/* Stand-in for the MiniEqualizer library (not on Maven Central): a small working replacement written from this app's calls. */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Three vertical bars that move between animateBars() and stopBars(). */
public class EqualizerView extends View {

    private static final int BAR_COUNT = 3;
    private static final float STOPPED_HEIGHT = 0.2f;
    private static final long FRAME_DELAY_MS = 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#FF4081"));
    }

    public void animateBars() {
        mAnimating = true;
        invalidate();
    }

    public void stopBars() {
        mAnimating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Bars and gaps share the width equally: bar, gap, bar, gap, bar.
        float barWidth = width / (2f * BAR_COUNT - 1);
        long now = SystemClock.uptimeMillis();

        for (int i = 0; i < BAR_COUNT; i++) {
            float fraction = STOPPED_HEIGHT;
            if (mAnimating) {
                // Each bar swings at its own speed between the stopped height and full height.
                double wave = Math.sin(now / (180.0 + 70.0 * i) + i * 2.0);
                fraction = STOPPED_HEIGHT + (1f - STOPPED_HEIGHT) * (float) (0.5 + 0.5 * wave);
            }
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height - height * fraction, left + barWidth, height, mPaint);
        }

        if (mAnimating) {
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }
}
