package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

/**
 * Definition of the chart with vertical bars.
 *
 */
public class BarChartView extends BaseBarChartView {


    public BarChartView(Context context) {
        super(context);
        setOrientation(ChartView.Orientation.VERTICAL);
        setMandatoryBorderSpacing();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(ChartView.Orientation.VERTICAL);
        setMandatoryBorderSpacing();
    }
    

    @Override
    public void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
    	
    	// Needs at least one set. Every set is read with the first set's entry count.
    	final int nSets = data.size();
    	final int nEntries = data.get(0).size();
    			    	
    	for(int i=0; i<nEntries; i++){
    		
    		// Sets sit side by side from here. Each advances by barWidth, plus style.setSpacing except
    		// after the last set. Example: x=100, offset 30, width 20, spacing 5 with two sets gives
    		// 70..90 and 95..115.
    		float startX = data.get(0).getEntry(i).getX() - drawingOffset;
    		
    		for(int j=0;j<nSets; j++){
    			
    			final ChartSet set = data.get(j);
    			final Bar bar = (Bar) set.getEntry(i);
    			
				// Skipped bars are neither coloured nor drawn, but keep their place.
				if(!set.isVisible() || bar.getValue() == 0) {
					startX += barWidth;
					if(j != nSets-1)
						startX += style.setSpacing;
					continue;
				}
    			
				// Bar's color
				if(!bar.hasGradientColor()){
					style.barPaint.setColor(bar.getColor());
				}else{
					// Gradient runs vertically between the zero line and bar.getY().
					style.barPaint.setShader(new LinearGradient(bar.getX(), getZeroPosition(), 
							bar.getX(), bar.getY(), bar.getGradientColors(), 
							bar.getGradientPositions(), Shader.TileMode.MIRROR));
				}
				
				// Bar animation entry
				style.barPaint.setAlpha((int) (set.getAlpha() * 255));
				applyEntryPaint(style.barPaint, set.getAlpha(), bar);
				
				// Bar's background drawing
				if(style.hasBarBackground)
					drawBarBackground(canvas, startX, getInnerChartTop(), startX 
							+ barWidth, getInnerChartBottom());

				// Draw the bar from the zero line towards its value
				if(bar.getValue() > 0)
					drawBar(canvas, startX, bar.getY(), startX + barWidth,
							getZeroPosition());
				else
					drawBar(canvas, startX, getZeroPosition(), startX + barWidth,
							bar.getY());

				// Advance to next position
				startX += barWidth;
				if(j != nSets-1)
					startX += style.setSpacing;
			}
    	}
    	
    	
    }
    
    @Override
	public ArrayList<ArrayList<Region>> defineRegions(ArrayList<ChartSet> data) {
    		
		// Laid out exactly like onDrawChart(), but without skipping, so each set has one region per
		// entry and entry i maps to index i.
		final int nSets = data.size();
		final int nEntries = data.get(0).size();
		
		ArrayList<ArrayList<Region>> regions = new ArrayList<ArrayList<Region>>(nSets);
		for(int i=0;i<nSets;i++)
			regions.add(new ArrayList<Region>(nEntries));
		
		for(int i=0; i<nEntries; i++){
			
    		float startX = data.get(0).getEntry(i).getX() - drawingOffset;
    		
    		for(int j=0;j<nSets; j++){
    			
    			final BarSet set = (BarSet) data.get(j);
    			final ChartEntry bar = set.getEntry(i);
    			
                if(bar.getValue() > 0)
                    regions.get(j).add(new Region((int) startX, (int) bar.getY(), (int) (startX + barWidth), (int) getZeroPosition()));
                else
                    regions.get(j).add(new Region((int) startX, (int) getZeroPosition(), (int) (startX + barWidth), (int) bar.getY()));

				startX += barWidth;
				if(j != nSets-1)
					startX += style.setSpacing;
    		}
		}

		return regions;
	}

	@Override
	protected void onPreDrawChart(ArrayList<ChartSet> data){
		
		// A single entry has no neighbour to measure from. style.barSpacing is zeroed and the inner width minus
		// border spacing on both sides is used instead.
		if(data.get(0).size() == 1){
			style.barSpacing = 0;
			calculateBarsWidth(data.size(), 0, getInnerChartRight() - getInnerChartLeft() - (getBorderSpacing()*2));
		}else
			calculateBarsWidth(data.size(), data.get(0).getEntry(0).getX(), 
				data.get(0).getEntry(1).getX());

		calculatePositionOffset(data.size());
	}
}
