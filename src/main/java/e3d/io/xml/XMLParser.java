/*
 * Writes an object to an XML file and reads one back, leaving the element conversion itself to the
 * subclass's toXML and fromXML. writeXML names the root after getRootElementName, tags it with the
 * schema's absolute path as xsi:noNamespaceSchemaLocation and pretty-prints it; readXML parses the
 * file and hands its root element to fromXML.
 */
package e3d.io.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom2.Content;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Reads and writes objects as XML files.
 *
 * @param <T> The type of object to convert
 */
public abstract class XMLParser<T> implements XMLConverter<T> {

    private static final String SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

    public abstract String getRootElementName();

    public abstract String getSchemaFileName();

    public void writeXML(T object, File xmlFile) throws IOException {
        Document doc = new Document();
        // The cast requires toXML to return an Element here; any other Content fails with a
        // ClassCastException.
        Element root = (Element) toXML(object, getRootElementName());
        // A relative schema file name is resolved against the working directory.
        root.setAttribute("noNamespaceSchemaLocation", new File(getSchemaFileName()).getAbsolutePath(),
                Namespace.getNamespace("xsi", SCHEMA_INSTANCE));
        doc.addContent(root);
        // Opening with append set to false replaces any existing file content.
        BufferedWriter out = new BufferedWriter(new FileWriter(xmlFile, false));
        try {
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(doc, out);
        } finally {
            // Closing in finally releases the file even when output throws.
            out.close();
        }
    }

    public T readXML(File xmlStreamFile) throws JDOMException, IOException, DataConversionException {
        SAXBuilder builder = new SAXBuilder();
        // Reject DOCTYPE declarations so no external entities are resolved
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = builder.build(xmlStreamFile);
        return fromXML(document.getRootElement());
    }

}
