package bios.report.core.model.core;

/**
 * The text printed above the report on each sheet (page property 17).
 */
public class PageHeader
    {
    private String text;

    /**
     * A null text is stored as "", so getText never returns null.
     */
    public PageHeader(String text)
        {
        this.text = text == null ? "" : text;
        }

    public String getText()
        {
        return text;
        }
    }
