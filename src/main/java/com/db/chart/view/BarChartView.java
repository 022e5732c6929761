package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Definition of the chart with vertical bars.
 *
 */
public class BarChartView extends BaseBarChartView {


    public BarChartView(Context context) {
        super(context);
        setOrientation(ChartView.e_2.VERTICAL);
        f();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(ChartView.e_2.VERTICAL);
        f();
    }
    

    @Override
    public void a(Canvas canvas, ArrayList<c.c.a.c.d_2> data) {
    	
    	// Needs at least one set. Every set is read with the first set's entry count.
    	final int nSets = data.size();
    	final int nEntries = data.get(0).e();
    			    	
    	for(int i=0; i<nEntries; i++){
    		
    		// Sets sit side by side from here. Each advances by T, plus S.c_4 except after the
    		// last set. Example: h=100, R=30, T=20, c_4=5 with two sets gives 70..90 and 95..115.
    		float startX = data.get(0).a(i).h() - R;
    		
    		for(int j=0;j<nSets; j++){
    			
    			final c.c.a.c.d_2 set = (c.c.a.c.b_2) data.get(j);
    			final c.c.a.c.a_2 bar = (c.c.a.c.a_2) set.a(i);
    			
				// Skipped bars are neither coloured nor drawn.
				if(!set.d() || bar.g() == 0)
					continue;
    			
				// Bar's color
				if(!bar.n()){
					S.a.setColor(bar.a());
				}else{
					// Gradient runs vertically between the zero line and bar.i().
					S.a.setShader(new LinearGradient(bar.h(), getZeroPosition(), 
							bar.h(), bar.i(), bar.l(), 
							bar.m(), Shader.TileMode.MIRROR));
				}
				
				// Bar animation entry
				S.a.setAlpha((int) (set.a() * 255));
				a(S.a, set.a(), bar);
				
				// Bar's background drawing
				if(S.f)
					b(canvas, startX, getInnerChartTop(), startX 
							+ T, getInnerChartBottom());

				// Draw the bar from the zero line towards its value
				if(bar.g() > 0)
					a(canvas, startX, bar.i(), startX + T,
							getZeroPosition());
				else
					a(canvas, startX, getZeroPosition(), startX + T,
							bar.i());

				// Advance to next position
				startX += T;
				if(j != nSets-1)
					startX += S.c_4;
			}
    	}
    	
    	
    }
    
    @Override
	public ArrayList<ArrayList<Region>> b(ArrayList<c.c.a.c.d_2> data) {
    		
		// Laid out exactly like a(), but without skipping, so each set has one region per entry
		// and entry i maps to index i.
		final int nSets = data.size();
		final int nEntries = data.get(0).e();
		
		ArrayList<ArrayList<Region>> regions = new ArrayList<ArrayList<Region>>(nSets);
		for(int i=0;i<nSets;i++)
			regions.add(new ArrayList<Region>(nEntries));
		
		for(int i=0; i<nEntries; i++){
			
    		float startX = data.get(0).a(i).h() - R;
    		
    		for(int j=0;j<nSets; j++){
    			
    			final c.c.a.c.b_2 set = (c.c.a.c.b_2) data.get(j);
    			final c.c.a.c.c_2 bar = (c.c.a.c.a_2) set.a(i);
    			
                if(bar.g() > 0)
                    regions.get(j).add(new Region((int) startX, (int) bar.i(), (int) (startX + T), (int) getZeroPosition()));
                else
                    regions.get(j).add(new Region((int) startX, (int) getZeroPosition(), (int) (startX + T), (int) bar.i()));

				startX += T;
				if(j != nSets-1)
					startX += S.c_4;
    		}
		}

		return regions;
	}

	@Override
	protected void c(ArrayList<c.c.a.c.d_2> data){
		
		// A single entry has no neighbour to measure from. S.b is zeroed and the inner width minus
		// border spacing on both sides is used instead.
		if(data.get(0).e() == 1){
			S.b = 0;
			a(data.size(), 0, getInnerChartRight() - getInnerChartLeft() - (getBorderSpacing()*2));
		}else
			a(data.size(), data.get(0).a(0).h(), 
				data.get(0).a(1).h());

		h(data.size());
	}
}
