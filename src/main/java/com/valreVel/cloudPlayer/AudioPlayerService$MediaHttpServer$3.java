/*
 * Response body that streams its content and then closes the stored input stream and disconnects
 * the HTTP connection it came from.
 */
package com.valreVel.cloudPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import unnamed.MiscUtils;
import unnamed.ResponseBody;

class AudioPlayerService$MediaHttpServer$3 extends ResponseBody {
    final InputStream input;
    final HttpURLConnection connection;
    final AudioPlayerService.MediaHttpServer server;

    AudioPlayerService$MediaHttpServer$3(AudioPlayerService.MediaHttpServer server, ResponseBody.ContentType contentType, String str, InputStream inputStream, InputStream input, HttpURLConnection httpURLConnection) {
        super(contentType, str, inputStream);
        this.server = server;
        this.input = input;
        this.connection = httpURLConnection;
    }

    @Override // unnamed.ResponseBody
    protected void writeTo(OutputStream outputStream) {
        try {
            super.writeTo(outputStream);
        } finally {
            MiscUtils.closeQuietly(this.input);
            this.connection.disconnect();
        }
    }
}
