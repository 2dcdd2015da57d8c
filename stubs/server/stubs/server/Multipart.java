/*
 * Test-only helper of StubServer (the stand-in for the app's own web server): a small parser for
 * multipart/form-data request bodies as sent by httpmime's MultipartEntity (and by curl -F).
 * Boundary from the Content-Type header; each part's name= and optional filename= from its
 * Content-Disposition; text parts are read as UTF-8. JDK only.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Multipart {

    /** One part of the body: a text field when filename is null, else an uploaded file. */
    static final class Part {
        String name = "";
        String filename;
        String contentType;
        byte[] data = new byte[0];

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty() || body == null)
            return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
                break; // closing delimiter
            int lineEnd = indexOf(body, crlf, pos);
            if (lineEnd < 0)
                break;
            pos = lineEnd + 2;
            String headers;
            int dataStart;
            if (indexOf(body, crlf, pos) == pos) { // a part without headers
                headers = "";
                dataStart = pos + 2;
            } else {
                int headEnd = indexOf(body, blank, pos);
                if (headEnd < 0)
                    break;
                headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
                dataStart = headEnd + 4;
            }
            int end = indexOf(body, next, dataStart);
            if (end < 0)
                break;
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, dataStart, end);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    String n = param(value, "name");
                    part.name = n == null ? "" : n;
                    part.filename = param(value, "filename");
                } else if (key.equals("content-type")) {
                    part.contentType = value;
                }
            }
            parts.add(part);
            pos = end + 2; // at the next "--boundary"
        }
        return parts;
    }

    /** The value of a ';'-separated header parameter (key=value or key="value"), or null. */
    static String param(String header, String key) {
        if (header == null)
            return null;
        for (String token : splitParams(header)) {
            int eq = token.indexOf('=');
            if (eq < 0 || !token.substring(0, eq).trim().equalsIgnoreCase(key))
                continue;
            String v = token.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
            return v;
        }
        return null;
    }

    /** Splits on ';' outside double quotes. */
    private static List<String> splitParams(String header) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == '"' && (i == 0 || header.charAt(i - 1) != '\\'))
                quoted = !quoted;
            if (c == ';' && !quoted) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
