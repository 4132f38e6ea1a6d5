// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry reachable
// here serves. Only what Administrare.LoadChartPlatiData calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each data set as a line through its points, each point's value above it, a legend of the
 * data set labels, and x labels from the x axis formatter. Labels and values that would overlap are
 * thinned out to every n-th point.
 */
public class LineChart extends View {

    Description description = new Description();
    XAxis xAxis = new XAxis();
    LineData data;
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float density;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        List<Entry> labelEntries = null;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            if (labelEntries == null && !set.getEntries().isEmpty()) {
                labelEntries = set.getEntries();
            }
        }
        if (labelEntries == null) {
            return;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        float textHeight = textPaint.getTextSize() + 4 * density;
        float margin = 8 * density;
        boolean labelsAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        int n = labelEntries.size();
        float widest = 0;
        for (Entry e : labelEntries) {
            widest = Math.max(widest, textPaint.measureText(xAxis.getFormattedValue(e.getX())));
        }
        // the first and last x labels are centred under their points, so half a label is kept free
        float top = getPaddingTop() + textHeight;
        float left = getPaddingLeft() + Math.max(margin, widest / 2);
        float right = getWidth() - getPaddingRight() - Math.max(margin, widest / 2);
        float bottom = getHeight() - getPaddingBottom();

        // legend: a colour square and the label of each data set, in one row on top
        float legendX = left;
        for (LineDataSet set : data.getDataSets()) {
            textPaint.setColor(set.getColor());
            canvas.drawRect(legendX, top - textHeight + 2 * density, legendX + textPaint.getTextSize(), top - 2 * density, textPaint);
            legendX += textPaint.getTextSize() + 4 * density;
            canvas.drawText(set.getLabel(), legendX, top - 4 * density, textPaint);
            legendX += textPaint.measureText(set.getLabel()) + margin;
        }

        float labelsBaseline;
        if (labelsAtBottom) {
            labelsBaseline = bottom - 4 * density;
            bottom -= textHeight;
        } else {
            labelsBaseline = top + textHeight - 4 * density;
            top += textHeight;
        }
        top += textHeight; // room for the values above the highest point
        bottom -= margin;

        // x labels under (or over) the points of the first data set
        textPaint.setColor(0xff666666);
        int step = step(n, widest, right - left);
        for (int i = 0; i < n; i += step) {
            Entry e = labelEntries.get(i);
            String label = xAxis.getFormattedValue(e.getX());
            float w = textPaint.measureText(label);
            canvas.drawText(label, xToPixel(e.getX(), minX, maxX, left, right) - w / 2, labelsBaseline, textPaint);
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            widest = 0;
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xToPixel(e.getX(), minX, maxX, left, right);
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                widest = Math.max(widest, textPaint.measureText(formatValue(e.getY())));
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);

            textPaint.setColor(set.getValueTextColor());
            step = step(entries.size(), widest, right - left);
            for (int i = 0; i < entries.size(); i += step) {
                Entry e = entries.get(i);
                String value = formatValue(e.getY());
                float x = xToPixel(e.getX(), minX, maxX, left, right) - textPaint.measureText(value) / 2;
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                canvas.drawText(value, x, y - set.getLineWidth() * density - 2 * density, textPaint);
            }
        }
    }

    float xToPixel(float x, float minX, float maxX, float left, float right) {
        if (maxX <= minX) {
            return (left + right) / 2;
        }
        return (float) (left + ((double) x - minX) / ((double) maxX - minX) * (right - left));
    }

    /** Every how many points a text of the given width fits without overlapping the next. */
    int step(int count, float textWidth, float width) {
        if (count < 2) {
            return 1;
        }
        float spacing = width / (count - 1);
        return Math.max(1, (int) Math.ceil((textWidth + 4 * density) / spacing));
    }

    String formatValue(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(value);
    }
}
