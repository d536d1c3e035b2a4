/*
 * Parses an XML string into a DOM, selects nodes with an XPath expression and flattens each node
 * into a map from child name to trimmed text, so callers get rows of string values.
 */
package com.garnodex.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

public class XmlUtils {

    /**
     * One map per node matched by xpath, holding the text of each child element by its name.
     */
    public static List<Map<String, Object>> convertNodesFromXml(String xml, String xpath) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        // Parse and XPath errors propagate to the caller as exceptions.
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            NodeList children = nodes.item(i).getChildNodes();
            // Only direct element children count; for a child with nested elements, getTextContent
            // joins all of their text.
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // A repeated child name keeps only the last value. For <item><a> 1
                    // </a><b>2</b></item> selected by "//item", the row is a="1", b="2".
                    map.put(child.getNodeName(), child.getTextContent().trim());
                }
            }
            // A matched node with no element children still adds an empty map.
            list.add(map);
        }
        return list;
    }
}
