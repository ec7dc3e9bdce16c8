// Stand-in for Android's SAX parser factory (the platform's Expat-based one), for runs and tests only.
// On a device SAXParserFactory.newInstance() gives parsers that process namespaces unless told not to,
// so handlers get each element's local name; the JVM's default factory does not, and hands them "".
// This factory keeps the device's default and leaves the parsing to the JVM's own parser.
// Registered through src/test/resources/META-INF/services/javax.xml.parsers.SAXParserFactory.
package stub.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {
    private final Map<String, Boolean> features = new HashMap<>();

    public AndroidSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();
        jvm.setNamespaceAware(isNamespaceAware());
        jvm.setValidating(isValidating());
        for (Map.Entry<String, Boolean> f : features.entrySet()) {
            jvm.setFeature(f.getKey(), f.getValue());
        }
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        features.put(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        Boolean value = features.get(name);
        return value != null && value;
    }
}
