/*
 * Streams a TAP query result in JSON through javax.json and hands each metadata object and each
 * data row to the subclass callbacks. parseQuery asks the client for the query in JSON format. It
 * then expects a top-level object in which "data" is the first key, or the second key after
 * "metadata". The parser field and the dataExtracted flag are instance state that the private
 * helpers share. Structural problems raise a MalformedJSONException, whose message gives the line
 * or the stream offset.
 */
package it.raldedex.ia2.tapclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.json.Json;
import javax.json.stream.JsonLocation;
import javax.json.stream.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueryResultsParser {

    private final Logger LOG = LoggerFactory.getLogger(QueryResultsParser.class);
    
    private final TAPClient client;
    private final String query;
    /**
     * Created fresh by each parse and closed in its finally block, so the helpers below are valid
     * only while a parse is running.
     */
    private JsonParser parser;
    
    /**
     * Set only when the closing bracket of the data array is read. It decides whether a second key
     * is examined and whether the parse fails at the end.
     */
    private boolean dataExtracted;
    
    public QueryResultsParser(TAPClient client, String query) {
        this.client = client;
        this.query = query;
    }
    
    /**
     * Called once per object of the metadata array, in stream order. Keys map to scalar values
     * decoded by parseValue.
     */
    public abstract void readMetadataItem(Map<String, Object> metadataItem);
    
    /**
     * Called once per inner array of the data array, in stream order, before the next row is read.
     * Items are Boolean, Long, Double, String or null.
     */
    public abstract void readDataRow(List<Object> rowItems);
    
    public void parseQuery() throws TAPServiceException {
        // The try-with-resources closes the HTTP body stream even when parsing fails, and a
        // failure while closing it is wrapped in TAPServiceException.
        try (InputStream in = client.query(query, TAPClient.FORMAT_JSON)) {
            parseQuery(in);
        } catch (IOException ex) {
            throw new TAPServiceException(ex);
        }        
    }
    
    /**
     * Consumes the events in a fixed order: the opening brace, a key and its value, and then, when
     * needed, a second key and its value.
     */
    private void parseQuery(InputStream in) throws TAPServiceException {
        parser = Json.createParser(in);

        try {
            checkEvent(JsonParser.Event.START_OBJECT);

            checkEvent(JsonParser.Event.KEY_NAME);
            extractDataOrMetadata();

            // Reached when the first key was "metadata" or some other key, so "data" has one more
            // chance as the second key.
            if (!dataExtracted) {
                checkEvent(JsonParser.Event.KEY_NAME);
                extractDataOrMetadata();
            }

            if (!dataExtracted) {
                throwMalformedJSONException("data key not found");
            }
        } finally {
            parser.close();
        }
    }
    
    /**
     * Runs the same blocking parse on the client's JAXB executor. Wrapping the checked exception
     * in CompletionException makes the future complete exceptionally with the TAPServiceException
     * as its cause.
     */
    public CompletableFuture<Void> parseQueryRx() {
        return CompletableFuture.runAsync(() -> {
            try {
                parseQuery();
            } catch (TAPServiceException ex) {
                throw new CompletionException(ex);
            }
        }, client.getJaxbExecutor());
    }
    
    private void checkHasNext() throws TAPServiceException {
        if (!parser.hasNext()) {
            throwMalformedJSONException("premature end of stream");
        }
    }
    
    /**
     * Advances exactly one event and fails unless it matches. For example, an empty stream fails
     * in checkHasNext before next is called.
     */
    private JsonParser.Event checkEvent(JsonParser.Event expected) throws TAPServiceException {
        checkHasNext();
        JsonParser.Event parsed = parser.next();
        if (!expected.equals(parsed)) {
            throwMalformedJSONException(String.format("expected %s, found %s", expected, parsed));
        }
        return parsed;
    }
    
    private void extractDataOrMetadata() throws TAPServiceException {
        // Lowercasing lets "DATA" or "Metadata" match. The default branch reads nothing further.
        String keyName = parser.getString().toLowerCase();
        switch (keyName) {
            case "metadata":
                parseMetadata();
                break;
            case "data":
                parseDataRows();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Decodes one scalar event. For example, 3 becomes the Long 3 and 1.5 goes through BigDecimal
     * to the Double 1.5. A nested object or array reaching this method throws.
     */
    private Object parseValue(JsonParser.Event event) throws TAPServiceException {
        switch (event) {
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_NULL:
                return null;
            case VALUE_NUMBER:
                if (parser.isIntegralNumber()){
                    return parser.getLong();
                } else {
                     return parser.getBigDecimal().doubleValue();
                }
            case VALUE_STRING:
                return parser.getString();
            default:
                throw new TAPServiceException("Unexpected JSON event type: " + event.name());
        }
    }

    /**
     * Must be called just after START_OBJECT has been consumed. Each key is read together with the
     * event after it as a scalar value. Events other than KEY_NAME and END_OBJECT are ignored, and
     * running out of events throws.
     */
    private Map<String, Object> parseMetadataItem() throws TAPServiceException {
        Map<String, Object> item = new HashMap<>();
        
        while (parser.hasNext()) {
            JsonParser.Event event = parser.next();
            switch (event) {
                case END_OBJECT:
                    // Returning current object
                    return item;
                case KEY_NAME:
                    // New property of the object
                    String key = parser.getString();
                    Object value = parseValue(parser.next());
                    item.put(key, value);
                    break;
            }
        }

        throw new MalformedJSONException(parser, "end of object not found");
    }

    private void parseMetadata() throws TAPServiceException {        
        // Consumes the opening bracket of the metadata value. Each START_OBJECT inside it is
        // handed to parseMetadataItem, which consumes the object up to its closing brace.
        checkEvent(JsonParser.Event.START_ARRAY);
        
        while (parser.hasNext()) {
            JsonParser.Event event = parser.next();
            switch (event) {
                case START_OBJECT:
                    readMetadataItem(parseMetadataItem());
                    break;
                case END_ARRAY:
                    // End of metadata array reached
                    return;
            }
        }
        
        // result set metadata is not necessary, so it doesn't have to check 
        // if end of metadata array is found
    }

    /**
     * Must be called just after a row's opening bracket. For example, ["s.t", "c", 3] yields the
     * list "s.t", "c", 3L, and the closing bracket ends the row.
     */
    private List<Object> parseDataRow() throws TAPServiceException {
        List<Object> row = new ArrayList<>();

        while (parser.hasNext()) {
            JsonParser.Event event = parser.next();
            if (event.equals(JsonParser.Event.END_ARRAY)) {
                // Returning current array
                return row;
            } else {
                row.add(parseValue(event));
            }
        }
        throw new MalformedJSONException(parser, "end of array not found");
    }

    private void parseDataRows() throws TAPServiceException {
        // Each inner START_ARRAY is one row, and events other than the two handled here are
        // skipped.
        checkEvent(JsonParser.Event.START_ARRAY);
        
        while(parser.hasNext()) {
            JsonParser.Event event = parser.next();
            switch (event) {
                case START_ARRAY:
                    readDataRow(parseDataRow());
                    break;
                case END_ARRAY:
                    dataExtracted = true;
                    // End of data array reached, return
                    return;
            }
        }
        
        throwMalformedJSONException("end of array not found");
    }
    
    /**
     * Builds its message from the parser's current location, so it must be created while the
     * parser is still open.
     */
    private static class MalformedJSONException extends TAPServiceException {
        
        private static final long serialVersionUID = -7417809056811747902L;
        
        private static String getMessage(JsonParser parser, String description) {
            StringBuilder sb = new StringBuilder("Malformed JSON at ");
            
            JsonLocation location = parser.getLocation();
            
            if (location.getLineNumber() == -1) {
                sb.append("position ").append(location.getStreamOffset());
            } else {
                sb.append("line ").append(location.getLineNumber());
            }
            
            sb.append(": ").append(description); 
            
            return sb.toString();
        }
        
        public MalformedJSONException(JsonParser parser, String description) {
            super(MalformedJSONException.getMessage(parser, description));
        }
        
    }

    /**
     * Declared to throw so that callers can place it where the compiler expects a statement. It
     * always throws.
     */
    private void throwMalformedJSONException(String description) throws TAPServiceException {
        throw new MalformedJSONException(parser, description);
    }
    
}
