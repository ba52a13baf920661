/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A message of the policy context: its body is kept in memory and read from the start on each access. */
public class CustomMessage {
    private byte[] body;
    private CustomContentType contentType;

    /** @return the body, or null when the message holds none */
    public InputStream getInputStream() throws CustomMessageAccessException {
        return body == null || body.length == 0 ? null : new ByteArrayInputStream(body);
    }

    public void setInputStream(InputStream input) throws CustomMessageAccessException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = input.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            body = buffer.toByteArray();
        } catch (IOException e) {
            throw new CustomMessageAccessException(e.getMessage(), e);
        }
    }

    public CustomContentType getContentType() {
        return contentType;
    }

    public void setContentType(CustomContentType contentType) {
        this.contentType = contentType;
    }
}
