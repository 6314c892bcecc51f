/*
 * Sends one message described by its MailData through Simple Java Mail. Callers fill in the
 * settings and body via getData, then call send, which checks the required fields, builds the
 * email from the finalized bodies and delivers it to the configured SMTP server.
 */
package it.raldedex.ia2.mail;

import org.simplejavamail.email.Email;
import org.simplejavamail.email.EmailBuilder;
import org.simplejavamail.mailer.Mailer;
import org.simplejavamail.mailer.config.ServerConfig;

public class MailSender {
    
    private final boolean testing;
    private final MailData mailData;

    public MailSender() {
        this(false);
    }

    /**
     * With testing true, send still validates and builds the email but skips delivery, so it runs
     * without contacting a server.
     */
    protected MailSender(boolean testing) {
        this.testing = testing;
        this.mailData = new MailData();
    }

    public MailData getData() {
        return mailData;
    }

    public void send() {
        if (mailData.getFromAddress() == null) {
            throw new IllegalStateException("From address not set");
        }
        if (mailData.getToAddress() == null) {
            throw new IllegalStateException("To address not set");
        }
        if (mailData.getSmtpServer() == null) {
            throw new IllegalStateException("SMTP server not set");
        }

        // Reading the bodies finalizes the builder, so the content cannot be edited after a send,
        // and a repeated send reuses the cached bodies.
        Email email = new EmailBuilder()
                .from(mailData.getFromName(), mailData.getFromAddress())
                .to(mailData.getToAddress())
                .subject(mailData.getSubject())
                .text(mailData.getMailBodyBuilder().getTextPlainBody())
                .textHTML(mailData.getMailBodyBuilder().getHTMLBody())
                .build();

        ServerConfig serverConfig = new ServerConfig(mailData.getSmtpServer(), mailData.getSmtpPort());
        if (!testing) {
            new Mailer(serverConfig).sendMail(email);
        }
    }
    
}
