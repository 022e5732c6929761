package com.db.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

public abstract class BaseStackBarChartView extends BaseBarChartView {

	/** Automatically computes the range of the sum set */
	private boolean calcMaxValue = true;
	

	public BaseStackBarChartView(Context context) {
		super(context);
	}
	
	public BaseStackBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * An explicit axis range turns off the automatic sum range, so show() stops recomputing it.
	 */
	@Override
	public ChartView setAxisBorderValues(int min, int max, int step) {
		calcMaxValue = false;
		return super.setAxisBorderValues(min, max, step);
	}
	
	
	/**
	 * Finds the set index to use for positive values at a position.
	 * 
	 * @param atIndex	Index of element to be visited.
	 * 
	 * @return	index of the last set with a positive value there, or else
	 * 			of the first set with a non-zero value (the set count if none).
	 */
	static int discoverTopSet(int atIndex, ArrayList<ChartSet> data) {
		
		// Example values [-2, 3, 0, 5] give 3; [-2, 0] gives 0; [0, 0] gives 2, the set count,
		// which is not a valid index.
		int indxPositive = 0;
		final int nSets = data.size();
		
		boolean hasPositives = false;
		for(int i=0; i<nSets; i++)
			if(data.get(i).getEntry(atIndex).getValue() > 0){
				hasPositives = true;
				break;
			}
		
		if(hasPositives){
			for(int i=(nSets-1); i>=0; i--)
				if(data.get(i).getEntry(atIndex).getValue() > 0){
					indxPositive = i;
					break;
				}
		}else{
			indxPositive = nSets;
			for(int i=0; i<nSets; i++)
				if(data.get(i).getEntry(atIndex).getValue() != 0){
					indxPositive = i;
					break;
				}
		}
			
		return indxPositive;
	}
	
	/**
	 * Finds the set index to use for negative values at a position.
	 * 
	 * @param atIndex	Index of element to be visited.
	 * 
	 * @return	index of the last set with a negative value there, or else
	 * 			of the first set with a non-zero value (the set count if none).
	 */
	static int discoverBottomSet(int atIndex, ArrayList<ChartSet> data) {
		
		// Example values [3, -1, -4, 2] give 2; [0, 4] gives 1; empty data gives 0.
		int indxNegative = 0;
		final int nSets = data.size();
		
		boolean hasNegatives = false;
		for(int i=0; i<nSets; i++)
			if(data.get(i).getEntry(atIndex).getValue() < 0){
				hasNegatives = true;
				break;
			}
		
		if(hasNegatives){
			for(int i=(nSets-1); i>=0; i--)
				if(data.get(i).getEntry(atIndex).getValue() < 0){
					indxNegative = i;
					break;
				}
		}else{
			indxNegative = nSets;
			for(int i=0; i<nSets; i++)
				if(data.get(i).getEntry(atIndex).getValue() != 0){
					indxNegative = i;
					break;
				}
		}
			
		return indxNegative;
	}
	

	/**
	 * Compute range of total sum.
	 */
	private void calculateMaxStackBarValue(){
		
		// Needs at least one set in data. The entry count is taken from the first set.
		final int nSets = data.size();
		final int nEntries = data.get(0).size();
		
		int minNegPos = 0;
		int maxPosPos = 0;
		
		
		for(int i=0;i<nEntries;i++){
			
			float tempPos = 0;
			float tempNeg = 0;
			
			for(int j=0; j<nSets; j++){
				final ChartEntry b = data.get(j).getEntry(i);
				
				if(b.getValue() >= 0)
					tempPos += b.getValue();
				else
					tempNeg += b.getValue();
			}
			
			if(maxPosPos < (int) Math.ceil(tempPos))
				maxPosPos = (int) Math.ceil(tempPos);
			
			// Rounds the negative sum away from zero: -7.2 becomes -8. Positive sums round up, so
			// 12.3 becomes 13.
			if(minNegPos > (int) Math.ceil(tempNeg*-1)*-1)
				minNegPos = (int) Math.ceil(tempNeg*-1)*-1;
		}

		// Widens outward to multiples of the step: with step 5, 13 becomes 15 and -8 becomes -10,
		// since -8 % 5 is -3.
		while((maxPosPos % getStep()) != 0)
			maxPosPos++;
		
		while((minNegPos % getStep()) != 0)
			minNegPos--;
		
		// Calls super.setAxisBorderValues directly; this.setAxisBorderValues would clear calcMaxValue and
		// stop later automatic recomputation.
		super.setAxisBorderValues(minNegPos, maxPosPos, getStep());
	}
	
	@Override
	void calculateBarsWidth(int nBars, float first, float second) {	
		// nBars is ignored. barWidth is the gap between the two positions minus style.barSpacing:
		// 40 and 100 with a spacing of 10 give 50.
		barWidth = (second - first) - style.barSpacing;
	}
	
	@Override
	public void show() {
		
		// While calcMaxValue is set, the range is recomputed on every show(), before the parent runs.
		if(calcMaxValue)
			calculateMaxStackBarValue();
		
		super.show();
	}

}
