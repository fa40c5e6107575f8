package bios.report.core.model.core;

/**
 * Export settings held in grid property 11 as "ownerPassword|userPassword|permissions": the
 * permission bits are 2 print and 1 copy. Missing fields read as empty and 0.
 */
public class ExportConfig
    {
    private String pdfMainPsd = "";
    private String pdfPsd = "";
    private int pdfPermissions;

    public ExportConfig(String text)
        {
        // With limit -1 empty fields are kept: "a||" gives three fields, while "a" gives one,
        // leaving the user password empty and permissions 0.
        String[] fields = text.split("\\|", -1);
        pdfMainPsd = fields[0];
        if (fields.length > 1)
            pdfPsd = fields[1];
        if (fields.length > 2 && fields[2].trim().length() > 0)
            pdfPermissions = Integer.parseInt(fields[2].trim());
        }

    public String getPdfMainPsd()
        {
        return pdfMainPsd;
        }

    public String getPdfPsd()
        {
        return pdfPsd;
        }

    public int getPdfPermissions()
        {
        return pdfPermissions;
        }
    }
