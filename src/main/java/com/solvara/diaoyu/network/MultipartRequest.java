/*
 * Builds a multipart/form-data body for a Volley request. getBody writes one text part for each
 * entry of getUrlParams, then one file part for each entry of getFileParams with the file's bytes
 * streamed in, then the closing boundary. Volley sends it with the type from getBodyContentType,
 * and the UTF-8 answer reaches the listener through deliverResponse.
 */
package com.solvara.diaoyu.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST over Volley: one part per text field and one per file. The answer is
 * read as UTF-8 text.
 */
public class MultipartRequest extends com.android.volley.Request<String> {
    /**
     * Every request uses this one boundary, fixed when the class loads: a fixed prefix plus the
     * load time in hex milliseconds. The header and the body both read this constant, so they
     * always agree.
     */
    private static final String BOUNDARY = "----FishFormBoundary" + Long.toHexString(System.currentTimeMillis());
    /**
     * Multipart framing uses CRLF line ends.
     */
    private static final String LINE_END = "\r\n";

    private final MultipartRequestParams params;
    private final Response.Listener<String> listener;

    public MultipartRequest(int method, MultipartRequestParams params, String url,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // A 30000 ms timeout, 0 retries and a backoff of 1.0 mean an upload is tried once and
        // given 30 seconds.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                // Each text part is a boundary line, a disposition naming the field, a UTF-8 text
                // type, a blank line, the value, then CRLF.
                write(out, "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END);
            }
            for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                File file = entry.getValue();
                write(out, "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                // The file is copied in 8192-byte chunks into the in-memory stream, so the whole
                // body, files included, sits in one byte array before sending.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The CRLF after the file bytes ends the part before the next boundary.
                write(out, LINE_END);
            }
            // The closing delimiter ends with two extra dashes and is written even when there are
            // no parts.
            write(out, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // A file that cannot be read is raised as AuthFailureError, the checked exception that
            // getBody declares.
            throw new AuthFailureError("cannot read the upload: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This falls back to the platform charset. Java guarantees UTF-8, so this branch is
            // not expected to run.
            body = new String(response.data);
        }
        // Cache headers are parsed from the response so that Volley can apply its usual caching.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
