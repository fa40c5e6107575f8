package bios.report.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties by number; an unset one reads as its default, or null.
 */
class Props
    {
    private final Map values = new HashMap();
    private final Map defaults;

    Props(Map defaults)
        {
        this.defaults = defaults;
        }

    String get(int prop)
        {
        Integer key = Integer.valueOf(prop);
        // containsKey is used so that a property set to null reads as null rather than as its
        // default.
        return (String)(values.containsKey(key) ? values.get(key) : defaults.get(key));
        }

    void set(int prop, String value)
        {
        values.put(Integer.valueOf(prop), value);
        }
    }
