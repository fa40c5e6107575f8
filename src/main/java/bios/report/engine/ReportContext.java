package bios.report.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * What one computation of a report works with: the document, the caller's parameters and the
 * variables, which start from the engine's global variables.
 */
public class ReportContext
    {
    private ReportDocument report;
    private Map varsMap;
    /**
     * Parameters hide variables of the same name when expressions are evaluated.
     */
    private Map params = new HashMap();

    public ReportContext(ReportDocument report)
        {
        this.report = report;
        // A copy taken now: later global loads do not reach this context, and changes here stay
        // out of the globals.
        this.varsMap = new HashMap(EngineGate.globals);
        }

    public ReportDocument getReport()
        {
        return report;
        }

    public Map getVarsMap()
        {
        // The live map: changes to it are seen by later calculations on this context.
        return varsMap;
        }

    public Map getParams()
        {
        return params;
        }

    public void putParam(String name, Object value)
        {
        params.put(name, value);
        }
    }
