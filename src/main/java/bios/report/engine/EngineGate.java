package bios.report.engine;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

/**
 * The engine's entry points for the output side: expressions and global variables.
 */
public class EngineGate
    {
    /**
     * Copied into each ReportContext when it is created, so later loads do not reach contexts that
     * already exist.
     */
    static final Map globals = new HashMap();

    /**
     * Not strict, so an unset name reads as null instead of failing. Not silent, so evaluation
     * errors are thrown to the caller.
     */
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    /**
     * The name runs up to the first '}' and may be empty, as in "${}".
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Evaluates an expression over the context's variables and parameters (a parameter hides a
     * variable of the same name); a name that is not set reads as null.
     */
    public static Object calcExpression(ReportContext context, String expr, int mode)
        {
        // A copy, so parameters override variables without changing the context's own map.
        Map values = new HashMap(context.getVarsMap());
        values.putAll(context.getParams());
        return JEXL.createExpression(expr).evaluate(new MapContext(values));
        }

    /**
     * Replaces each ${name} in the text with that variable's value; unknown names stay.
     */
    public static String replaceParamValues(String text, Map vars)
        {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find())
            {
            String name = m.group(1);
            // A name that is present but maps to null is replaced with the text "null".
            String value = vars.containsKey(name) ? String.valueOf(vars.get(name)) : m.group();
            // Quoted so that '$' and '\' in a value are written as they are.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
            }
        m.appendTail(out);
        return out.toString();
        }

    /**
     * Reads the stream as properties into the given map, or into the global variables that every
     * context starts from when it is null. A stream that cannot be read adds nothing.
     */
    public static void loadConfigFile(InputStream in, Map vars)
        {
        Properties props = new Properties();
        try
            {
            props.load(in);
            }
        catch (Exception e)
            {
            // Properties are only copied after a complete load, so a failed load leaves the target
            // map unchanged.
            return;
            }
        (vars == null ? globals : vars).putAll(props);
        }
    }
