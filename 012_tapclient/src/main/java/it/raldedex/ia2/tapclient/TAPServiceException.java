/*
 * An unchecked exception for TAP service failures, made from a message or a wrapped cause.
 */
package it.raldedex.ia2.tapclient;

public class TAPServiceException extends RuntimeException {

    private static final long serialVersionUID = 4431625190427839571L;

    public TAPServiceException(String message) {
        super(message);
    }

    public TAPServiceException(Throwable cause) {
        super(cause);
    }

}
