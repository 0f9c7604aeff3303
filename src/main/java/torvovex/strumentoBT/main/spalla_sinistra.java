/*
 * Custom view that takes whatever size its parent offers and draws either a logo or a cage name.
 * While the name is empty it draws the logo drawable. Once setCageName gives it text, it draws
 * that text turned a quarter turn counterclockwise about the view's centre.
 */
package torvovex.strumentoBT.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class spalla_sinistra extends View {
	private String cageName = "";

	public spalla_sinistra(Context context) {
		super(context);
		initLabelView();
	}

	public spalla_sinistra(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView();
	}

	private final void initLabelView()
	{
		
        
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widht = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);         
		setMeasuredDimension(widht, height);
	}
	
	public void setCageName(String value)
	{
		cageName =  value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ("".equals(cageName))
		{
			Drawable logo  = getContext().getResources().getDrawable(R.drawable.logov);
			// The logo fills 70% of the width and 80% of the height from the top-left corner; a
			// 100 x 400 view gives 70 x 320.
			logo.setBounds(0, 0,(int) (getWidth() -getWidth()*0.3), (int) (getHeight()-getHeight()*0.2));
        	logo.draw(canvas);
		}else{
			Paint mLinePaint = new Paint();
			mLinePaint.setAntiAlias(true);
			// Text size is 37 scaled by screen density, so 74 pixels at density 2.
			mLinePaint.setTextSize(37  * getResources().getDisplayMetrics().density);
			mLinePaint.setColor(Color.BLACK);
			Rect bou = new Rect();
			mLinePaint.getTextBounds(cageName, 0, cageName.length(), bou);
			// Rotating by -90 about the centre makes the text read bottom to top. The x offset
			// centres it using the measured text width.
			canvas.rotate(-90, getWidth()/2, getHeight()/2);
			canvas.drawText(cageName, 0, cageName.length(), (getWidth() - bou.width())/2, getHeight()/2, mLinePaint);
		}
	}
}
