package bios.report.core.model.core;

/**
 * The paper a report is laid out on; sizes are in millimetres.
 */
public interface IPage
    {
    float getWidth();

    float getHeight();

    /**
     * The margin held in property i (7 left, 8 right, 9 top, 10 bottom), in millimetres.
     */
    float getMargin(int i);

    /**
     * The property's text by number; margins are read as numbers through getMargin.
     */
    String getPropValue(int prop);
    }
