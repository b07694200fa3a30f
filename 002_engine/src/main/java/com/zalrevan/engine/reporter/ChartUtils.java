/*
 * Draws report statistics as JFreeChart bar, stacked bar, pie and line charts straight onto a
 * caller's Graphics2D inside a given rectangle. Each public write method turns the
 * StatDataResult's chart data into a dataset through a private builder. It then sets up the axes
 * or plot, a renderer and a fresh drawing supplier, and draws the chart on a transparent
 * background. The time-based builders map each timestamp to a Month, Day, Hour or Minute period in
 * GMT according to the slice type, and only the first value of each data series is charted. Pie
 * labels are drawn by a nested PiePlot subclass that links each label to its slice with a curve
 * and a straight segment.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.statistic.IntervalHandler;
import com.zalrevan.engine.ws.result.Chartdata;
import com.zalrevan.engine.ws.result.StatDataResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PieLabelRecord;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.TextBox;
import org.jfree.ui.RectangleAnchor;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class ChartUtils {
    /**
     * Used for the title of every chart built here.
     */
    private static final Font TITLE_FONT = new Font("SansSerif", Font.PLAIN, 16);
    /**
     * Applied to pie section labels only.
     */
    private static final Font PIECHART_LABEL_FONT = new Font("SansSerif", Font.PLAIN, 7);

    /**
     * Draws one bar per dimension in each time period, side by side, with a legend naming the
     * dimensions; entries with an empty data series produce no bar, since createTscDataset skips
     * them.
     */
    public static void writeBarChart(Graphics2D g2, Rectangle2D area, StatDataResult statData) {
        // create dataset
        XYDataset dataset = createTscDataset(statData);

        // create the axes
        DateAxis domainAxis = new DateAxis(null, StaticCfg.GMT, StaticCfg.US);
        // Tick units are computed in GMT with the US locale, matching the GMT periods the dataset
        // is built from.
        domainAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits(StaticCfg.GMT, StaticCfg.US));
        // Ticks sit in the middle of each period, under the bars rather than at the period start.
        domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
        domainAxis.setVerticalTickLabels(true);
        // Fixing the range to the requested interval keeps the whole interval on the axis even
        // where no data falls, instead of letting it shrink to the data.
        domainAxis.setRange(new Date(statData.getIntervalStart()), new Date(statData.getIntervalEnd()));
        NumberAxis valueAxis = new NumberAxis();

        // create the renderer
        ClusteredXYBarRenderer renderer = new ClusteredXYBarRenderer();
        // A margin of 0.25 narrows each bar to 75 percent of its slot, leaving gaps between
        // periods.
        renderer.setMargin(0.25);
        // The standard painter draws flat bars instead of the default gradient fill.
        renderer.setBarPainter(new StandardXYBarPainter());
        renderer.setShadowVisible(false);

        // create plot
        XYPlot plot = new XYPlot(dataset, domainAxis, valueAxis, renderer);
        // A null background paint leaves the plot transparent, so whatever is already on g2 shows
        // through; the chart background is cleared the same way below.
        plot.setBackgroundPaint(null);
        // A new supplier per chart makes the colours restart at the first entry of COLORS for
        // every chart.
        plot.setDrawingSupplier(createDrawingSupplier());

        // create and draw the chart
        String title = "dimension: " + statData.getDimension();
        // The final true adds a legend.
        JFreeChart barChart = new JFreeChart(title, TITLE_FONT, plot, true);
        barChart.setBackgroundPaint(null);

        barChart.draw(g2, area);
    }

    /**
     * Builds one TimeSeries per dimension value. Entries with an empty data series are skipped,
     * not counted as zero. Only the first element of each data series is used.
     */
    private static XYDataset createTscDataset(StatDataResult statData) {
        // group by dimension
        Map<String, TimeSeries> tss = new HashMap<String, TimeSeries>();
        // Series order in the collection, and with it the colour each dimension gets, follows
        // HashMap iteration rather than input order.
        for (Chartdata chd : statData.getData().getChartdata()) {
            if (chd.getDataseries().size() > 0) {
                String dimValue = chd.getDimension();
                TimeSeries series = tss.get(dimValue);
                if (series == null) {
                    series = new TimeSeries(dimValue);
                    tss.put(dimValue, series);
                }
                // Only the first value of the series is charted; any further values are ignored.
                long value = chd.getDataseries().get(0);
                long timestamp = chd.getTimestamp();

                // Any slice type other than the three named constants, null included, falls
                // through to minute periods. addOrUpdate replaces the value when the period is
                // already in the series, so two entries of one dimension in the same period keep
                // only the later one; e.g. 4 then 9 in the same hour give 9.
                if (IntervalHandler.ONEMONTH.equals(statData.getSliceType())) {
                    series.addOrUpdate(new Month(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
                } else if (IntervalHandler.ONEDAY.equals(statData.getSliceType())) {
                    series.addOrUpdate(new Day(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
                } else if (IntervalHandler.ONEHOUR.equals(statData.getSliceType())) {
                    series.addOrUpdate(new Hour(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
                } else {
                    series.addOrUpdate(new Minute(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
                }
            }
        }

        // GMT here is the zone used to turn periods into x values, matching the axis.
        TimeSeriesCollection tsc = new TimeSeriesCollection(StaticCfg.GMT);
        for (TimeSeries timeSeries : tss.values()) {
            tsc.addSeries(timeSeries);
        }
        return tsc;
    }

    /**
     * Same layout as writeBarChart, but the dimensions' bars are stacked within each period, so
     * the bar height is their total.
     */
    public static void writeStackedBarChart(Graphics2D g2, Rectangle2D area, StatDataResult statData) {
        // create dataset
        XYDataset dataset = createStackedBarChartDataset(statData);

        // create the axes
        DateAxis domainAxis = new DateAxis(null, StaticCfg.GMT, StaticCfg.US);
        domainAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits(StaticCfg.GMT, StaticCfg.US));
        domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
        domainAxis.setVerticalTickLabels(true);
        domainAxis.setRange(new Date(statData.getIntervalStart()), new Date(statData.getIntervalEnd()));
        NumberAxis valueAxis = new NumberAxis();

        // create the renderer
        StackedXYBarRenderer renderer = new StackedXYBarRenderer();
        renderer.setMargin(0.25);
        renderer.setBarPainter(new StandardXYBarPainter());
        renderer.setShadowVisible(false);

        // create plot
        XYPlot xyplot = new XYPlot(dataset, domainAxis, valueAxis, renderer);
        xyplot.setBackgroundPaint(null);
        xyplot.setDrawingSupplier(createDrawingSupplier());

        // create and draw the chart
        String title = "dimension: " + statData.getDimension();
        JFreeChart jfreechart = new JFreeChart(title, TITLE_FONT, xyplot, true);
        jfreechart.setBackgroundPaint(null);

        jfreechart.draw(g2, area);
    }

    /**
     * Unlike createTscDataset, an entry with an empty data series still adds a value of 0, so its
     * dimension and period exist in the table. Each value is stored under its period with the
     * dimension as the series name.
     */
    private static TimeTableXYDataset createStackedBarChartDataset(StatDataResult statData) {
        TimeTableXYDataset dataset = new TimeTableXYDataset(StaticCfg.GMT);
        for (Chartdata chd : statData.getData().getChartdata()) {
            long value = 0L;
            if (chd.getDataseries().size() > 0) {
                value = chd.getDataseries().get(0);
            }
            long timestamp = chd.getTimestamp();

            // Same period choice as in createTscDataset: month, day, hour, otherwise minute.
            if (IntervalHandler.ONEMONTH.equals(statData.getSliceType())) {
                dataset.add(new Month(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value, chd.getDimension());
            } else if (IntervalHandler.ONEDAY.equals(statData.getSliceType())) {
                dataset.add(new Day(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value, chd.getDimension());
            } else if (IntervalHandler.ONEHOUR.equals(statData.getSliceType())) {
                dataset.add(new Hour(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value, chd.getDimension());
            } else {
                dataset.add(new Minute(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value, chd.getDimension());
            }
        }
        return dataset;
    }

    /**
     * Draws one slice per dimension, sized by that dimension's total over all timestamps, with
     * labels but no legend.
     */
    public static void writePieChart(Graphics2D g2, Rectangle2D area, StatDataResult statData) {
        // create the dataset
        PieDataset pieDataset = createPieChartDataset(statData);

        // create the plot
        PiePlot pieplot = new ZalreVanPiePlot(pieDataset);
        // The subclass takes over how labels and their link lines are drawn; {0} is the section
        // key (the dimension) and {1} its value, e.g. "web : 42".
        pieplot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} : {1}"));
        pieplot.setShadowPaint(null);
        pieplot.setOutlineVisible(false);

        // tweak settings
        pieplot.setMaximumLabelWidth(.22);
        pieplot.setLabelFont(PIECHART_LABEL_FONT);
        // Labels get a white box with no outline and no shadow.
        pieplot.setLabelOutlineStroke(null);
        pieplot.setLabelBackgroundPaint(Color.white);
        pieplot.setLabelShadowPaint(null);
        pieplot.setMaximumLabelWidth(.3);
        // Same fresh colour sequence as the XY charts.
        pieplot.setDrawingSupplier(createDrawingSupplier());

        // create and draw the chart
        String title = "dimension: " + statData.getDimension();
        JFreeChart pieChart = new JFreeChart(title, TITLE_FONT, pieplot, false);
        pieChart.setBackgroundPaint(null);

        pieChart.draw(g2, area);
    }

    /**
     * Sums the first value of every entry per dimension, counting an empty series as 0; e.g.
     * entries A:3, A:4 and B with no values give A=7 and B=0. The TreeMap orders slices by
     * dimension name, so slices and colours follow alphabetical order.
     */
    private static PieDataset createPieChartDataset(StatDataResult statData) {
        // group by dimension
        Map<String, Long> values = new TreeMap<String, Long>();
        for (Chartdata chd : statData.getData().getChartdata()) {
            long value = 0L;
            if (chd.getDataseries().size() > 0) {
                value = chd.getDataseries().get(0);
            }
            String dimension = chd.getDimension();
            Long oldValue = values.get(dimension);
            if (oldValue == null) {
                values.put(dimension, value);
            } else {
                values.put(dimension, oldValue + value);
            }
        }

        DefaultPieDataset dataset = new DefaultPieDataset();
        for (String d : values.keySet()) {
            dataset.setValue(d, values.get(d));
        }
        return dataset;
    }

    /**
     * Replaces PiePlot's left and right label drawing so that each label link is a cubic curve
     * from the label to an elbow point, plus a straight line from the elbow to the slice edge.
     */
    public static class ZalreVanPiePlot extends PiePlot {

        /**
         * PiePlot is Serializable, so the subclass fixes its own version id.
         */
        private static final long serialVersionUID = -1161948959437405957L;

        public ZalreVanPiePlot(PieDataset dataset) {
            super(dataset);
        }


        /**
         * A left label ends at targetX, one gap left of the link area's left edge, at the y
         * position PiePlot allocated for it.
         */
        protected void drawLeftLabel(Graphics2D g2, PiePlotState state, PieLabelRecord record) {

            double anchorX = state.getLinkArea().getMinX();
            double targetX = anchorX - record.getGap();
            double targetY = record.getAllocatedY();

            // draw a link if necessary...
            if (getLabelLinksVisible()) {
                // theta is the slice's label angle; y subtracts the sine because screen y grows
                // downward. linkX and linkY give the point on the pie edge; e.g. centre (100,100),
                // width radius 50 and theta 0 give (150,100).
                double theta = record.getAngle();
                double linkX = state.getPieCenterX()
                        + Math.cos(theta) * state.getPieWRadius();
                double linkY = state.getPieCenterY()
                        - Math.sin(theta) * state.getPieHRadius();

                // The control point lies 10 percent beyond the pie edge along the same angle; with
                // the numbers above it is (155,100).
                double ctrlLinkX = state.getPieCenterX()
                        + Math.cos(theta) * state.getPieWRadius() * 1.1;
                double ctrlLinkY = state.getPieCenterY()
                        - Math.sin(theta) * state.getPieHRadius() * 1.1;

                // elbow point halfway into the link area
                double elbowX = state.getPieCenterX()
                        + Math.cos(theta) * state.getLinkArea().getWidth() / 2.0;
                double elbowY = state.getPieCenterY()
                        - Math.sin(theta) * state.getLinkArea().getHeight() / 2.0;

                // The curve's first control point is the link area edge at the elbow's height, so
                // the curve leaves the label heading toward that edge before bending in to the
                // elbow.
                double anchorY = elbowY;

                // Paint and stroke come from the plot's label link settings.
                g2.setPaint(getLabelLinkPaint());
                g2.setStroke(getLabelLinkStroke());

                // curve from the label to the elbow, then a straight line to the pie edge
                CubicCurve2D c = new CubicCurve2D.Float();
                c.setCurve(targetX, targetY, anchorX, anchorY,
                        ctrlLinkX, ctrlLinkY, elbowX, elbowY);
                g2.draw(c);

                g2.draw(new Line2D.Double(elbowX, elbowY, linkX, linkY));
            }

            TextBox tb = record.getLabel();
            // RIGHT anchoring puts the text box's right edge at targetX, so the text extends away
            // from the pie.
            tb.draw(g2, (float) targetX, (float) targetY, RectangleAnchor.RIGHT);

        }

        /**
         * Mirror of drawLeftLabel: the label starts one gap right of the link area's right edge
         * and is anchored on its left side, while the link geometry is computed the same way.
         */
        protected void drawRightLabel(Graphics2D g2, PiePlotState state, PieLabelRecord record) {
            double anchorX = state.getLinkArea().getMaxX();
            double targetX = anchorX + record.getGap();
            double targetY = record.getAllocatedY();

            // draw a link if necessary...
            if (getLabelLinksVisible()) {
                double theta = record.getAngle();
                double linkX = state.getPieCenterX()
                        + Math.cos(theta) * state.getPieWRadius();
                double linkY = state.getPieCenterY()
                        - Math.sin(theta) * state.getPieHRadius();

                double ctrlLinkX = state.getPieCenterX()
                        + Math.cos(theta) * state.getPieWRadius() * 1.1;
                double ctrlLinkY = state.getPieCenterY()
                        - Math.sin(theta) * state.getPieHRadius() * 1.1;

                // elbow point halfway into the link area
                double elbowX = state.getPieCenterX()
                        + Math.cos(theta) * state.getLinkArea().getWidth() / 2.0;
                double elbowY = state.getPieCenterY()
                        - Math.sin(theta) * state.getLinkArea().getHeight() / 2.0;

                double anchorY = elbowY;

                g2.setPaint(getLabelLinkPaint());
                g2.setStroke(getLabelLinkStroke());

                // curve from the label to the elbow, then a straight line to the pie edge
                CubicCurve2D c = new CubicCurve2D.Float();
                c.setCurve(targetX, targetY, anchorX, anchorY,
                        ctrlLinkX, ctrlLinkY, elbowX, elbowY);
                g2.draw(c);

                g2.draw(new Line2D.Double(elbowX, elbowY, linkX, linkY));
            }

            TextBox tb = record.getLabel();
            tb.draw(g2, (float) targetX, (float) targetY, RectangleAnchor.LEFT);
        }
    }

    /**
     * With summarized true, all dimensions are added into one series per timestamp, and the chart
     * has no legend and the title "<dimension> (summarized)". Otherwise createTscDataset gives one
     * smoothed line per dimension, with a legend.
     */
    public static void writeLineChart(Graphics2D g2, Rectangle2D area, StatDataResult data, boolean summarized) {
        // create the dataset...
        XYDataset dataset;
        if (summarized) {
            dataset = createSumLineChartDataset(data);
        } else {
            dataset = createTscDataset(data);
        }

        // create the axes...
        DateAxis domainAxis = new DateAxis(null, StaticCfg.GMT, StaticCfg.US);
        domainAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits(StaticCfg.GMT, StaticCfg.US));
        domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
        domainAxis.setVerticalTickLabels(true);
        domainAxis.setRange(new Date(data.getIntervalStart()), new Date(data.getIntervalEnd()));
        NumberAxis valueAxis = new NumberAxis();

        // create the renderer...
        XYSplineRenderer renderer = new XYSplineRenderer(15);

        // create the plot...
        XYPlot plot = new XYPlot(dataset, domainAxis, valueAxis, renderer);
        // Same fresh colour sequence as the other charts.
        plot.setDrawingSupplier(createDrawingSupplier());

        // create chart...
        JFreeChart lineChart;
        if (summarized) {
            String title = data.getDimension() + " (summarized)";
            lineChart = new JFreeChart(title, TITLE_FONT, plot, false);
        } else {
            String title = "dimension: " + data.getDimension();
            lineChart = new JFreeChart(title, TITLE_FONT, plot, true);
        }
        // Only the chart background is cleared here; the plot keeps its default background paint.
        lineChart.setBackgroundPaint(null);

        lineChart.draw(g2, area);
    }

    /**
     * Adds up the first value of all entries that share an exact timestamp, across dimensions,
     * counting an empty series as 0; e.g. at time t, x=2 and y=5 give 7. The TreeMap hands the
     * timestamps to the series in ascending order.
     */
    private static XYDataset createSumLineChartDataset(StatDataResult statData) {
        // group by timestamp
        Map<Long, Long> values = new TreeMap<Long, Long>();
        for (Chartdata chd : statData.getData().getChartdata()) {
            long value = 0L;
            if (chd.getDataseries().size() > 0) {
                value = chd.getDataseries().get(0);
            }
            Long timestamp = chd.getTimestamp();
            Long oldValue = values.get(timestamp);
            if (oldValue == null) {
                values.put(timestamp, value);
            } else {
                values.put(timestamp, oldValue + value);
            }
        }
        String dimension = statData.getDimension();
        // A null dimension becomes an empty series name.
        TimeSeries series = new TimeSeries(dimension == null ? "" : dimension);
        for (Long timestamp : values.keySet()) {
            Long value = values.get(timestamp);
            // Distinct timestamps in the same period are not added together: addOrUpdate keeps the
            // last one, which after the ascending walk is the latest. E.g. with hourly slices,
            // 10:05 summing to 7 and 10:40 summing to 3 leave 3 for that hour.
            if (IntervalHandler.ONEMONTH.equals(statData.getSliceType())) {
                series.addOrUpdate(new Month(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
            } else if (IntervalHandler.ONEDAY.equals(statData.getSliceType())) {
                series.addOrUpdate(new Day(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
            } else if (IntervalHandler.ONEHOUR.equals(statData.getSliceType())) {
                series.addOrUpdate(new Hour(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
            } else {
                series.addOrUpdate(new Minute(new Date(timestamp), StaticCfg.GMT, StaticCfg.US), value);
            }
        }
        return new TimeSeriesCollection(series, StaticCfg.GMT);
    }

    /**
     * DefaultDrawingSupplier hands out paints from COLORS in order, one per series, and starts
     * again at the first colour after the last. Outlines, strokes and shapes use JFreeChart's
     * defaults.
     */
    private static DrawingSupplier createDrawingSupplier() {
        return new DefaultDrawingSupplier(
                COLORS,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
    }

    /**
     * 25 fixed series colours. Static initialisation completes before any chart method runs, even
     * though the array is declared after them.
     */
    private static final Color[] COLORS = {
        new Color(0x37, 0x82, 0x73),
        new Color(0xa5, 0x5f, 0x6b),
        new Color(0x3c, 0x36, 0x7f),
        new Color(0xf4, 0xa0, 0x9a),
        new Color(0xa6, 0x23, 0xfa),
        new Color(0x8c, 0x24, 0x88),
        new Color(0x28, 0x01, 0xa8),
        new Color(0x8f, 0x9b, 0x56),
        new Color(0xc5, 0x15, 0xb1),
        new Color(0xab, 0xd7, 0x73),
        new Color(0x5e, 0x85, 0x30),
        new Color(0xde, 0x4b, 0x07),
        new Color(0x7e, 0xd8, 0xd8),
        new Color(0xf3, 0x8c, 0x1d),
        new Color(0x0d, 0xc3, 0xe5),
        new Color(0x9e, 0x8d, 0xf1),
        new Color(0x30, 0xde, 0x77),
        new Color(0xe8, 0xf1, 0xb1),
        new Color(0xd8, 0xc4, 0x31),
        new Color(0x1f, 0x04, 0x4c),
        new Color(0x4a, 0x86, 0xbe),
        new Color(0x27, 0x41, 0xf2),
        new Color(0xaa, 0x30, 0x1b),
        new Color(0x8b, 0xec, 0x08),
        new Color(0xcb, 0x77, 0xb8),
    };

    /**
     * No instances; every member is static.
     */
    private ChartUtils() {
    }
}
