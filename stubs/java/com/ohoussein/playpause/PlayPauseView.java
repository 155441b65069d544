/* Stand-in for the PlayPauseView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A round button that shows a play triangle or two pause bars and switches on toggle(). */
public class PlayPauseView extends View {

    private static final int DEFAULT_SIZE_DP = 56;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSymbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mPlay = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(Color.parseColor("#3F51B5"));
        mSymbolPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void toggle() {
        mPlay = !mPlay;
        invalidate();
    }

    public boolean isPlay() {
        return mPlay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, mCirclePaint);

        float s = r / 2f;
        if (mPlay) {
            mPath.reset();
            mPath.moveTo(cx - s * 0.6f, cy - s);
            mPath.lineTo(cx + s, cy);
            mPath.lineTo(cx - s * 0.6f, cy + s);
            mPath.close();
            canvas.drawPath(mPath, mSymbolPaint);
        } else {
            float barWidth = s * 0.6f;
            canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.8f + barWidth, cy + s, mSymbolPaint);
            canvas.drawRect(cx + s * 0.8f - barWidth, cy - s, cx + s * 0.8f, cy + s, mSymbolPaint);
        }
    }
}
