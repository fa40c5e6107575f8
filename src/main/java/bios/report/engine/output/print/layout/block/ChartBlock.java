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

	public ChartBlock(ChartDef chartBlock) {
		this(chartBlock, 1, 1);
	}

	public ChartBlock(ChartDef chartBlock, int colSpan, int rowSpan) {
		super(colSpan, rowSpan);
		this.chart = chartBlock;
	}

	public void draw(Graphics2D g2d, int x, int y, int width2, int height2) {
		Image image = this.image;
		if (!ImageBlock.disabled) {
			if (image == null) {
				this.image = ChartFactory.createImage(this.chart, width2, height2);
				this.chart = null;
			}
			image = this.image;
		}
		if (image != null) {
			g2d.drawImage(this.image, x, y, width2, height2, null);
		}
	}

	public ChartDef getChart() {
		return this.chart;
	}

	public void setChart(ChartDef chart) {
		this.chart = chart;
	}
}
