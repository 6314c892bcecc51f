/*
 * Maps the UWS job document of a TAP async endpoint through JAXB field access. It keeps only the
 * job id, the phase, the result links and the error summary.
 */
package it.raldedex.ia2.tapclient;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The UWS job document returned by the async endpoint of a TAP service.
 */
@XmlRootElement(name = "job", namespace = Job.UWS_NS)
@XmlAccessorType(XmlAccessType.FIELD)
public class Job {

    static final String UWS_NS = "http://www.ivoa.net/xml/UWS/v1.0";

    @XmlElement(namespace = UWS_NS)
    private String jobId;

    @XmlElement(namespace = UWS_NS)
    private JobPhase phase;

    /**
     * The result elements are read from inside a results wrapper; without that wrapper the list
     * stays the empty one set here.
     */
    @XmlElementWrapper(name = "results", namespace = UWS_NS)
    @XmlElement(name = "result", namespace = UWS_NS)
    private List<Result> results = new ArrayList<>();

    /**
     * Null unless the document has an errorSummary element.
     */
    @XmlElement(namespace = UWS_NS)
    private ErrorSummary errorSummary;

    public String getJobId() {
        return jobId;
    }

    public JobPhase getPhase() {
        return phase;
    }

    public List<Result> getResults() {
        return results;
    }

    public ErrorSummary getErrorSummary() {
        return errorSummary;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Result {

        /**
         * An attribute in the xlink namespace giving the link under which a result can be fetched.
         */
        @XmlAttribute(namespace = "http://www.w3.org/1999/xlink")
        private String href;

        public String getHref() {
            return href;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ErrorSummary {

        @XmlElement(namespace = UWS_NS)
        private String message;

        public String getMessage() {
            return message;
        }
    }

}
