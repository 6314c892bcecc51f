/*
 * Holds the server, sender, recipient and subject settings for one message and owns its body
 * builder, with public fluent setters for callers and protected getters for package code such as
 * the sender. The no-argument accessor creates the body builder lazily, while the template
 * accessor replaces it on every call, so the last builder obtained is the one whose content is
 * sent.
 */
package it.raldedex.ia2.mail;

public class MailData {
    
    private String smtpServer;
    /**
     * Defaults to 25, the standard SMTP port, when never set.
     */
    private int smtpPort = 25;
    private String fromName;
    private String fromAddress;
    private String toAddress;
    private String subject;

    private MailBodyBuilder mailBodyBuilder;
    
    protected MailData(){}

    protected String getSmtpServer() {
        return smtpServer;
    }

    public MailData setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
        return this;
    }

    protected int getSmtpPort() {
        return smtpPort;
    }

    public MailData setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
        return this;
    }

    /**
     * Falls back to the address when the name is null or empty, so a display name is available
     * whenever the address is set.
     */
    protected String getFromName() {
        if (fromName == null || fromName.isEmpty()) {
            return fromAddress;
        } else {
            return fromName;
        }
    }

    public MailData setFromName(String fromName) {
        this.fromName = fromName;
        return this;
    }

    protected String getFromAddress() {
        return fromAddress;
    }

    public MailData setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
        return this;
    }

    protected String getToAddress() {
        return toAddress;
    }

    public MailData setToAddress(String toAddress) {
        this.toAddress = toAddress;
        return this;
    }

    protected String getSubject() {
        return subject;
    }

    public MailData setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Creates a builder without templates on the first call and returns that same instance
     * afterwards, unless the template accessor has replaced it.
     */
    public MailBodyBuilder getMailBodyBuilder() {
        if (mailBodyBuilder == null) {
            mailBodyBuilder = new MailBodyBuilder();
        }
        return mailBodyBuilder;
    }

    /**
     * Each call to this method creates a new instance of MailBodyBuilder.
     * Any mailBodyBuilder previously created is discarded.
     */
    public MailBodyBuilder getMailBodyBuilder(String htmlTemplateFileName, String textTemplateFileName) {
        mailBodyBuilder = new MailBodyBuilder(htmlTemplateFileName, textTemplateFileName);
        return mailBodyBuilder;
    }
    
}
