// Stand-in for the NoHttp library (com.yolanda.nohttp.rest.Request): one HTTP request over
// HttpURLConnection. The added params go as a form-encoded body, or as multipart/form-data once a
// file is added; the SSLSocketFactory given is used for https. Failures map to NoHttp's errors:
// status >= 400 -> ServerError, unparsable body -> ParseError, transport -> NoHttp.toError.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, FileBinary> files = new LinkedHashMap<>();
    private SSLSocketFactory sslSocketFactory;
    Object cancelSign;
    volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    protected abstract T parse(String body) throws Exception;

    public void add(Map<String, String> params) {
        this.params.putAll(params);
    }

    public void add(String key, FileBinary binary) {
        files.put(key, binary);
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        sslSocketFactory = socketFactory;
    }

    Response<T> execute() {
        HttpURLConnection connection = null;
        try {
            connection = NoHttp.openConnection(url);
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setRequestMethod(method.name());
            // The params always go in a request body here, whatever the method, while NoHttp
            // appends them to the URL's query string for methods that take no body, such as GET.
            connection.setDoOutput(true);
            if (files.isEmpty()) {
                writeForm(connection);
            } else {
                writeMultipart(connection);
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                return new Response<>(null, new ServerError("HTTP " + code + " " + connection.getResponseMessage()));
            }
            String body = read(connection.getInputStream());
            try {
                return new Response<>(parse(body), null);
            } catch (Exception e) {
                return new Response<>(null, new ParseError(e.getMessage()));
            }
        } catch (Exception e) {
            return new Response<>(null, NoHttp.toError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeForm(HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(valueOf(param.getValue()), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        out.write(bytes);
        out.close();
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----NoHttpFormBoundary" + System.currentTimeMillis();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setChunkedStreamingMode(0);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + valueOf(param.getValue())
                    + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, FileBinary> file : files.entrySet()) {
            String fileName = file.getValue().getFile().getName();
            String type = URLConnection.guessContentTypeFromName(fileName);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            copy(new FileInputStream(file.getValue().getFile()), out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(in, body);
        // The body is always decoded as UTF-8 here, while NoHttp takes the charset from the
        // response's Content-Type header.
        return body.toString("UTF-8");
    }

    /**
     * Copies in to out and closes in.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
    }
}
