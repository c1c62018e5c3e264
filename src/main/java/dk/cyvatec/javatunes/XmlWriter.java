/*
 * Writes the song library XML to songsFile: the constructor truncates the file, opens it as UTF-8
 * and writes the declaration. openTag pushes each name on a stack so closeTag can write the
 * matching end tag, which means calls must nest properly. closeTag with nothing open throws
 * EmptyStackException, and close must be called to flush the buffered output.
 */
package dk.cyvatec.javatunes;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

import dk.cyvatec.util.StringUtils;

class XmlWriter {

    Writer out;

    /**
     * Names of elements opened but not yet closed, innermost on top.
     */
    Stack openTags = new Stack();

    public XmlWriter() throws IOException {
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AppPaths.songsFile, false), Settings.utf8Charset));
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void close() throws IOException {
        out.close();
    }

    public void openTagWithAttribute(String tag, String attr, String value) throws IOException {
        out.write("<" + tag + " " + attr + "=\"" + value + "\">\n");
        openTags.push(tag);
    }

    public void openTag(String tag) throws IOException {
        out.write("<");
        out.write(tag);
        out.write(">\n");
        openTags.push(tag);
    }

    public void closeTag() throws IOException {
        String tag = (String) openTags.pop();
        out.write("</");
        out.write(tag);
        out.write(">\n");
    }

    /**
     * Integers are written as-is since they need no escaping.
     */
    public void writeIntElement(String tag, int number) throws IOException {
        out.write("<" + tag + ">" + number + "</" + tag + ">\n");
    }

    /**
     * Only the text is escaped; the tag name is written as given.
     */
    public void writeTextElement(String tag, String text) throws IOException {
        out.write("<" + tag + ">");
        out.write(escapeText(text));
        out.write("</" + tag + ">\n");
    }

    /**
     * Null becomes empty. Angle brackets turn into spaces, & into &amp; and newlines into ". ".
     * For example, "a<b & c\nd" becomes "a b &amp; c. d".
     */
    final String escapeText(String text) {
        if (text == null) {
            return "";
        }
        else {
            return StringUtils.replaceAll(StringUtils.replaceAll(text.replace('>', ' ').replace('<', ' '), "&", "&amp;"), "\n", ". ");
        }
    }
}
