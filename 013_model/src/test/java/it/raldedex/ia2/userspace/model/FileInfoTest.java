/*
 * Checks that FileInfo, built from a real file, goes through Jackson and back: name, size and time
 * are written as exactly three JSON fields, and they are read back with the same values.
 */
package it.raldedex.ia2.userspace.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileInfoTest {

    @Test
    void writesAndReadsFileInfoAsJson(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("spectrum.fits"), "12345").toFile();
        // The timestamp has no milliseconds, so the round trip can be compared exactly even if
        // only seconds are kept.
        file.setLastModified(Instant.parse("2024-03-05T22:30:15Z").toEpochMilli());

        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(new FileInfo(file));

        JsonNode node = mapper.readTree(json);
        assertEquals("spectrum.fits", node.get("name").asText());
        assertEquals(5, node.get("size").asLong());
        // The expected text is the UTC time set above, in "yyyy-MM-dd HH:mm:ss" form.
        assertEquals("2024-03-05 22:30:15", node.get("created").asText());
        // No field other than the three checked above may be written.
        assertEquals(3, node.size());

        FileInfo read = mapper.readValue(json, FileInfo.class);
        assertEquals("spectrum.fits", read.getFileName());
        assertEquals(5, read.getSize());
        assertEquals(Instant.parse("2024-03-05T22:30:15Z"), read.getCreationDate().toInstant());
    }

}
