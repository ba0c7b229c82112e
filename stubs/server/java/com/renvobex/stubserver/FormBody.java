/*
 * Part of the stand-in for the app's back-end server: reads a request's form fields from the
 * query, an application/x-www-form-urlencoded body or a multipart/form-data body (files kept in
 * memory).
 */
package com.renvobex.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FormBody {

    /** An uploaded file: the name the client gave and its bytes. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    final Map<String, String> fields = new LinkedHashMap<String, String>();
    final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

    /** Adds the pairs of a query or urlencoded body; '?' also separates (the app repeats "api.php?"). */
    void addUrlEncoded(String raw) {
        if (raw == null) return;
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            fields.put(key, value);
        }
    }

    void addBody(String contentType, byte[] body) {
        if (body.length == 0) return;
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                parseMultipart(body, m.group(1));
            }
        } else {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return; // closing delimiter
            }
            int headersStart = pos + 2; // skip CRLF
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) return;
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) return;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            addPart(headers, content);
            pos = contentEnd + 2; // at the next "--boundary"
        }
    }

    private void addPart(String headers, byte[] content) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            Matcher name = NAME.matcher(line.substring(line.indexOf(':') + 1));
            if (!name.find()) {
                return;
            }
            Matcher filename = FILENAME.matcher(line);
            if (filename.find()) {
                files.put(name.group(1), new Upload(filename.group(1), content));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
