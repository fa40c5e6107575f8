package bios.report.core.model.fillin;

import java.util.ArrayList;
import java.util.List;

/**
 * A fill-in operation: the fields each data row gets.
 */
public class FillinOperation
    {
    private List fillinFields = new ArrayList();

    public void addFillinField(FillinField field)
        {
        fillinFields.add(field);
        }

    /**
     * The live list in the order fields were added; changes made through it change the operation.
     */
    public List getFillinFields()
        {
        return fillinFields;
        }
    }
