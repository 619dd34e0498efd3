/*
 * Wraps a stream so that available() always reports the length given at construction, never the
 * bytes left; reads pass through unchanged to the wrapped stream.
 */
package com.valreVel.cloudPlayer;

import java.io.FilterInputStream;
import java.io.InputStream;

class AudioPlayerService$MediaHttpServer$2 extends FilterInputStream {
    final int length;
    final AudioPlayerService.MediaHttpServer server;

    AudioPlayerService$MediaHttpServer$2(AudioPlayerService.MediaHttpServer server, InputStream inputStream, int i) {
        super(inputStream);
        this.server = server;
        this.length = i;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() {
        return this.length;
    }
}
