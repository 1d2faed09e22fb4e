// Stand-in for the host's plugin API (not the host's code): an XML element with a name,
// attributes and children.
package com.treestar.lib.xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds an XML element as a name, attributes in insertion order and a list of child elements. The
 * typed getters fall back to a default when an attribute is missing, and getInt also does so when
 * the value doesn't parse. toString writes the element as XML with escaped attribute values, and
 * parse reads that text back through the JDK DOM parser, keeping only child elements.
 */
public class SElement {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<SElement> children = new ArrayList<>();

    public SElement(String name) {
        this.name = name;
    }

    public SElement getChild(String childName) {
        for (SElement child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public List<SElement> getChildren() {
        return children;
    }

    public void addContent(SElement child) {
        children.add(child);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return attributes.getOrDefault(key, defaultValue);
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(attributes.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setString(String key, String value) {
        attributes.put(key, value);
    }

    public void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    /** The element as XML text. */
    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(name);
        attributes.forEach((key, value) -> xml.append(' ').append(key).append("=\"")
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"'));
        if (children.isEmpty()) {
            return xml.append("/>").toString();
        }
        xml.append('>');
        children.forEach(xml::append);
        return xml.append("</").append(name).append('>').toString();
    }

    /** Reads an element back from the text that toString gives. */
    public static SElement parse(String xml) throws Exception {
        return read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    private static SElement read(Element node) {
        SElement element = new SElement(node.getTagName());
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            element.setString(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                element.addContent(read((Element) child));
            }
        }
        return element;
    }
}
