// Stand-in for the app's HTTP layer (stubs/, see README): turns a response body into an object.
package fr.teltaria.volley.parsers;

public interface SimpleParser {

    Object parse(String body) throws Exception;
}
