// Stand-in for android-upload-service 3.0: the server's answer to an upload.
package net.gotev.uploadservice;

import java.nio.charset.Charset;

public class ServerResponse {
    private final byte[] mBody;

    ServerResponse(byte[] body) {
        mBody = body;
    }

    public String getBodyAsString() {
        return new String(mBody, Charset.forName("UTF-8"));
    }
}
