/*
 * Builds an email body as HTML and as plain text at the same time: each add or tag method appends
 * matching pieces to two buffers. Tag methods push and pop a stack, so tags must close in reverse
 * order of opening, and finalization refuses to run while any tag is still open. A builder made
 * from template resource files later places the built content into those templates, along with
 * key/value placeholders. The first call to either protected getter freezes the builder: it
 * produces both bodies once, converts line breaks to CRLF, and makes any later edit throw.
 */
package it.raldedex.ia2.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;

public class MailBodyBuilder {

    /**
     * Starts true and is cleared only by finalizeBodyIfNecessary; every mutator calls
     * checkEditable first, so the cached bodies cannot drift from the buffers.
     */
    private boolean editable = true;

    private final StringBuilder htmlBodySb = new StringBuilder();
    private final StringBuilder textBodySb = new StringBuilder();

    /**
     * Names of the tags currently open, innermost on top; a tag cannot be reopened while it is
     * open anywhere in the stack, so for example a list item cannot hold another list item.
     */
    private final Stack<String> openedHTMLTags = new Stack<>();

    /**
     * Set only by the template constructor; when false, the bodies are the raw buffers and neither
     * templates nor placeholders are used.
     */
    boolean applyPlaceHolders;
    private String htmlTemplate;
    private String textPlainTemplate;
    private Map<String, String> placeHolders;
    /**
     * Marker text in each template that is replaced by the built content; it must be set whenever
     * templates are applied.
     */
    private String bodyPlaceHolder;

    /**
     * Final bodies, computed once on first read and returned unchanged afterwards.
     */
    private String htmlBody;
    private String textPlainBody;

    protected MailBodyBuilder() {
    }

    protected MailBodyBuilder(String htmlTemplateFileName, String textTemplateFileName) {
        this();
        applyPlaceHolders = true;
        // Only the inner part of the HTML template's body element is kept, because the builder
        // emits body-level markup; the plain-text template is used whole.
        htmlTemplate = extractBodyContent(textFromResourceFile(htmlTemplateFileName));
        textPlainTemplate = textFromResourceFile(textTemplateFileName);
        placeHolders = new HashMap<>();
    }

    private void checkEditable() {
        if (!editable) {
            throw new IllegalStateException("You cannot edit the body after it has been generated");
        }
    }

    private String textFromResourceFile(String fileName) {
        try (InputStream in = MailBodyBuilder.class.getClassLoader().getResourceAsStream(fileName)) {
            // The \\A delimiter matches only at the start of input, so a single next() returns the
            // whole resource; an empty resource yields the empty string.
            Scanner s = new Scanner(in).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the text between the end of the opening body tag and the first closing body tag, so
     * "<html><body class=x>Hi</body></html>" gives "Hi"; input with no body tag is returned
     * unchanged.
     */
    private String extractBodyContent(String html) {
        int bodyTagStart = html.indexOf("<body");
        if (bodyTagStart == -1) {
            return html;
        } else {
            int bodyTagEnd = html.indexOf(">", bodyTagStart);
            String bodyContent = html.substring(bodyTagEnd + 1, html.length());
            return bodyContent.substring(0, bodyContent.indexOf("</body>"));
        }
    }

    public MailBodyBuilder addText(String text) {
        checkEditable();
        htmlBodySb.append(text);
        textBodySb.append(text);
        return this;
    }

    public MailBodyBuilder addLineBreak() {
        checkEditable();
        htmlBodySb.append("<br>\n");
        textBodySb.append("\n");
        return this;
    }

    public MailBodyBuilder addHr() {
        checkEditable();
        htmlBodySb.append("<hr/>\n");
        textBodySb.append("\n---------------------\n");
        return this;
    }

    public MailBodyBuilder addLink(String url, String text) {
        checkEditable();
        htmlBodySb.append(String.format("<a href=\"%s\" target=\"blank_\">%s</a>\n", url, text));
        textBodySb.append(String.format("%s ( %s )", text, url));
        return this;
    }

    public MailBodyBuilder addLink(String url) {
        checkEditable();
        htmlBodySb.append(String.format("<a href=\"%s\" target=\"blank_\">%s</a>\n", url, url));
        textBodySb.append(url);
        textBodySb.append(" "); // Trailing space separates the URL from the text that follows
        return this;
    }

    public MailBodyBuilder addEmailAddress(String emailAddress, String description) {
        checkEditable();
        htmlBodySb.append(String.format("<a href=\"mailto:%s\">%s</a>", emailAddress, description));
        textBodySb.append(String.format("%s ( %s )", description, emailAddress));
        return this;
    }

    public MailBodyBuilder addplaceHolder(String key, String value) {
        checkEditable();
        placeHolders.put(key, value);
        return this;
    }

    public MailBodyBuilder setBodyContentPlaceHolder(String bodyPlaceHolder) {
        checkEditable();
        this.bodyPlaceHolder = bodyPlaceHolder;
        return this;
    }

    /**
     * Rejects a tag found anywhere in the stack, not only on top, then records it and writes the
     * opening tag together with its plain-text equivalent.
     */
    private MailBodyBuilder openHTMLTag(String tag, String equivalentPlainText) {
        checkEditable();
        if (this.openedHTMLTags.contains(tag)) {
            throw new IllegalStateException(String.format("You are already inside a %s tag!", tag));
        } else {
            this.openedHTMLTags.add(tag);
            htmlBodySb.append(String.format("<%s>", tag));
            textBodySb.append(equivalentPlainText);
            return this;
        }
    }

    private MailBodyBuilder closeHTMLTag(String tag, String equivalentPlainText) {
        checkEditable();
        // Only the innermost open tag may be closed: after startParagraph then startBold, calling
        // endParagraph throws because strong is on top.
        if (this.openedHTMLTags.isEmpty() || !this.openedHTMLTags.peek().equals(tag)) {
            throw new IllegalStateException(String.format("You are not inside a %s tag!", tag));
        } else {
            this.openedHTMLTags.pop();
            htmlBodySb.append(String.format("</%s>", tag));
            textBodySb.append(equivalentPlainText);
            return this;
        }
    }

    /**
     * Plain text marks bold with an asterisk on each side, so "hi" becomes *hi*.
     */
    public MailBodyBuilder startBold() {
        return openHTMLTag("strong", "*");
    }

    public MailBodyBuilder endBold() {
        return closeHTMLTag("strong", "*");
    }

    public MailBodyBuilder startParagraph() {
        return openHTMLTag("p", "");
    }

    /**
     * A paragraph adds nothing to the plain text when it opens and a single newline when it
     * closes.
     */
    public MailBodyBuilder endParagraph() {
        return closeHTMLTag("p", "\n");
    }

    public MailBodyBuilder startList() {
        return openHTMLTag("ul", "\n");
    }

    /**
     * Each item starts with " * " in plain text and ends with a newline when closed.
     */
    public MailBodyBuilder startListItem() {
        return openHTMLTag("li", " * ");
    }

    public MailBodyBuilder endListItem() {
        return closeHTMLTag("li", "\n");
    }

    public MailBodyBuilder endList() {
        return closeHTMLTag("ul", "\n");
    }

    public MailBodyBuilder addParagraph(String text) {
        startParagraph()
                .addText(text)
                .endParagraph();
        return this;
    }

    /**
     * Appends two paragraphs, a bold no-reply notice and a contact line ending in a mailto link.
     * It throws if a paragraph or bold tag is already open, because it opens its own.
     */
    public MailBodyBuilder addAutoGeneratedEmailMessage(String contactEmail, String contactDescription) {
        startParagraph()
                .startBold()
                .addText("*** This is an automatically generated email, please do not reply to this message ***")
                .endBold()
                .endParagraph()
                .startParagraph()
                .addText("If you need information please contact ")
                .addEmailAddress(contactEmail, contactDescription)
                .endParagraph();
        return this;
    }

    /**
     * Lists unclosed tags from the bottom of the stack to the top, so the outermost comes first,
     * e.g. "ul li ".
     */
    private void checkEnd() {
        if (!openedHTMLTags.isEmpty()) {
            StringBuilder unclosedTags = new StringBuilder();
            for (String openedHTMLTag : openedHTMLTags) {
                unclosedTags.append(openedHTMLTag);
                unclosedTags.append(" ");
            }
            throw new IllegalStateException("You must close all tags before generating email body! Unclosed tags: " + unclosedTags);
        }
    }

    /**
     * Custom placeholders are replaced first, in HashMap iteration order, and the body marker
     * last, so placeholder keys that appear inside the built content are left untouched.
     */
    private String applyPlaceHolders(String bodyTemplate, String bodyContent) {
        if (bodyPlaceHolder == null) {
            throw new IllegalStateException("You must specify a body content placeholder!");
        }
        String replacedBody = bodyTemplate;
        for (Map.Entry<String, String> entry : placeHolders.entrySet()) {
            replacedBody = replacedBody.replace(entry.getKey(), entry.getValue());
        }
        replacedBody = replacedBody.replace(bodyPlaceHolder, bodyContent);
        return replacedBody;
    }

    private String setCompatibleLineBreaks(String string) {
        // Runs after template filling, so lines from the templates get CRLF endings as well as the
        // built content.
        return string.replace("\n", "\r\n");
    }

    /**
     * Steps run in order: tag check, snapshot of the buffers, template filling, line-ending
     * conversion, then lock. If checkEnd throws, editable stays true, so the caller can close the
     * tags and read again.
     */
    private void finalizeBodyIfNecessary() {
        if (editable) {
            checkEnd();

            htmlBody = htmlBodySb.toString();
            textPlainBody = textBodySb.toString();

            if (applyPlaceHolders) {
                htmlBody = applyPlaceHolders(htmlTemplate, htmlBody);
                textPlainBody = applyPlaceHolders(textPlainTemplate, textPlainBody);
            }

            htmlBody = setCompatibleLineBreaks(htmlBody);
            textPlainBody = setCompatibleLineBreaks(textPlainBody);

            editable = false;
        }
    }

    /**
     * Either getter triggers the one-time finalization; after that, both return the cached values.
     */
    protected String getTextPlainBody() {
        finalizeBodyIfNecessary();
        return textPlainBody;
    }

    protected String getHTMLBody() {
        finalizeBodyIfNecessary();
        return htmlBody;
    }
}
