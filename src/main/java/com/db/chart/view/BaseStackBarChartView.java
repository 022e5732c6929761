package com.db.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public abstract class BaseStackBarChartView extends BaseBarChartView {

	/** Automatically computes the range of the sum set */
	private boolean U = true;
	

	public BaseStackBarChartView(Context context) {
		super(context);
	}
	
	public BaseStackBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * An explicit axis range turns off the automatic sum range, so g() stops recomputing it.
	 */
	@Override
	public ChartView a(int min, int max, int step) {
		U = false;
		return super.a(min, max, step);
	}
	
	
	/**
	 * Finds the set index to use for positive values at a position.
	 * 
	 * @param atIndex	Index of element to be visited.
	 * 
	 * @return	index of the last set with a positive value there, or else
	 * 			of the first set with a non-zero value (the set count if none).
	 */
	static int b(int atIndex, ArrayList<c.c.a.c.d_2> data) {
		
		// Example values [-2, 3, 0, 5] give 3; [-2, 0] gives 0; [0, 0] gives 2, the set count,
		// which is not a valid index.
		int indxPositive = 0;
		final int nSets = data.size();
		
		boolean hasPositives = false;
		for(int i=0; i<nSets; i++)
			if(data.get(i).a(atIndex).g() > 0){
				hasPositives = true;
				break;
			}
		
		if(hasPositives){
			for(int i=(nSets-1); i>=0; i--)
				if(data.get(i).a(atIndex).g() > 0){
					indxPositive = i;
					break;
				}
		}else{
			indxPositive = nSets;
			for(int i=0; i<nSets; i++)
				if(data.get(i).a(atIndex).g() != 0){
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
	static int a(int atIndex, ArrayList<c.c.a.c.d_2> data) {
		
		// Example values [3, -1, -4, 2] give 2; [0, 4] gives 1; empty data gives 0.
		int indxNegative = 0;
		final int nSets = data.size();
		
		boolean hasNegatives = false;
		for(int i=0; i<nSets; i++)
			if(data.get(i).a(atIndex).g() < 0){
				hasNegatives = true;
				break;
			}
		
		if(hasNegatives){
			for(int i=(nSets-1); i>=0; i--)
				if(data.get(i).a(atIndex).g() < 0){
					indxNegative = i;
					break;
				}
		}else{
			indxNegative = nSets;
			for(int i=0; i<nSets; i++)
				if(data.get(i).a(atIndex).g() != 0){
					indxNegative = i;
					break;
				}
		}
			
		return indxNegative;
	}
	

	/**
	 * Compute range of total sum.
	 */
	private void h(){
		
		// Needs at least one set in t. The entry count is taken from the first set.
		final int nSets = t.size();
		final int nEntries = t.get(0).e();
		
		int minNegPos = 0;
		int maxPosPos = 0;
		
		
		for(int i=0;i<nEntries;i++){
			
			float tempPos = 0;
			float tempNeg = 0;
			
			for(int j=0; j<nSets; j++){
				final c.c.a.c.c_2 b = (c.c.a.c.a_2) ((c.c.a.c.b_2) t.get(j)).a(i);
				
				if(b.g() >= 0)
					tempPos += b.g();
				else
					tempNeg += b.g();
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
		
		// Calls super.a directly; this.a would clear U and stop later automatic recomputation.
		super.a(minNegPos, maxPosPos, getStep());
	}
	
	@Override
	void a(int nBars, float first, float second) {	
		// nBars is ignored. T is the gap between the two positions minus S.b: 40 and 100 with S.b
		// 10 give 50.
		T = (second - first) - S.b;
	}
	
	@Override
	public void g() {
		
		// While U is set, the range is recomputed on every g(), before the parent runs.
		if(U)
			h();
		
		super.g();
	}

}
