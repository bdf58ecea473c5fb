/*
 * Builds a multipart/form-data upload for Volley. getBody() writes into one in-memory buffer a
 * text part for every usable entry of getParams(), then a file part for every usable entry of
 * getByteData(), all framed by the boundary that getBodyContentType() also announces. Subclasses
 * supply the data by overriding those two methods. The server's reply is decoded to a String with
 * the charset its headers name and handed to the listener. cancel() clears the listener under a
 * lock, so a cancelled request delivers nothing.
 */
package apps.corbelbiz.nevendo.demo.lib;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields come from getParams() and the files from
 * getByteData(), each file part named by its map key. The answer is delivered as a String.
 */
public class VolleyMultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Guards listener, which cancel() may clear on one thread while deliverResponse reads it on
     * another.
     */
    private final Object listenerLock = new Object();
    private Response.Listener<String> listener;
    /**
     * Fixed once per request because the same value must appear in the Content-Type header and in
     * every delimiter line of the body, or the server cannot split the parts.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    public VolleyMultipartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by form field name; none unless overridden. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts: getBody skips a null map, so the body then holds only text
        // parts and the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file bytes included, is held in memory before it is returned.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, which the next check treats as no text
            // parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are skipped, not written as empty parts.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // Each part is a delimiter line, its headers, a blank line, its content, then
                    // CRLF; the next delimiter or the closing one follows directly.
                    writeText(body, TWO_HYPHENS + boundary + LINE_END);
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    // Names the same encoding that turns the value into bytes below, so the
                    // declared and actual charsets agree.
                    writeText(body, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
                    writeText(body, LINE_END);
                    body.write(entry.getValue().getBytes(getParamsEncoding()));
                    writeText(body, LINE_END);
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    // A null name or null DataPart drops the entry, but a part with null content
                    // is still written with an empty body.
                    if (entry.getKey() == null || part == null) {
                        continue;
                    }
                    writeText(body, TWO_HYPHENS + boundary + LINE_END);
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    // The Content-Type header is left out when the type is null or empty, rather
                    // than sent blank.
                    if (part.getType() != null && !part.getType().isEmpty()) {
                        writeText(body, "Content-Type: " + part.getType() + LINE_END);
                    }
                    writeText(body, LINE_END);
                    if (part.getContent() != null) {
                        body.write(part.getContent());
                    }
                    writeText(body, LINE_END);
                }
            }
            // The closing delimiter ends in two hyphens and is always written, so a request with
            // no parts still sends just this line.
            writeText(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so any IOException, including an unknown
            // encoding from getBytes, is wrapped in one.
            throw new AuthFailureError("cannot build the multipart body", e);
        }
        return body.toByteArray();
    }

    private void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the Content-Type header, or Volley's default when the header
            // names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Copies the listener under the lock and calls it outside, so the callback never runs
        // while holding the lock.
        Response.Listener<String> current;
        synchronized (listenerLock) {
            current = listener;
        }
        if (current != null) {
            current.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // After the listener is cleared, a later deliverResponse finds null and skips, and this
        // request no longer holds the listener.
        super.cancel();
        synchronized (listenerLock) {
            listener = null;
        }
    }

    /** One file of the request: its name as sent, its bytes and its MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            // Keeps the array passed in, not a copy, so changes made to it before the body is
            // built show in the upload.
            this.content = content;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
