/*
 * Renders a chart into a layout cell as an image, built from the chart definition on the first
 * draw at that draw's width and height and then cached. While the shared ImageBlock.disabled flag
 * is set, no image is built, but an image already cached is still drawn.
 */
package bios.report.engine.output.print.layout.block;

import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.chart.ChartFactory;
import bios.report.engine.output.print.layout.CellRenderer;

import java.awt.Graphics2D;
import java.awt.Image;

public class ChartBlock extends CellRenderer {

	/**
	 * Image to render.
	 */
	private Image image;

	/**
	 * Chart definition, released once the image is created.
	 */
	private ChartDef chart;

	public ChartBlock() {
		this(null, 1, 1);
	}

	public ChartBlock(ChartDef chart) {
		this(chart, 1, 1);
	}

	public ChartBlock(ChartDef chart, int colSpan, int rowSpan) {
		super(colSpan, rowSpan);
		this.chart = chart;
	}

	public void draw(Graphics2D g2d, int x, int y, int width, int height) {
		Image image = this.image;
		if (!ImageBlock.disabled) {
			if (image == null) {
				this.image = ChartFactory.createImage(this.chart, width, height);
				// Drops the definition once the image exists, so getChart then returns null.
				this.chart = null;
			}
			image = this.image;
		}
		if (image != null) {
			g2d.drawImage(this.image, x, y, width, height, null);
		}
	}

	public ChartDef getChart() {
		return this.chart;
	}

	public void setChart(ChartDef chart) {
		this.chart = chart;
	}
}
