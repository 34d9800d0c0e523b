/*
 * Builds four charts from fixed data (a 3D pie, a horizontal stacked income/expense bar, a weekly
 * bar and a five-series line chart) with JFreeChart. Each chart is wrapped in a ChartPanel and
 * added to a view panel that is supplied once, when the shared instance is built. The constructor
 * tints the outer panel with the theme area colour, then runs the four builders in a fixed order.
 * Every builder follows the same path: fill a dataset, ask ChartFactory for the chart, style its
 * plot, wrap it and add it to rootView.
 */
package net.lanrelor.restaurant.controller.chart;

import java.awt.Color;

import javax.swing.JPanel;

import net.lanrelor.restaurant.Theme;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultKeyedValues2DDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class ChartController {
	
	/**
	 * Shared instance; stays null until the first getInstance call and is never replaced
	 * afterwards.
	 */
	private static ChartController instance = null;
	
	private ChartController(JPanel rootPanel, JPanel rootView) {
		
		this.rootPanel = rootPanel;
		this.rootView = rootView;
		this.rootPanel.setBackground(Color.decode(Theme.COLOR_AREA));
		
		// Each builder calls rootView.add, so this order (pie, stacked bar, bar, line) is the
		// order the charts are appended; reordering these calls reorders them in the view.
		creaPieChart();
		creaPopulationChart();
		creaBarChart();
		creaLineChart();
				
	}
	
	/**
	 * Only the first call's arguments are used: once instance is set, later panels are ignored and
	 * the existing controller keeps its original panels.
	 */
	public static ChartController getInstance(JPanel rootPanel, JPanel rootView) {
		
		if (instance == null) {			
			instance = new ChartController(rootPanel, rootView);
		} 
		
		return instance;
		
	}
	
	/**
	 * Needs an earlier call with real panels; if this is the first call, the constructor gets a
	 * null rootPanel and setBackground throws NullPointerException.
	 */
	public static ChartController getInstance() {
		return getInstance(null, null);
	}
	
	private JPanel rootPanel;
	
	/**
	 * Receives every ChartPanel; each builder adds to it, so it must be non-null before
	 * construction.
	 */
	private JPanel rootView;
	
	public void creaPieChart() {

		DefaultPieDataset dataset = new DefaultPieDataset();

		dataset.setValue("Gennaio", 5);
		dataset.setValue("Febbraio", 10);
		dataset.setValue("Marzo", 10);
		dataset.setValue("Aprile", 4);
		dataset.setValue("Maggio", 14);

		// The flags after the dataset turn on the legend and turn off tooltips and URLs.
		JFreeChart chart = ChartFactory.createPieChart3D("Bilancio annuale", dataset, true, false, false);

		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		// Start angle and clockwise direction fix where the first slice, Gennaio, begins; alpha
		// 0.9 leaves the 3D slices slightly see-through.
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setForegroundAlpha(0.9f);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setBaseSectionOutlinePaint(Color.WHITE);

		ChartPanel chartPanel = new ChartPanel(chart);

		chart.setBackgroundPaint(Color.decode(Theme.COLOR_AREA));

		rootView.add(chartPanel);

	}
	
	public void creaBarChart() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		dataset.setValue(6000, "Entrate", "Lunedi");
		dataset.setValue(7000, "Entrate", "Martedi");
		dataset.setValue(8000, "Entrate", "Mercoledi");
		dataset.setValue(5000, "Entrate", "Giovedi");
		dataset.setValue(12000, "Entrate", "Venerdi");
		dataset.setValue(8000, "Entrate", "Sabato");
		dataset.setValue(5000, "Entrate", "Domenica");

		// Legend is off because the dataset has the single series Entrate; tooltips are on.
		JFreeChart chart = ChartFactory.createBarChart("Bilancio settimana", "Giorno", "Euro", dataset,
				PlotOrientation.VERTICAL, false, true, false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);

		ChartPanel chartPanel = new ChartPanel(chart);

		chart.setBackgroundPaint(Color.decode(Theme.COLOR_AREA));

		rootView.add(chartPanel);

	}
	
	public void creaLineChart() {

		final String series1 = "Gennaio";
		final String series2 = "Febbraio";
		final String series3 = "Marzo";
		final String series4 = "Aprile";
		final String series5 = "Maggio";

		final String type1 = "Lunedi";
		final String type2 = "Martedi";
		final String type3 = "Mercoledi";
		final String type4 = "Giovedi";
		final String type5 = "Venerdi";
		final String type6 = "Sabato";
		final String type7 = "Domenica";

		// Five month series times seven day categories gives 35 cells; each addValue fills one
		// series/day cell.
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		dataset.addValue(1000, series1, type1);
		dataset.addValue(4000, series1, type2);
		dataset.addValue(3000, series1, type3);
		dataset.addValue(5000, series1, type4);
		dataset.addValue(5000, series1, type5);
		dataset.addValue(7000, series1, type6);
		dataset.addValue(7000, series1, type7);
		dataset.addValue(5000, series2, type1);
		dataset.addValue(7000, series2, type2);
		dataset.addValue(6000, series2, type3);
		dataset.addValue(8000, series2, type4);
		dataset.addValue(4000, series2, type5);
		dataset.addValue(4000, series2, type6);
		dataset.addValue(2000, series2, type7);
		dataset.addValue(4000, series3, type1);
		dataset.addValue(3000, series3, type2);
		dataset.addValue(2000, series3, type3);
		dataset.addValue(3000, series3, type4);
		dataset.addValue(6000, series3, type5);
		dataset.addValue(3000, series3, type6);
		dataset.addValue(4000, series3, type7);
		dataset.addValue(3000, series4, type1);
		dataset.addValue(1000, series4, type2);
		dataset.addValue(6000, series4, type3);
		dataset.addValue(6000, series4, type4);
		dataset.addValue(5000, series4, type5);
		dataset.addValue(2000, series4, type6);
		dataset.addValue(2000, series4, type7);
		dataset.addValue(1000, series5, type1);
		dataset.addValue(5000, series5, type2);
		dataset.addValue(2000, series5, type3);
		dataset.addValue(3000, series5, type4);
		dataset.addValue(5000, series5, type5);
		dataset.addValue(8000, series5, type6);
		dataset.addValue(9000, series5, type7);

		JFreeChart chart = ChartFactory.createLineChart("Bilancio Mese/Giorno", "Giorni", "Euro", dataset,
				PlotOrientation.VERTICAL, true, true, false);
		// Overwritten by the theme colour set further down; the last setBackgroundPaint wins.
		chart.setBackgroundPaint(Color.white);

		final CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);

		// Integer tick units keep axis labels in whole-euro steps. Zero stays in the range even
		// though the smallest value is 1000.
		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setAutoRangeIncludesZero(true);

		ChartPanel chartPanel = new ChartPanel(chart);

		chart.setBackgroundPaint(Color.decode(Theme.COLOR_AREA));

		rootView.add(chartPanel);

	}
	
	public void creaPopulationChart() {

		final DefaultKeyedValues2DDataset data = new DefaultKeyedValues2DDataset();

		// Entrate values are negative, so on the horizontal stacked chart they run left of zero
		// while the positive Uscite run right. For example, Lunedi's -1000 and 1000 give equal
		// bars on opposite sides.
		data.addValue(-1000, "Entrate", "Lunedi");
		data.addValue(-1000, "Entrate", "Martedi");
		data.addValue(-1100, "Entrate", "Mercoledi");
		data.addValue(-1300, "Entrate", "Giovedi");
		data.addValue(-1400, "Entrate", "Venerdi");
		data.addValue(-1500, "Entrate", "Sabato");
		data.addValue(-1900, "Entrate", "Domenica");

		data.addValue(1000, "Uscite", "Lunedi");
		data.addValue(2200, "Uscite", "Martedi");
		data.addValue(3300, "Uscite", "Mercoledi");
		data.addValue(2400, "Uscite", "Giovedi");
		data.addValue(2500, "Uscite", "Venerdi");
		data.addValue(2700, "Uscite", "Sabato");
		data.addValue(1900, "Uscite", "Domenica");

		JFreeChart chart = ChartFactory.createStackedBarChart("Entrate/Uscite settimana", "Giorni", "Euro", data,
				PlotOrientation.HORIZONTAL, true, true, false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);

		// Transparent paint is replaced by the theme colour a few lines below, so only the theme
		// colour shows.
		chart.setBackgroundPaint(new Color(255, 255, 255, 0));

		ChartPanel chartPanel = new ChartPanel(chart);

		chart.setBackgroundPaint(Color.decode(Theme.COLOR_AREA));

		rootView.add(chartPanel);

	}


}
