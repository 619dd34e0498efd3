/*
 * Checked exception for failures in the native audio decoder; its constructors are
 * package-private, so only this package's code creates it.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.audio.AudioDecoderException;

@SuppressWarnings("serial")
public final class FfmpegDecoderException extends AudioDecoderException {

  /* package */ FfmpegDecoderException(String message) {
    super(message);
  }

  /* package */ FfmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }

}
