package it.raldedex.ia2.tapclient;

public enum JobPhase {

    PENDING,
    COMPLETED,
    EXECUTING,
    ERROR;
    
}
