/*
 * Draws live readings as stacked colored bands and lets a tap choose which reading is shown large
 * and plotted by a linked GraphView. setType picks the layout and text sizes for one of four
 * record types: oxygen (saturation, ppm, temperature), pH only, temperature only, and mixed (all
 * four). The setters store values and refreshData redraws. onDraw sizes the bands from the view
 * height, giving the focused band three units and each other band one, and caches that height. The
 * touch listener repeats the same arithmetic to map a released tap to a band, then forwards the
 * focus to the graph, so setGraphView must have been called before the first tap.
 */
package torvovex.strumentoBT.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import torvovex.strumentoBT.main.RecordItem.MEASURE_TYPE;
import torvovex.strumentoBT.main.RecordItem.RECORD_TYPE;

public class DataView extends View{
	
	/**
	 * Margins are raw pixels and are not scaled by density as the text sizes are. TOP_MARGIN and
	 * BETWEEN_MARGIN are both 10. The text positions in onDraw use 2*BETWEEN_MARGIN where the band
	 * rectangles use TOP_MARGIN plus BETWEEN_MARGIN, so text and bands line up only while the two
	 * values are equal.
	 */
	private static final int TOP_MARGIN = 10;
	private static final int BETWEEN_MARGIN = 10;
	/**
	 * Used only by the single-band pH and temperature layouts. The multi-band layouts get their
	 * slack from the constants subtracted when computing windowHeight.
	 */
	private static final int BOTTOM_MARGIN = 10;
	
	/**
	 * Set by setGraphView and dereferenced by upgradeGraphState on every released tap.
	 */
	private GraphView graph;
	
	private RECORD_TYPE recType;
	
	/**
	 * mLinePaint draws titles and the one-line readings of collapsed bands; mBigFont draws the
	 * large value of the focused band. setType resizes both for each record type.
	 */
	private Paint mLinePaint,mBigFont;

	/**
	 * Selects the band drawn at triple height and the measure sent to the graph. setType resets it
	 * to the first measure of its layout.
	 */
	private MEASURE_TYPE focusIndex=MEASURE_TYPE.PPM;
	private double ppmValue;
	private double satValue;
	private double tempValue;
	private double phValue;
	/**
	 * Last view height seen by onDraw, read by the touch listener. Before the first draw it is 0,
	 * so windowHeight goes negative (oxygen: (0-40)/5 = -8) and no band range can match a tap.
	 */
	private int height = 0;
	/**
	 * Scratch rectangles filled by getTextBounds in the temperature-only layout and reused on
	 * every draw.
	 */
	Rect boundsValue = new Rect();
	Rect boundsTitle = new Rect();
	
	/**
	 * Hit-tests a released tap against the same band layout onDraw draws. Any change to the layout
	 * arithmetic in one place must be mirrored in the other.
	 */
	private OnTouchListener mDataListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_UP) {
				float yP = event.getY();
				
				if(recType == RECORD_TYPE.T_OXY){
					
					// Oxygen layout: after subtracting 40 px, the height is split into five units,
					// three for the focused band and one for each of the other two. Example:
					// height 540 gives windowHeight 100, so with PPM focused saturation spans
					// 10-110, ppm 120-420 and temperature 430-530.
					int windowHeight = (height - TOP_MARGIN - BETWEEN_MARGIN - 20) /5;
					
					int satHt = windowHeight;
					int ppmHt = windowHeight;
					int tempHt = windowHeight;
					switch(focusIndex) {
						case PPM:
							ppmHt = 3 * windowHeight;
							break;
						case SAT:
							satHt = 3 * windowHeight;
							break;
						case TEMP:
							tempHt = 3 * windowHeight;
							break;
					}
					
					// Bounds are strict, so a tap on a band edge or in a 10 px gap changes
					// nothing, though upgradeGraphState still runs.
					if(yP >  TOP_MARGIN && yP < satHt + TOP_MARGIN) {
						setState(MEASURE_TYPE.SAT);
						DataView.this.invalidate();
						
					}else if(yP > satHt + TOP_MARGIN + BETWEEN_MARGIN && yP < satHt + TOP_MARGIN + BETWEEN_MARGIN + ppmHt) {
						setState(MEASURE_TYPE.PPM);
						DataView.this.invalidate();
						
					}else if(yP > satHt + TOP_MARGIN + 2*BETWEEN_MARGIN + ppmHt && yP < satHt + TOP_MARGIN +2*BETWEEN_MARGIN + ppmHt + tempHt) {
						setState(MEASURE_TYPE.TEMP);
						DataView.this.invalidate();
					}
				
				}
				else if(recType == RECORD_TYPE.T_PH){
					
				}
				else if(recType == RECORD_TYPE.T_TEMP){
					
				}
				else if(recType == RECORD_TYPE.T_MIX){
					
					// Mixed layout: after subtracting 50 px, the height is split into six units,
					// three for the focused band and one for each of the other three. Example:
					// height 650 gives 100, so with PPM focused the bands span 10-110, 120-420,
					// 430-530 and 540-640.
					int windowHeight = (height - TOP_MARGIN - BETWEEN_MARGIN - 30) /6;
					
					int satHt = windowHeight;
					int ppmHt = windowHeight;
					int tempHt = windowHeight;
					int phHt = windowHeight;
					
					switch(focusIndex) {
						case PPM:
							ppmHt = 3 * windowHeight;
							break;
						case SAT:
							satHt = 3 * windowHeight;
							break;
						case TEMP:
							tempHt = 3 * windowHeight;
							break;
						case PH:
							phHt = 3 * windowHeight;
							break;
					}
					if(yP >  TOP_MARGIN && yP < satHt + TOP_MARGIN) {
						setState(MEASURE_TYPE.SAT);
						DataView.this.invalidate();
						
					}else if(yP > satHt + TOP_MARGIN + BETWEEN_MARGIN && yP < satHt + TOP_MARGIN + BETWEEN_MARGIN + ppmHt) {
						setState(MEASURE_TYPE.PPM);
						DataView.this.invalidate();
						
					}else if(yP > satHt + TOP_MARGIN + 2*BETWEEN_MARGIN + ppmHt && yP < satHt + TOP_MARGIN +2*BETWEEN_MARGIN + ppmHt + tempHt) {
						setState(MEASURE_TYPE.TEMP);
						DataView.this.invalidate();
					}
					else if(yP > satHt + TOP_MARGIN + 3*BETWEEN_MARGIN + ppmHt + tempHt && yP < satHt + TOP_MARGIN + 3*BETWEEN_MARGIN + ppmHt + tempHt + phHt) {
						setState(MEASURE_TYPE.PH);
						DataView.this.invalidate();
					}
				}
				// Runs on every release, even outside all bands or in the single-band layouts, and
				// re-sends the current focus to the graph.
				upgradeGraphState();
				
			}
			
			// Returning true claims the gesture, so the view keeps receiving events up to
			// ACTION_UP.
			return true;
		}
		
	};
	
	public DataView(Context context) {
		super(context);
		initDataView();
	}
	
	public DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDataView();
	}
	/**
	 * Only stores the focus. Callers must invalidate and call upgradeGraphState themselves, as the
	 * touch listener does.
	 */
	public void setState(MEASURE_TYPE index) {
		focusIndex = index;
	}
	
	public MEASURE_TYPE getState() {
		return focusIndex;
	}
	/**
	 * Sets the graph's initial measure from recType, so call this after setType. The multi-band
	 * layouts start on PPM, matching the focus setType gives them.
	 */
	public void setGraphView(GraphView gview) {
		graph = gview;
		
		if(recType == RECORD_TYPE.T_OXY || recType == RECORD_TYPE.T_MIX){
			
			graph.setTypeRecord(MEASURE_TYPE.PPM);
			
		}else if(recType == RECORD_TYPE.T_PH)graph.setTypeRecord(MEASURE_TYPE.PH);
			 else if(recType == RECORD_TYPE.T_TEMP) graph.setTypeRecord(MEASURE_TYPE.TEMP);
		
	}
	
	/**
	 * Shared by both constructors: it registers the touch listener, builds the two paints and
	 * applies the oxygen defaults.
	 */
	public void initDataView() {
		
		focusIndex=MEASURE_TYPE.PPM;
		recType=RECORD_TYPE.T_OXY;
		setOnTouchListener(mDataListener);
		
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		// Text sizes are multiplied by display density so they keep the same physical size across
		// screens. The branches below set them again.
		mLinePaint.setTextSize(17*getResources().getDisplayMetrics().density);
		mLinePaint.setColor(Color.BLACK);
		
		ppmValue = 0;
		satValue = 0;
		tempValue = 0;
		
		mBigFont = new Paint();
		mBigFont.setAntiAlias(true);
		mBigFont.setColor(Color.BLACK);
		
		// recType was just set to T_OXY, so the oxygen sizes 17 and 42 apply here until setType
		// chooses others.
		if(recType == RECORD_TYPE.T_OXY){
			
			mLinePaint.setTextSize(17*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(42*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PPM);
			
		}else if(recType == RECORD_TYPE.T_MIX){
			
			mLinePaint.setTextSize(17*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(42*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PPM);
			
		}else if(recType == RECORD_TYPE.T_PH){
			
			mLinePaint.setTextSize(25*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(78*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PH);
			
		}else if(recType == RECORD_TYPE.T_TEMP){
			
			mLinePaint.setTextSize(25*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(78*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.TEMP);
			
		}
	}
	
	/**
	 * Takes whatever size the parent offers in each spec, regardless of mode. The local height
	 * here does not update the height field, which only onDraw sets.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widht = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widht, height);
	}

	/**
	 * Forwards the current focus to the graph as its record type. Any focus outside the four
	 * listed cases falls back to PPM.
	 */
	public void upgradeGraphState() {
		
		switch(getState()){
		case PPM:
			graph.setTypeRecord(MEASURE_TYPE.PPM);
			break;
		case SAT:
			graph.setTypeRecord(MEASURE_TYPE.SAT);
			break;
		case TEMP:
			graph.setTypeRecord(MEASURE_TYPE.TEMP);
			break;
		case PH:
			graph.setTypeRecord(MEASURE_TYPE.PH);
			break;
		default:
			graph.setTypeRecord(MEASURE_TYPE.PPM);
			break;
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		// All four backgrounds are loaded on every draw; each layout draws only the ones it uses.
		Drawable satBk = getContext().getResources().getDrawable(R.drawable.lnblu);
		Drawable ppmBk = getContext().getResources().getDrawable(R.drawable.lnverde);
		
		Drawable phBk = getContext().getResources().getDrawable(R.drawable.lngialla);
		Drawable tempBk = getContext().getResources().getDrawable(R.drawable.lnrossa);
		
		// Cached for the touch listener's hit-testing.
		height = getHeight();
		
		if(recType == RECORD_TYPE.T_OXY){
			
			int windowHeight = (getHeight() - TOP_MARGIN - BETWEEN_MARGIN - 20) /5;
			int satHt = windowHeight;
			int ppmHt = windowHeight;
			int tempHt = windowHeight;
			switch(focusIndex) {
				case PPM:
					ppmHt = 3 * windowHeight;
					break;
				case SAT:
					satHt = 3 * windowHeight;
					break;
				case TEMP:
					tempHt = 3 * windowHeight;
					break;
			}
			
			// Bands stack top-down from TOP_MARGIN, each one starting BETWEEN_MARGIN below the
			// bottom of the previous one.
			int startY = TOP_MARGIN;
			satBk.setBounds(0, startY, getWidth(), satHt + startY);
			satBk.draw(canvas);
			startY = startY +  satHt + BETWEEN_MARGIN;
			ppmBk.setBounds(0, startY, getWidth(), ppmHt + startY);
			ppmBk.draw(canvas);
			startY = startY + ppmHt + BETWEEN_MARGIN;
			tempBk.setBounds(0, startY, getWidth(), tempHt + startY);
			tempBk.draw(canvas);
			
			
			// Labels for collapsed bands. %.0f rounds, so a saturation of 97.8 shows as 98 % here.
			String sat = String.format("%s %.0f %% ", getResources().getString(R.string.main_sat),satValue);
			String ppm=String.format("%s %.1f ", getResources().getString(R.string.main_ppm),ppmValue);
			String temp=String.format("%s %.1f °C", getResources().getString(R.string.main_temp),tempValue);
			
			String numero;
			
			switch(focusIndex) {
			case PPM:
				// x centers text by assuming about 14 px per character instead of measuring it.
				// Each y is the band's middle plus 7 px; for example, satHt 100 gives 50 + 10 + 7
				// = 67.
				canvas.drawText(sat,0,sat.length(), (getWidth()/2 - sat.length() * 14 / 2), satHt/2 + TOP_MARGIN + 7, mLinePaint);
				// In the focused band the title sits windowHeight/3 + 7 below the band top, and
				// the value sits roughly midway through the rest. With windowHeight 100 and ppmHt
				// 300, the title baseline is 100+20+33+7 = 160 and the value's is 160 +
				// (300-33+7)/2 + 7 = 304, inside the 120-420 band.
				canvas.drawText(getResources().getString(R.string.main_ppm_full), 0, getResources().getString(R.string.main_ppm_full).length(), (getWidth()/2 - getResources().getString(R.string.main_ppm_full).length() * 14 / 2), satHt + 2*BETWEEN_MARGIN + windowHeight/3 + 7, mLinePaint);
				numero = String.format("%.1f ppm", ppmValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 17 / 2), satHt + 2*BETWEEN_MARGIN + windowHeight/3 + 7 + (ppmHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				canvas.drawText(temp,0,temp.length(), (getWidth()/2 - temp.length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + tempHt/2 + 7, mLinePaint);
				break;
				
			case SAT:
				canvas.drawText(getResources().getString(R.string.main_sat_full), 0, getResources().getString(R.string.main_sat_full).length(), (getWidth()/2 - getResources().getString(R.string.main_sat_full).length() * 14 / 2), windowHeight/3 + TOP_MARGIN + 7, mLinePaint);
				// The enlarged saturation is cast to int, which truncates: 97.8 shows as 97 % here
				// but as 98 % in the collapsed label.
				numero = String.format("%d %%", (int)satValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 14 / 2), windowHeight/3 + TOP_MARGIN + 7 + (satHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				canvas.drawText(ppm,0, ppm.length(), (getWidth()/2 - ppm.length() * 14 / 2),  satHt + 2*BETWEEN_MARGIN + ppmHt/2 + 7, mLinePaint);
				canvas.drawText(temp,0, temp.length(), (getWidth()/2 - temp.length() * 14 / 2),  satHt + 3*BETWEEN_MARGIN + ppmHt + tempHt/2 + 7, mLinePaint);
				break;
				
			case TEMP:
				canvas.drawText(sat, 0, sat.length(), (getWidth()/2 - sat.length() * 14 / 2), satHt/2 + TOP_MARGIN + 7, mLinePaint);
				canvas.drawText(ppm, 0, ppm.length(), (getWidth()/2 - ppm.length() * 14 / 2), satHt + 2*BETWEEN_MARGIN + ppmHt/2 + 7, mLinePaint);
				canvas.drawText(getResources().getString(R.string.main_temp_full), 0, getResources().getString(R.string.main_temp_full).length(), (getWidth()/2 - getResources().getString(R.string.main_temp_full).length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + windowHeight/3 + 7, mLinePaint);
				numero = String.format("%.1f °C",tempValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + windowHeight/3 + 7 + (tempHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				
				break;
			}
			
		}
		else if(recType == RECORD_TYPE.T_PH){
			
			//per il momento solo ph
			int windowHeight = (getHeight() - TOP_MARGIN - BOTTOM_MARGIN);
			// A single band fills the view height minus the top and bottom margins.
			int phHt = windowHeight;
			
			int startY = TOP_MARGIN;
			phBk.setBounds(0, startY, getWidth(), phHt + startY);
			phBk.draw(canvas);
			
			String ph=String.format("%s %.1f ", getResources().getString(R.string.main_ph),phValue);
			
			switch(focusIndex) {
			case PH:
				// Text is centered using per-character estimates of 28 and 23 px, suited to the
				// larger sizes setType gives this layout. Nothing is drawn unless the focus is PH,
				// which setType sets.
				canvas.drawText(getResources().getString(R.string.main_ph_full), 0, getResources().getString(R.string.main_ph_full).length(), (getWidth()/2 - getResources().getString(R.string.main_ph_full).length() * 28 / 2), windowHeight/7 + TOP_MARGIN + 17, mLinePaint);
				String numero = String.format("%.1f ", phValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 23 / 2), TOP_MARGIN + windowHeight/2 + 70, mBigFont);
				
				break;
			}
			
		}
		else if(recType == RECORD_TYPE.T_TEMP){
			
			//per il momento solo temp
			int windowHeight = (getHeight() - TOP_MARGIN - BOTTOM_MARGIN);
			int tempHt = windowHeight;
			
			int startY = TOP_MARGIN;
			tempBk.setBounds(0, startY, getWidth(), tempHt + startY);
			tempBk.draw(canvas);
			
			String temp=String.format("%.1f ", tempValue);
			
			// Unlike the other layouts, text widths are measured here, so the title is centered
			// exactly.
			mBigFont.getTextBounds(temp, 0, temp.length(), boundsValue);
			mLinePaint.getTextBounds(getResources().getString(R.string.main_temp_full), 0, getResources().getString(R.string.main_temp_full).length(), boundsTitle);
			
			switch(focusIndex) {
			case TEMP:
				canvas.drawText(getResources().getString(R.string.main_temp_full), 0, getResources().getString(R.string.main_temp_full).length(), (getWidth() - boundsTitle.width())/2, windowHeight/7 + TOP_MARGIN + 17, mLinePaint);
				// The value is right-aligned so that it ends about 60 px from the right edge.
				canvas.drawText(temp, 0, temp.length(), getWidth() - (boundsValue.width() + 60), TOP_MARGIN + windowHeight/2 + 70, mBigFont);
				
				break;
			}
			
		}
		else if(recType == RECORD_TYPE.T_MIX){
			
			// Same four-band arithmetic as the listener's mixed branch; see the example there.
			int windowHeight = (getHeight() - TOP_MARGIN - BETWEEN_MARGIN - 30) /6;
			int satHt = windowHeight;
			int ppmHt = windowHeight;
			int tempHt = windowHeight;
			int phHt = windowHeight;
			switch(focusIndex) {
				case PPM:
					ppmHt = 3 * windowHeight;
					break;
				case SAT:
					satHt = 3 * windowHeight;
					break;
				case TEMP:
					tempHt = 3 * windowHeight;
					break;
				case PH:
					phHt = 3 * windowHeight;
					break;
			}
			
			int startY = TOP_MARGIN;
			satBk.setBounds(0, startY, getWidth(), satHt + startY);
			satBk.draw(canvas);
			startY = startY +  satHt + BETWEEN_MARGIN;
			ppmBk.setBounds(0, startY, getWidth(), ppmHt + startY);
			ppmBk.draw(canvas);
			startY = startY + ppmHt + BETWEEN_MARGIN;
			tempBk.setBounds(0, startY, getWidth(), tempHt + startY);
			tempBk.draw(canvas);
			// The pH band comes fourth, below temperature.
			startY = startY + tempHt + BETWEEN_MARGIN;
			phBk.setBounds(0, startY, getWidth(), phHt + startY);
			phBk.draw(canvas);
			
			String sat = String.format("%s %.0f %% ", getResources().getString(R.string.main_sat),satValue);
			String ppm=String.format("%s %.1f ", getResources().getString(R.string.main_ppm),ppmValue);
			String temp=String.format("%s %.1f °C", getResources().getString(R.string.main_temp),tempValue);
			String ph=String.format("%s %.1f ", getResources().getString(R.string.main_ph),phValue);
			
			String numero;
			
			switch(focusIndex) {
			case PPM:
				canvas.drawText(sat,0,sat.length(), (getWidth()/2 - sat.length() * 14 / 2), satHt/2 + TOP_MARGIN + 7, mLinePaint);
				canvas.drawText(getResources().getString(R.string.main_ppm_full), 0, getResources().getString(R.string.main_ppm_full).length(), (getWidth()/2 - getResources().getString(R.string.main_ppm_full).length() * 14 / 2), satHt + 2*BETWEEN_MARGIN + windowHeight/3 + 7, mLinePaint);
				numero = String.format("%.1f ppm", ppmValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 17 / 2), satHt + 2*BETWEEN_MARGIN + windowHeight/3 + 7 + (ppmHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				canvas.drawText(temp,0,temp.length(), (getWidth()/2 - temp.length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + tempHt/2 + 7, mLinePaint);
				// The pH line's y is its band's half height added to four gaps and the three bands
				// above it.
				canvas.drawText(ph,0,ph.length(), (getWidth()/2 - ph.length() * 14 / 2), satHt + 4*BETWEEN_MARGIN + ppmHt + tempHt + phHt/2 + 7, mLinePaint);
				break;
				
			case SAT:
				canvas.drawText(getResources().getString(R.string.main_sat_full), 0, getResources().getString(R.string.main_sat_full).length(), (getWidth()/2 - getResources().getString(R.string.main_sat_full).length() * 14 / 2), windowHeight/3 + TOP_MARGIN + 7, mLinePaint);
				numero = String.format("%d %%", (int)satValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 14 / 2), windowHeight/3 + TOP_MARGIN + 7 + (satHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				canvas.drawText(ppm,0, ppm.length(), (getWidth()/2 - ppm.length() * 14 / 2),  satHt + 2*BETWEEN_MARGIN + ppmHt/2 + 7, mLinePaint);
				canvas.drawText(temp,0, temp.length(), (getWidth()/2 - temp.length() * 14 / 2),  satHt + 3*BETWEEN_MARGIN + ppmHt + tempHt/2 + 7, mLinePaint);
				canvas.drawText(ph,0, ph.length(), (getWidth()/2 - ph.length() * 14 / 2),  satHt + 4*BETWEEN_MARGIN + ppmHt + tempHt + phHt/2 + 7, mLinePaint);
				break;
				
			case TEMP:
				canvas.drawText(sat, 0, sat.length(), (getWidth()/2 - sat.length() * 14 / 2), satHt/2 + TOP_MARGIN + 7, mLinePaint);
				canvas.drawText(ppm, 0, ppm.length(), (getWidth()/2 - ppm.length() * 14 / 2), satHt + 2*BETWEEN_MARGIN + ppmHt/2 + 7, mLinePaint);
				canvas.drawText(getResources().getString(R.string.main_temp_full), 0, getResources().getString(R.string.main_temp_full).length(), (getWidth()/2 - getResources().getString(R.string.main_temp_full).length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + windowHeight/3 + 7, mLinePaint);
				numero = String.format("%.1f °C",tempValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + windowHeight/3 + 7 + (tempHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				canvas.drawText(ph,0, ph.length(), (getWidth()/2 - ph.length() * 14 / 2),  satHt + 4*BETWEEN_MARGIN + ppmHt + tempHt + phHt/2 + 7, mLinePaint);
				
				break;
			case PH:
				canvas.drawText(sat, 0, sat.length(), (getWidth()/2 - sat.length() * 14 / 2), satHt/2 + TOP_MARGIN + 7, mLinePaint);
				canvas.drawText(ppm, 0, ppm.length(), (getWidth()/2 - ppm.length() * 14 / 2), satHt + 2*BETWEEN_MARGIN + ppmHt/2 + 7, mLinePaint);
				canvas.drawText(temp, 0, temp.length(), (getWidth()/2 - temp.length() * 14 / 2), satHt + 3*BETWEEN_MARGIN + ppmHt + tempHt/2 + 7, mLinePaint);
				canvas.drawText(getResources().getString(R.string.main_ph_full), 0, getResources().getString(R.string.main_ph_full).length(), (getWidth()/2 - getResources().getString(R.string.main_ph_full).length() * 14 / 2), satHt + 4*BETWEEN_MARGIN + ppmHt + tempHt + windowHeight/3 + 7, mLinePaint);
				numero = String.format("%.1f ", phValue);
				canvas.drawText(numero, 0, numero.length(), (getWidth()/2 - numero.length() * 14 / 2), satHt + 4*BETWEEN_MARGIN + ppmHt + tempHt + windowHeight/3 + 7 + (phHt - windowHeight/3 + 7)/2 + 7, mBigFont);
				break;
			}
			
		}
		
	}
	
	/**
	 * Accessors return the last stored readings.
	 */
	public double getPPM(){
		return ppmValue;
	}
	public double getSAT(){
		return satValue;
	}
	public double getTEMPERATURE(){
		return tempValue;
	}
	public double getPH(){
		return phValue;
	}
	/**
	 * Setters only store the value; call refreshData to show it.
	 */
	public void setPH(double value){
		phValue = value;
	}
	public void setPPM(double value){
		ppmValue = value;
	}
	public void setSAT(double value){
		satValue = value;
	}
	
	public void setTEMPERATURE(double value){
		tempValue = value;
	}
	
	/**
	 * Schedules onDraw, which reads the stored values.
	 */
	public void refreshData(){
		this.invalidate();
	}
	
	/**
	 * Switches the layout: sets text sizes (17 and 42, density-scaled, for the multi-band layouts;
	 * 25 and 78 for the single-band ones) and resets the focus to the layout's first measure. It
	 * neither redraws nor updates the graph; call setGraphView or upgradeGraphState afterwards to
	 * sync the graph.
	 */
	public void setType(RECORD_TYPE type) {
		
		recType = type;
		
		if(recType == RECORD_TYPE.T_OXY){
			
			mLinePaint.setTextSize(17*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(42*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PPM);
			
		}else if(recType == RECORD_TYPE.T_PH){
			
			mLinePaint.setTextSize(25*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(78*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PH);
			
		}else if(recType == RECORD_TYPE.T_TEMP){
			
			mLinePaint.setTextSize(25*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(78*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.TEMP);
			
		}else if(recType == RECORD_TYPE.T_MIX){
			
			mLinePaint.setTextSize(17*getResources().getDisplayMetrics().density);
			mBigFont.setTextSize(42*getResources().getDisplayMetrics().density);
			
			setState(MEASURE_TYPE.PPM);
			
		}
		
	}
}
