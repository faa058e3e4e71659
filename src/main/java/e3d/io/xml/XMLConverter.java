package e3d.io.xml;

import java.io.IOException;

import org.jdom2.Content;
import org.jdom2.DataConversionException;

/**
 * This interface declares two methods to convert a given type of object into a
 * JDOM Element and vice verse.
 *
 * @param <T> The type of object to convert
 */
public interface XMLConverter<T> {

    /**
     * Converts the object given into JDOM.
     *
     * @param object the object to write out
     * @param rootName The JDOM element returned has this name
     * @return The object written out in JDOM
     */
    public Content toXML(T object, String rootName);

    /**
     * Reads an object of type T from the XML element given.
     *
     * @param content XML content that contains the object
     * @return The object created from the xml element
     * @throws IOException may be thrown if needed external elements cannot be
     * found
     * @throws org.jdom2.DataConversionException if the element does not
     * represent a valid object of this type
     */
    public T fromXML(Content content) throws IOException, DataConversionException;

}
