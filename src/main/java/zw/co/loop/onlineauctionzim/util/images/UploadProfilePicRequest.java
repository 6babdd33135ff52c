/*
 * Binds MultiPartRequest to the profile-picture upload address; the listeners, files, count and
 * user id pass through unchanged, so request building and reply handling stay in the superclass.
 */
package zw.co.loop.onlineauctionzim.util.images;

import com.android.volley.Response;

import java.io.File;
import java.util.List;

import zw.co.loop.onlineauctionzim.network.URLs;

/**
 * Posts a profile picture to URLs.UPLOAD_PROFILE_PIC_URL, in MultiPartRequest's form.
 */
public class UploadProfilePicRequest extends MultiPartRequest {

    public UploadProfilePicRequest(Response.ErrorListener errorListener, Response.Listener<String> listener,
                                   List<File> files, int count, String userId) {
        super(URLs.UPLOAD_PROFILE_PIC_URL, errorListener, listener, files, count, userId);
    }
}
