// Stand-in for the app's HTTP layer (stubs/, see README): reads XML into the given class with
// Simple XML, leaving out the elements the class does not map.
package fr.teltaria.volley.parsers;

import org.simpleframework.xml.core.Persister;

public class XmlParserSimple<T> implements SimpleParser {

    private final Class<T> type;

    public XmlParserSimple(Class<T> type) {
        this.type = type;
    }

    @Override
    public T parse(String body) throws Exception {
        return new Persister().read(type, body, false);
    }
}
