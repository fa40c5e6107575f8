package bios.report.engine.output.export;

/**
 * Converts pixels to the units of a text page: lines of 20 px and characters of 8 px. A size that
 * is not empty takes at least one unit.
 */
class UnitConverter {
    private static final float LINE_PX = 20f;
    private static final float CHAR_PX = 8f;

    static int toRowUnits(int px) {
        return toUnits(px, LINE_PX);
    }

    static int toColUnits(int px) {
        return toUnits(px, CHAR_PX);
    }

    private static int toUnits(int px, float unit) {
        // Rounds to the nearest unit with at least 1 for any positive size; e.g. 3 px gives 1
        // char, 30 px gives 2 lines as 1.5 rounds up, and 0 or less gives 0.
        return px <= 0 ? 0 : Math.max(1, Math.round(px / unit));
    }
}
