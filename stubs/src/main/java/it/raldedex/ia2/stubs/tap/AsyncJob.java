/*
 * Holds one job of TapStub's async endpoint and writes its UWS job document. Unlike a UWS service,
 * the document carries only jobId, phase, results and errorSummary, without owner, times,
 * destruction or parameters. The only phases reached are PENDING, EXECUTING, COMPLETED and ERROR,
 * never QUEUED or ABORTED.
 */
package it.raldedex.ia2.stubs.tap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Part of the TAP service stand-in: a UWS job of the async endpoint, with its
 * phase, its result and the message of its error.
 */
public class AsyncJob {

    private static final String UWS_NS = "http://www.ivoa.net/xml/UWS/v1.0";
    private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

    private final String jobId;
    private final String query;
    private final String mediaType;
    private volatile String phase = "PENDING";
    private volatile ByteArrayOutputStream result;
    private volatile String errorMessage;

    public AsyncJob(String jobId, String query, String mediaType) {
        this.jobId = jobId;
        this.query = query;
        this.mediaType = mediaType;
    }

    public String getQuery() {
        return query;
    }

    public String getMediaType() {
        return mediaType;
    }

    public ByteArrayOutputStream getResult() {
        return result;
    }

    public synchronized boolean start() {
        if (!"PENDING".equals(phase)) {
            return false;
        }
        phase = "EXECUTING";
        return true;
    }

    public void complete(ByteArrayOutputStream result) {
        this.result = result;
        phase = "COMPLETED";
    }

    public void fail(String errorMessage) {
        this.errorMessage = errorMessage;
        phase = "ERROR";
    }

    public void writeXml(String jobURL, OutputStream out) {
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.setPrefix("uws", UWS_NS);
            xml.setPrefix("xlink", XLINK_NS);
            xml.writeStartElement(UWS_NS, "job");
            xml.writeNamespace("uws", UWS_NS);
            xml.writeNamespace("xlink", XLINK_NS);
            writeElement(xml, "jobId", jobId);
            writeElement(xml, "phase", phase);
            xml.writeStartElement(UWS_NS, "results");
            if (result != null) {
                xml.writeEmptyElement(UWS_NS, "result");
                xml.writeAttribute("id", "result");
                xml.writeAttribute(XLINK_NS, "href", jobURL + "/results/result");
            }
            xml.writeEndElement();
            if (errorMessage != null) {
                xml.writeStartElement(UWS_NS, "errorSummary");
                xml.writeAttribute("type", "fatal");
                writeElement(xml, "message", errorMessage);
                xml.writeEndElement();
            }
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException ex) {
            throw new UncheckedIOException(new IOException(ex));
        }
    }

    private void writeElement(XMLStreamWriter xml, String name, String text) throws XMLStreamException {
        xml.writeStartElement(UWS_NS, name);
        xml.writeCharacters(text);
        xml.writeEndElement();
    }

}
