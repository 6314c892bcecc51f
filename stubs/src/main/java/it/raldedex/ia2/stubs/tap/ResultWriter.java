/*
 * Serializes a JDBC result set for TapStub as JSON, CSV or a TABLEDATA VOTable, and writes the
 * error VOTable with INFO QUERY_STATUS. It serves none of the other serializations, such as BINARY
 * or FITS, that a TAP service may offer.
 */
package it.raldedex.ia2.stubs.tap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.stream.JsonGenerator;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Part of the TAP service stand-in: writes a query result in one of the
 * formats that the service serves (JSON, CSV, VOTable TABLEDATA), and the
 * VOTable of an error.
 */
public class ResultWriter {

    public static final String JSON = "application/json";
    public static final String CSV = "text/csv";
    public static final String VOTABLE = "application/x-votable+xml";

    private static final String VOTABLE_NS = "http://www.ivoa.net/xml/VOTable/v1.3";

    /**
     * @return the media type of the answer for the FORMAT parameter, or null
     * when that format is not served
     */
    public static String getMediaType(String format) {
        if (format == null) {
            return VOTABLE;
        }
        // FORMAT is matched only against full media types after lowercasing, so the short names
        // that TAP defines, such as votable or csv, give null here, while a TAP service accepts
        // them.
        switch (format.toLowerCase()) {
            case JSON:
                return JSON;
            case CSV:
                return CSV;
            case VOTABLE:
            case VOTABLE + ";serialization=tabledata":
                return VOTABLE;
            default:
                return null;
        }
    }

    public static void write(ResultSet rs, String mediaType, OutputStream out) throws SQLException {
        ResultSetMetaData metadata = rs.getMetaData();
        List<String> names = new ArrayList<>();
        List<String> datatypes = new ArrayList<>();
        for (int i = 1; i <= metadata.getColumnCount(); i++) {
            names.add(metadata.getColumnLabel(i));
            datatypes.add(getDatatype(metadata.getColumnTypeName(i)));
        }
        switch (mediaType) {
            case JSON:
                writeJson(rs, names, datatypes, out);
                break;
            case CSV:
                writeCsv(rs, names, out);
                break;
            default:
                writeVOTable(rs, names, datatypes, out);
        }
    }

    /**
     * @return the VOTable datatype of a column of the given SQL type name
     */
    public static String getDatatype(String sqlTypeName) {
        switch (sqlTypeName) {
            case "BOOLEAN":
                return "boolean";
            case "TINYINT":
            case "SMALLINT":
                return "short";
            case "INTEGER":
                return "int";
            case "BIGINT":
                return "long";
            case "REAL":
                return "float";
            case "DOUBLE PRECISION":
            case "DECFLOAT":
            case "NUMERIC":
                return "double";
            default:
                return "char";
        }
    }

    private static void writeJson(ResultSet rs, List<String> names, List<String> datatypes, OutputStream out) throws SQLException {
        try (JsonGenerator json = Json.createGenerator(out)) {
            json.writeStartObject().writeStartArray("metadata");
            for (int i = 0; i < names.size(); i++) {
                json.writeStartObject().write("name", names.get(i)).write("datatype", datatypes.get(i)).writeEnd();
            }
            json.writeEnd().writeStartArray("data");
            while (rs.next()) {
                json.writeStartArray();
                for (int i = 1; i <= names.size(); i++) {
                    Object value = rs.getObject(i);
                    if (value == null) {
                        json.writeNull();
                    } else if (value instanceof Boolean) {
                        json.write((Boolean) value);
                    } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
                        json.write(((Number) value).longValue());
                    } else if (value instanceof Number) {
                        json.write(new BigDecimal(value.toString()));
                    } else {
                        json.write(rs.getString(i));
                    }
                }
                json.writeEnd();
            }
            json.writeEnd().writeEnd();
        }
    }

    private static void writeCsv(ResultSet rs, List<String> names, OutputStream out) throws SQLException {
        PrintWriter writer = new PrintWriter(out, false, StandardCharsets.UTF_8);
        writer.print(csvLine(names));
        while (rs.next()) {
            List<String> cells = new ArrayList<>();
            for (int i = 1; i <= names.size(); i++) {
                cells.add(rs.getString(i));
            }
            writer.print(csvLine(cells));
        }
        writer.flush();
    }

    private static String csvLine(List<String> cells) {
        return cells.stream().map(ResultWriter::csvCell).collect(Collectors.joining(",")) + "\r\n";
    }

    private static String csvCell(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static void writeVOTable(ResultSet rs, List<String> names, List<String> datatypes, OutputStream out) throws SQLException {
        try {
            XMLStreamWriter xml = startVOTable(out, "OK", null);
            xml.writeStartElement("TABLE");
            for (int i = 0; i < names.size(); i++) {
                xml.writeStartElement("FIELD");
                xml.writeAttribute("name", names.get(i));
                xml.writeAttribute("datatype", datatypes.get(i));
                if ("char".equals(datatypes.get(i))) {
                    xml.writeAttribute("arraysize", "*");
                }
                xml.writeEndElement();
            }
            xml.writeStartElement("DATA");
            xml.writeStartElement("TABLEDATA");
            while (rs.next()) {
                xml.writeStartElement("TR");
                for (int i = 1; i <= names.size(); i++) {
                    xml.writeStartElement("TD");
                    String value = rs.getString(i);
                    if (value != null) {
                        xml.writeCharacters(value);
                    }
                    xml.writeEndElement();
                }
                xml.writeEndElement();
            }
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException ex) {
            throw new UncheckedIOException(new IOException(ex));
        }
    }

    public static void writeError(String message, OutputStream out) {
        try {
            XMLStreamWriter xml = startVOTable(out, "ERROR", message);
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException ex) {
            throw new UncheckedIOException(new IOException(ex));
        }
    }

    private static XMLStreamWriter startVOTable(OutputStream out, String status, String message) throws XMLStreamException {
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        xml.writeStartDocument("UTF-8", "1.0");
        xml.writeStartElement("VOTABLE");
        xml.writeDefaultNamespace(VOTABLE_NS);
        xml.writeAttribute("version", "1.3");
        xml.writeStartElement("RESOURCE");
        xml.writeAttribute("type", "results");
        xml.writeStartElement("INFO");
        xml.writeAttribute("name", "QUERY_STATUS");
        xml.writeAttribute("value", status);
        if (message != null) {
            xml.writeCharacters(message);
        }
        xml.writeEndElement();
        return xml;
    }

}
