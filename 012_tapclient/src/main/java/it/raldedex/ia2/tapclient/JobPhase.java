/*
 * Lists the job phases that TAPClient compares against while it follows an asynchronous query.
 */
package it.raldedex.ia2.tapclient;

public enum JobPhase {

    PENDING,
    QUEUED,
    COMPLETED,
    EXECUTING,
    ERROR;
    
}
