/*
 * Declares an empty package-private class with no members.
 */
package bios.report.engine.output.export;

class ExportPlaceholder {
}
