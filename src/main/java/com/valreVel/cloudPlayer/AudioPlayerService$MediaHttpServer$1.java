/*
 * Pairs an HTTP status code with a MIME type for a MediaHttpServer response, and exposes the MIME
 * type through ResponseBody.ContentType.
 */
package com.valreVel.cloudPlayer;

import unnamed.ResponseBody;

class AudioPlayerService$MediaHttpServer$1 implements ResponseBody.ContentType {
    final int code;
    final String mimeType;
    final AudioPlayerService.MediaHttpServer server;

    AudioPlayerService$MediaHttpServer$1(AudioPlayerService.MediaHttpServer server, int i, String str) {
        this.server = server;
        this.code = i;
        this.mimeType = str;
    }

    @Override // unnamed.ResponseBody.ContentType
    public String getMimeType() {
        return this.mimeType;
    }
}
