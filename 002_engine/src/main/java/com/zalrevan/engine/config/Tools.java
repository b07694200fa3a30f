package com.zalrevan.engine.config;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM reading and writing for the config files. Child elements are looked up among the direct
 * children only and matched by local name, so documents are parsed namespace aware.
 */
public final class Tools {

    /**
     * Parsing namespace aware is required; otherwise getLocalName returns null and findElement
     * never matches. Parse and read failures both become ConfigException with the cause kept.
     */
    public static Document parseXML(File file) throws ConfigException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException e) {
            throw new ConfigException("Unable to parse " + file + ": " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new ConfigException("Unable to parse " + file + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new ConfigException("Unable to read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Namespace aware like parseXML, for the same lookup by local name.
     */
    public static Document newDocument() throws ConfigException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new ConfigException("Unable to create a document: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the document as indented UTF-8, replacing the file.
     */
    public static void saveDocument(Document document, File file) throws ConfigException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width to two spaces. With indent "yes" alone, the width is left to
            // the transformer.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // The existing file is overwritten; the document is not written to a temporary file
            // first.
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (TransformerException e) {
            throw new ConfigException("Unable to save " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The first child element with this name; a missing one is an error.
     */
    public static Element getElement(Element parent, String name) throws ConfigException {
        return getElement(parent, name, true);
    }

    /**
     * The first child element with this name, or null when it is missing and not required.
     */
    public static Element getElement(Element parent, String name, boolean required) throws ConfigException {
        Element element = findElement(parent, name);
        if (element == null && required) {
            throw new ConfigException("Element '" + parent.getLocalName() + "' missing required element '" + name + "'.");
        }
        return element;
    }

    /**
     * The untrimmed text of the first child element with this name, or null when it is missing.
     */
    public static String getElementText(Element parent, String name) {
        Element element = findElement(parent, name);
        // getTextContent joins the text of all descendants, including whitespace between nested
        // elements.
        return element == null ? null : element.getTextContent();
    }

    /**
     * The attribute value, or null when the attribute is missing.
     */
    public static String getAttribute(Element element, String name) {
        return getAttribute(element, name, null);
    }

    /**
     * DOM getAttribute returns "" for a missing attribute, so hasAttribute is needed to tell
     * missing from empty and return the default.
     */
    public static String getAttribute(Element element, String name, String defaultValue) {
        if (!element.hasAttribute(name)) {
            return defaultValue;
        }
        return element.getAttribute(name);
    }

    /**
     * Searches direct children only, and the first match wins. Only the local name is compared, so
     * a child in any namespace matches.
     */
    private static Element findElement(Element parent, String name) {
        NodeList childrens = parent.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getLocalName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private Tools() {
    }
}
