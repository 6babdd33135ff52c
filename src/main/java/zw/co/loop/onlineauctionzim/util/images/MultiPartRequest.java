/*
 * Builds the whole multipart body in memory inside getBody. Text parts come first, in insertion
 * order: userId and count, then the fields the public constructor adds. One part per file follows,
 * then the closing boundary. The protected constructor holds the shared setup, so a subclass can
 * post to another URL with only userId and count. The reply bytes are decoded as UTF-8 and handed
 * to the listener.
 */
package zw.co.loop.onlineauctionzim.util.images;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zw.co.loop.onlineauctionzim.network.URLs;

/**
 * Posts a new bid with its pictures to URLs.UPLOAD_URL as a multipart form: one text part per
 * field and the files as file0, file1, ... (the proof of payment, when attached, is the last).
 * The reply body is delivered as a String for StringParser.
 */
public class MultiPartRequest extends Request<String> {

    /**
     * Made from the creation time, for example "OAUpload" followed by the millisecond count.
     * getBodyContentType and getBody both read this one field, so the header and the body always
     * agree.
     */
    private final String boundary = "OAUpload" + System.currentTimeMillis();
    private final Response.Listener<String> mListener;
    private final List<File> mFiles;
    /**
     * Insertion order is kept, so the parts go out in the order they were put.
     */
    private final Map<String, String> mFields = new LinkedHashMap<>();

    public MultiPartRequest(Response.ErrorListener errorListener, Response.Listener<String> listener,
                            List<File> files, int count, String userId, String imageName, String title,
                            String currency, String price, String city, String category, String description,
                            String newUsed, String cleanDamaged, String collectionPoint, String paymentMethod,
                            String autoPayment) {
        // Runs the shared setup first, so userId and count come before the other fields in the
        // body.
        this(URLs.UPLOAD_URL, errorListener, listener, files, count, userId);
        mFields.put("imageName", imageName);
        mFields.put("title", title);
        mFields.put("currency", currency);
        mFields.put("price", price);
        mFields.put("city", city);
        mFields.put("category", category);
        mFields.put("description", description);
        mFields.put("newUsed", newUsed);
        mFields.put("cleanDamaged", cleanDamaged);
        mFields.put("collectionPoint", collectionPoint);
        mFields.put("paymentMethod", paymentMethod);
        mFields.put("autoPayment", autoPayment);
    }

    protected MultiPartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                               List<File> files, int count, String userId) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFiles = files;
        mFields.put("userId", userId);
        mFields.put("count", String.valueOf(count));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : mFields.entrySet()) {
                // Each part is a boundary line, a name header, a blank line and the value; a null
                // value is sent as an empty part.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
            }
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);
                // The type is guessed from the file name, for example "a.jpg" gives image/jpeg; an
                // unknown extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // Parts are named by list position, so the third file is file2.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                // The whole file is read into memory before it is written to the body.
                body.write(Files.readAllBytes(file.toPath()));
                write(body, "\r\n");
            }
            // The final boundary ends with "--", which marks the end of the form.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Rethrown unchecked because getBody cannot declare IOException.
            throw new IllegalStateException("Could not read " + e.getMessage(), e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded as UTF-8 whatever charset the response headers name.
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Hands the decoded text straight to the caller's listener.
        mListener.onResponse(response);
    }
}
