package com.google.android.exoplayer2.ext.ffmpeg;

import unnamed.ald;

/**
 * Both constructors are package-private, so only this package can throw it.
 */
@SuppressWarnings("serial")
public final class FfmpegDecoderException extends ald {

  /* package */ FfmpegDecoderException(String message) {
    super(message);
  }

  /* package */ FfmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }

}
