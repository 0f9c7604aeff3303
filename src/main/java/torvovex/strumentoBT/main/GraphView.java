package torvovex.strumentoBT.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Line chart of the last ten measures of one type for the selected cage. The margins are a tenth
 * of each side.
 */
public class GraphView extends View {
/* Vari classe */
	
    private Paint mLinePaint;
    private Paint mGrafPaint;
    private float marginX = 0;
    private float marginY = 0;
    private RecordItem.MEASURE_TYPE type = RecordItem.MEASURE_TYPE.PPM;
    
    private Cage gabbia = null;
    
    public GraphView(Context context) {
		super(context);
       // construction of the coordinate system
        initLabelView();
    }

    public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

        initLabelView();
    }
    
    //*** Construction of the coordinate system ***//
    private final void initLabelView() {
        mLinePaint = new Paint();
        // Coordinate system color
        mLinePaint.setAntiAlias(true);        
        // Text size 16, scaled by screen density.
        mLinePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.BLACK);

        mGrafPaint = new Paint();
        // Graph color
        mGrafPaint.setAntiAlias(true);
        mGrafPaint.setStyle(Paint.Style.FILL);

    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View size
        int widht = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec sizes are taken as they are, so the view fills whatever space the parent
        // offers.
        setMeasuredDimension(widht, height);
    }
    
    public void setCage(Cage item){
    	gabbia = item;
    	invalidate();
    }
    
    public void setTypeRecord(RecordItem.MEASURE_TYPE _type){
    	type = _type;
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division comes before the float conversion: a 1005x600 view gives margins of 100
        // and 60.
        marginX = getWidth() / 10;
        marginY = getHeight() / 10;

        //Vertical axis - creating an arrow in the upper part
        Path arrow = new Path();
        arrow.moveTo(marginX, marginY);
        arrow.lineTo(marginX+(marginX/4), marginY);
        arrow.lineTo(marginX, marginY-(marginY/2));
        arrow.lineTo(marginX-(marginX/4), marginY);
        arrow.close();
        
        mLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrow, mLinePaint);
        
        //Horizontal Axis - Creation of an arrow on the right side
        arrow.reset();
        // The right arrow starts half a margin before the right edge and ends on it, level with
        // the x axis.
        arrow.moveTo(getWidth()-(marginX/2), getHeight() - (marginY));
        arrow.lineTo(getWidth()-(marginX/2), getHeight() - (marginY)+(marginY/4));
        arrow.lineTo(getWidth(), getHeight() - (marginY));
        arrow.lineTo(getWidth()-(marginX/2), getHeight() - (marginY)-(marginY/4));
        arrow.close();
        
        canvas.drawPath(arrow, mLinePaint);
        
        canvas.drawLine(0 , getHeight() - marginY, getWidth()-(marginX/2), getHeight() - marginY, mLinePaint);
        canvas.drawLine(marginX,  marginY, marginX,  getHeight(), mLinePaint);
        
        // With no cage only the axes are drawn. The plot leaves a margin top and bottom and, in
        // width, the left margin plus half a margin for the arrow: 1000x600 gives 850 by 480, with
        // x running from 100 to 950.
        if(gabbia != null){
        	//Calcolo Altezza Grafico
            float graphHeight = getHeight() - marginY * 2;
            //Calcolo Lunghezza Grafico
            float graphWidth = getWidth() - marginX * 1 - (marginX/2);
            
            //Attenzione, lista al contrario con dentro i record dal piu' vecchio al piu' recente
            RecordList 		m_vList 	= gabbia.GetItems(type);
            int				sizeRecord	= (int) m_vList.countItem();
            // Holds at most 10 items, filled so that items[0] is the oldest kept and the last is
            // the newest. With 25 records it holds positions 15 to 24.
            RecordItem[]	items		= new RecordItem[Min((int)m_vList.countItem(),10)]; 
            
            //Copio gli ultimi record (al massimo 10) nell'array di RecordItem[]
            for (int ID = 0; ID < items.length; ID++) {
            	items[items.length-1-ID] = m_vList.getItemAtPosition(sizeRecord-1-ID) ;
			}
            
            //Set color line
            mGrafPaint.setColor(getLineColor(this.type));
            
            //se c'e' un solo punto nell'array disegno solo un cerchio in posizione centrale
            if(sizeRecord == 1){
            	// A single record is drawn as one circle at mid-width, which also avoids a zero
            	// divisor in pixLine. The radius is a quarter of the larger margin.
            	canvas.drawCircle(marginX+(graphWidth/2), (float) (marginY + (graphHeight - graphHeight * getElementPercentualPosition(items[0].GetMeasure(this.type), this.type))), Max((int)marginY, (int)marginX)  / 4, mGrafPaint);
            	return;
            }
            
            //Calcolo della lunghezza di ogni riga da disegnare nel grafico, equispaziata ogni colonna alla stessa lunghezza
            float pixLine = graphWidth/(items.length - 1);
            	
            // Y is marginY + graphHeight * (1 - fraction): 0 lands on the x axis and 1 on the top
            // margin. N points give N-1 segments, each pixLine wide. With no records this loop
            // draws nothing.
            for (int ID = 0; ID < items.length; ID++) {

            	//Disegno le linee nel grafico
            	if(ID < items.length - 1)
            		canvas.drawLine(marginX + ID*pixLine, (float) (marginY + (graphHeight  - graphHeight   * getElementPercentualPosition(items[ID].GetMeasure(this.type) , this.type))), marginX + (ID+1)*pixLine, (float) (marginY + (graphHeight  - graphHeight   * getElementPercentualPosition(items[ID+1].GetMeasure(this.type) , this.type))), mGrafPaint);
            	
            	//Disegno i cerchi nel grafico
            	canvas.drawCircle(ID*pixLine + marginX, (float) (marginY + (graphHeight - graphHeight * getElementPercentualPosition(items[ID].GetMeasure(this.type), this.type))), Max((int)marginY, (int)marginX)  / 4, mGrafPaint);
            
            }
        }
    }

    /**
     * Posizione relativa (0..1) del valore sull'asse Y per il tipo di misura dato
     *
     * @param value valore della misura
     * @param type tipo di misura
     * @return frazione dell'altezza del grafico
     */
    
    private double getElementPercentualPosition(double value, RecordItem.MEASURE_TYPE type)  {
        
    	// Fraction of the plot height. Values outside each range give fractions outside 0..1 and
    	// are drawn outside the plot. PPM 10 gives 0.5, and TEMP 17.5 gives 22.5/45 = 0.5.
    	if(type == RecordItem.MEASURE_TYPE.PPM){
    		return value / 20.0; 
    	}else if(type == RecordItem.MEASURE_TYPE.SAT){
    		return value / 100.0;
    	}else if(type == RecordItem.MEASURE_TYPE.TEMP){
    		return (5.0 + value) / 45.0; //Range di variazione della temperatura: da -5 a 40
    	}else if(type == RecordItem.MEASURE_TYPE.PH){
    		return value / 14.0;
    	}else{
    		return 0.5;
    	}
    }

    
    public static int Min(int val1, int val2){
    	return (val1 >= val2) ? (val2) : (val1);  
    }
    
    public static int Max(int val1, int val2){
    	return (val1 <= val2) ? (val2) : (val1);   
    }
    
    /**
     * Line and point colour for each measure type. Any other type draws in black.
     */
    private int getLineColor(RecordItem.MEASURE_TYPE type){
    	if(type == RecordItem.MEASURE_TYPE.PPM){
    		return Color.argb(0xff, 0x82, 0xa5, 0x3d);
    	}else if(type == RecordItem.MEASURE_TYPE.SAT){
    		return Color.argb(0xff, 0x80, 0x9e, 0xad);
    	}else if(type == RecordItem.MEASURE_TYPE.TEMP){
    		return Color.argb(0xff, 0xf1, 0x59, 0x2a);
    	}else if(type == RecordItem.MEASURE_TYPE.PH){
    		return Color.argb(0xff, 0xff, 0xf2, 0x00);
    	}else{
    		return Color.BLACK;
    	}
    }
}
