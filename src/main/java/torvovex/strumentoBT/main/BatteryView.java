/*
 * Draws the probe's battery charge as an outlined bar, filled in proportion to a value from 0 to
 * 100: red below 20, green otherwise. setBatteryValue clamps the value and schedules a redraw.
 */
package torvovex.strumentoBT.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Livello di carica della batteria della sonda, da 0 a 100.
 */
public class BatteryView extends View {
	private int		percentuale	= 0;
	private Paint	mPaint		= new Paint();

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBatteryValue(int value) {
		percentuale = Math.max(0, Math.min(100, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bordo = getWidth() / 10;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
		canvas.drawRect(bordo, bordo, getWidth() - bordo, getHeight() - bordo, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor((percentuale < 20) ? Color.RED : Color.GREEN);
		// Example: width 100, height 50 and value 50 give border 10 and a fill from x 10 to 10 +
		// 80*50/100 = 50. Multiplying before dividing keeps integer precision.
		canvas.drawRect(bordo, bordo, bordo + (getWidth() - 2 * bordo) * percentuale / 100, getHeight() - bordo, mPaint);
	}
}
