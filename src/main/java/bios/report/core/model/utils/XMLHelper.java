package bios.report.core.model.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small DOM helpers; both take a null element and answer null.
 */
public class XMLHelper
    {
    /**
     * The first child element of that name, or null.
     */
    public static Element getChildByName(Element parent, String name)
        {
        if (parent == null)
            return null;
        // Only direct children are searched, not deeper descendants.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            {
            // The node name is compared exactly, including any namespace prefix.
            if (n instanceof Element && n.getNodeName().equals(name))
                return (Element)n;
            }
        return null;
        }

    /**
     * The element's text, trimmed, or null.
     */
    public static String getNodeText(Element element)
        {
        // An element with no text gives "", not null.
        return element == null ? null : element.getTextContent().trim();
        }
    }
