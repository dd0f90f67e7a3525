/*
 * Shows the result of a listening test for the category in the "categoryId" extra. It compares
 * ListeningTestActivity's static correctAnswers with selectedAnswers key by key and turns the
 * count into a score out of 20 and a letter grade. It also lists the category's rows through
 * ListeningResultAdapter. It loads the book's background image from storage and draws a pie chart
 * of right against wrong answers, whose slice labels PercentValueFormatter writes as rounded
 * percentages.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.AudioFiles;
import data.Book;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import adapter.ListeningResultAdapter;

public class ListeningTestResultActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ListeningResultAdapter resultAdapter;
    /**
     * Taken directly from AudioFiles.byCategory for the category.
     */
    public static List<AudioFiles> resultItems;
    public static ArrayList resultEntries;
    public LinearLayout testResultLayout;
    public ImageView backgroundImage;
    public String categoryId;
    public PieChart pieChart;
    public int correctCount = 0;
    public int totalCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test_result);

        categoryId = this.getIntent().getStringExtra("categoryId");
        Book book = Book.findById(Book.normalizeId(categoryId));
        resultItems = (List<AudioFiles>) AudioFiles.byCategory.get(categoryId);
        resultEntries = new ArrayList();
        // Each key in correctAnswers is one question, so the map's size is the total.
        totalCount = ListeningTestActivity.correctAnswers.size();

        for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) ListeningTestActivity.correctAnswers.entrySet()) {

            int questionKey = entry.getKey();
            int correctChoice = entry.getValue();

            // Unboxing requires selectedAnswers to hold a value for every key of correctAnswers; a
            // missing key throws here.
            if (((int)ListeningTestActivity.selectedAnswers.get(questionKey)) == correctChoice) {

                correctCount += 1;
            }
        }

        TextView resultDesc = findViewById(R.id.txt_testResultText);
        resultDesc.setText("answered "+correctCount+" of "+totalCount);

        TextView resultGrade = findViewById(R.id.txt_testResultRate);
        // Both operands are int, so the score out of 20 is truncated before widening to float: 7
        // of 9 gives 140 / 9 = 15. An empty correctAnswers scores 0.
        int correctFactor = correctCount*20;
        float result = totalCount == 0 ? 0 : correctFactor/totalCount;
        String grade = "F";

        // Grades by score: below 10 is F, 10 to 11 is D, 12 to 13 is C, 14 to 15 is B, and 16 and
        // up is A. The 7 of 9 case scores 15 and gets B.
        if (result >= 10) {

            grade = "D";

            if (result >= 12) {

                grade = "C";

                if (result >= 14) {

                    grade = "B";

                    if (result >= 16) {

                        grade = "A";
                    }

                }

            }

        }
        resultGrade.setText(grade);

        testResultLayout = findViewById(R.id.linear_testResult);
        recyclerView = findViewById(R.id.recycler_listeningResult);
        resultAdapter = new ListeningResultAdapter(this, resultItems);
        resultAdapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(resultAdapter);

        backgroundImage = findViewById(R.id.img_background);
        backgroundImage.setMinimumHeight(testResultLayout.getHeight());
        String bookImage = book.imageFile;

        // The image is used only when the name is non-null, neither empty nor exactly "Null", and
        // contains ".jpg" after its first character. The stored file is named without that ending,
        // under leitnerDls/packageImages on /sdcard.
        if (bookImage != null) {

            if (!bookImage.equals("") && !bookImage.equals("Null")) {

                int index = bookImage.lastIndexOf(".jpg");

                if (index > 0) {

                    String path = bookImage.substring(0, index);
                    Bitmap imageBitmap = BitmapFactory.decodeFile("/sdcard/"
                            + "leitnerDls"
                            + "/"
                            + "packageImages"
                            + "/" + path);
                    // decodeFile returns null for a missing or unreadable file, which leaves the
                    // image view empty.
                    backgroundImage.setImageBitmap(imageBitmap);
                }
            }
        }

        TextView title = findViewById(R.id.txt_testTitle);
        String titleText = Book.findById(Book.normalizeId(categoryId)).title;
        title.setText(titleText);

        // The entry and color lists are shared, so they are cleared before this result's slices
        // are added.
        chartEntries.clear();
        chartColors.clear();

        // A slice and its color are added together, and only for a count above zero, so entries
        // and colors stay aligned. 0 of 5 gives a single wrong slice, and no questions give an
        // empty data set.
        if (correctCount > 0) {

            PieEntry correctEntry = new PieEntry(correctCount, getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_correct));
            chartEntries.add(correctEntry);
            int color = ColorTemplate.rgb("#2AF598");
            chartColors.add(color);
        }

        int wrongCount = totalCount - correctCount;
        if (wrongCount > 0) {

            PieEntry wrongEntry = new PieEntry(wrongCount, getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_wrong));
            chartEntries.add(wrongEntry);
            int color = ColorTemplate.rgb("#FE2493");
            chartColors.add(color);
        }

        pieChart = findViewById(R.id.pie_chart);
        // With percent values on, the chart passes the formatter each slice's share out of 100
        // rather than its raw count.
        pieChart.setUsePercentValues(true);

        Description description = pieChart.getDescription();
        float dipSize = 8;
        description.setTextSize(dipSize);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setHoleRadius(44f);
        pieChart.setTransparentCircleRadius(4f);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        PieDataSet pieDataSet = new PieDataSet(chartEntries, chartLabel);
        float sliceSpace = 3;
        pieDataSet.setSliceSpace(sliceSpace);
        float valueSize = 10;
        pieDataSet.setSelectionShift(valueSize);
        pieDataSet.setColors(chartColors);
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(valueSize);

        pieData.setValueTextColor(Color.WHITE);

        PercentValueFormatter valueFormatter = new PercentValueFormatter(pieChart);

        pieData.setValueFormatter(valueFormatter);

        pieChart.setData(pieData);

    }

    /**
     * Formats each slice value as a whole-number percentage in parentheses.
     */
    public final class PercentValueFormatter extends ValueFormatter {

        public DecimalFormat numberFormat;
        public PieChart chart;

        public PercentValueFormatter(PieChart chart) {
            // The pattern has no fraction digits, so 7 of 9 correct, about 77.78 percent, prints
            // as 78.
            this.numberFormat = new DecimalFormat("###,###,##0");
            this.chart = chart;
        }

        @Override
        public final String getFormattedValue(float value) {

            String percentString = this.numberFormat.format(value);
            return " (" + percentString + " %)";
        }

        @Override
        public final String getPieLabel(float value, PieEntry pieEntry) {

            PieChart chart = this.chart;
            boolean useValues = true;
            if (chart == null) {

                useValues = false;
            }
            else {

                useValues = chart.isUsePercentValuesEnabled();
            }

            return useValues ==  true ? this.getFormattedValue(value) : this.getFormattedValue(value);
        }
    }

}
