// Stand-in for MPAndroidChart's PieChart: a view that draws the slices of its PieData, each in
// its colour with its value text, an optional hole in the middle and, when the legend is
// enabled, a colour square and label per slice below the pie. It has no touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in chart can't be turned by dragging, so there is nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    /** The radius of the half-transparent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all, unlike MPAndroidChart's chart, which writes
        // its no-data text ("No chart data available." unless changed) in the middle of the view.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getValues();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        float textSize = Utils.convertDpToPixel(data.getValueTextSize());
        float legendHeight = legend.isEnabled() ? (textSize * 1.5f) * entries.size() : 0f;
        float centerX = getWidth() / 2f;
        float centerY = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(centerX, centerY) - set.getSelectionShift();
        if (total <= 0f || radius <= 0f) {
            return;
        }
        RectF pie = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() / radius);
        float labelRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.6f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(pie, angle + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            paint.setAlpha(100);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, paint);
        }
        paint.setColor(data.getValueTextColor());
        angle = 270f;
        for (PieEntry entry : entries) {
            float sweep = 360f * entry.getValue() / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            canvas.drawText(data.getValueFormatter().getPieLabel(value, entry),
                    centerX + labelRadius * (float) Math.cos(middle),
                    centerY + labelRadius * (float) Math.sin(middle) + textSize / 3f, paint);
            angle += sweep;
        }
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float top = getHeight() - legendHeight;
            // The legend here is a column below the pie, one line per slice, with its height
            // reserved when the pie is sized; MPAndroidChart's default legend instead lays its
            // entries side by side in a row at the bottom left.
            for (int i = 0; i < entries.size(); i++) {
                float y = top + i * textSize * 1.5f;
                paint.setColor(set.getColor(i));
                canvas.drawRect(textSize, y, textSize * 2f, y + textSize, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(String.valueOf(entries.get(i).getLabel()), textSize * 2.5f, y + textSize, paint);
            }
        }
    }
}
