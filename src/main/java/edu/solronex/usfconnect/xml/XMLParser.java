package edu.solronex.usfconnect.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an XML stream into a DOM document.
 */
public class XMLParser {

    /**
     * Returns null when the stream cannot be parsed.
     */
    public Document getDomElement(InputStream inputStream) {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }
}
