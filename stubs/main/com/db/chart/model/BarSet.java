// Stand-in for the chart library's bar set (williamchart 2.x is not served): a set whose entries
// are Bars.
package com.db.chart.model;

public class BarSet extends ChartSet {
}
