/*
 * Captures a file's name, length and last-modified time as a JSON record, storing the time as UTC
 * text that Jackson writes as "created". getCreationDate parses that text back into a Date on
 * demand.
 */
package it.raldedex.ia2.userspace.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FileInfo {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    private String fileName;
    private long size;
    private String creationDate;

    // for Jackson
    protected FileInfo() {
    }

    /**
     * Builds a fresh formatter on each call so that no SimpleDateFormat, which is not thread-safe,
     * is shared. Fixing UTC makes formatting and parsing agree whatever the default zone is.
     */
    private SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;                
    }

    public FileInfo(File file) {
        this.fileName = file.getName();
        this.size = file.length();
        // A missing file gives lastModified 0 and length 0, so the date becomes "1970-01-01
        // 00:00:00".
        this.creationDate = getSimpleDateFormat().format(file.lastModified());
    }

    @JsonProperty("name")
    public String getFileName() {
        return fileName;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @JsonProperty("created")
    public String getCreationDateStr() {
        return creationDate;
    }

    protected void setCreationDateStr(String creationDate) {
        this.creationDate = creationDate;
    }

    @JsonIgnore
    public Date getCreationDate() throws ParseException {
        return getSimpleDateFormat().parse(creationDate);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
