/*
 * Shared constants: a 3000-millisecond (three-second) interval and two fixed identifier strings.
 */
package com.amazon.whisperlink.service.fling.media;

public class SimplePlayerConstants
{
  public static final long DEFAULT_POSITION_UPDATE_INTERVAL_MS = 3000L;
  public static final String THIN_MEDIA_FRIENDLY_IDENTIFIER = "AmazonSimpleMediaPlayer";
  public static final String THIN_MEDIA_SERVICE_IDENTIFIER = "amzn.thin.pl";
}
