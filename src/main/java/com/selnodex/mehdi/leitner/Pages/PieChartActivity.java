package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The result chart of a test, game or Leitner review. The caller hands over the slices in
 * chartEntries, their colours at the same index in chartColors, the data-set label in
 * chartLabel and the caption in chartCaption; the counts are listed under the chart.
 */
public class PieChartActivity extends BaseActivity {

    public PieChart pieChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pie_chart);

        TextView captionText = findViewById(R.id.txt_chartCaption);
        captionText.setText(chartCaption);

        // Copies, so a later screen that refills the shared lists leaves this chart as it is.
        List<PieEntry> entries = new ArrayList<>(chartEntries);
        PieDataSet dataSet = new PieDataSet(entries, chartLabel);
        dataSet.setColors(new ArrayList<Integer>(chartColors));
        pieChart = findViewById(R.id.pie_chart);
        pieChart.setData(new PieData(dataSet));

        StringBuilder counts = new StringBuilder();
        for (PieEntry entry : entries) {
            counts.append(entry.getLabel()).append(": ").append((int) entry.getValue()).append("\n");
        }
        TextView countsText = findViewById(R.id.txt_chartCounts);
        countsText.setText(counts.toString().trim());
    }
}
