package com.evnonex.badgeads;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Downloads the badge configuration and reads values out of it.
 */
public class XMLParser {

    /**
     * Returns the body of an HTTP GET of the url, or null when it cannot be had.
     */
    public String getXmlFromUrl(String url) {
        // A malformed url, a failed connection and a failed read all end up here as IOException.
        try {
            InputStream in = new URL(url).openStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever encoding the server or the XML declares.
                return body.toString("UTF-8");
            } finally {
                // Closed even when the read fails.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parses the xml into a DOM document, or returns null when it is not well-formed.
     */
    public Document getDomElement(String xml) {
        try {
            // The default factory is not namespace-aware, so tag names match as written, prefix
            // and all.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the text of the item's first element of that name, or "" when it has none.
     */
    public String getValue(Element item, String name) {
        // Searches all descendants in document order, not only direct children.
        NodeList nodes = item.getElementsByTagName(name);
        // getTextContent joins the text of all the element's descendants.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
