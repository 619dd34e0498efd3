/*
 * Eight fixed player-state instances with codes 0 to 7, all built in one static block. Each can be
 * found again by its exact constant name or by its code, and both lookups return null when nothing
 * matches.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.IntValue;

public class SimplePlayerState
  implements IntValue, Serializable
{
  /**
   * All eight fields are declared bare and assigned once each in the static block below.
   */
  public static final SimplePlayerState DONE;
  public static final SimplePlayerState ERROR;
  public static final SimplePlayerState NO_MEDIA;
  public static final SimplePlayerState PAUSED;
  public static final SimplePlayerState PLAYING;
  public static final SimplePlayerState PREPARING_MEDIA;
  public static final SimplePlayerState READY_TO_PLAY;
  public static final SimplePlayerState SEEKING;
  private final int value;
  
  /**
   * Each state gets its code here. findByValue maps the same numbers back, so any change to a code
   * must be made in both places.
   */
  static
  {
    NO_MEDIA = new SimplePlayerState(0);
    PREPARING_MEDIA = new SimplePlayerState(1);
    READY_TO_PLAY = new SimplePlayerState(2);
    PLAYING = new SimplePlayerState(3);
    PAUSED = new SimplePlayerState(4);
    SEEKING = new SimplePlayerState(5);
    DONE = new SimplePlayerState(6);
    ERROR = new SimplePlayerState(7);
  }
  
  private SimplePlayerState(int value)
  {
    this.value = value;
  }
  
  /**
   * Exact, case-sensitive match; "playing" or null returns null.
   */
  public static SimplePlayerState findByName(String name)
  {
    if ("NO_MEDIA".equals(name)) {
      return NO_MEDIA;
    }
    if ("PREPARING_MEDIA".equals(name)) {
      return PREPARING_MEDIA;
    }
    if ("READY_TO_PLAY".equals(name)) {
      return READY_TO_PLAY;
    }
    if ("PLAYING".equals(name)) {
      return PLAYING;
    }
    if ("PAUSED".equals(name)) {
      return PAUSED;
    }
    if ("SEEKING".equals(name)) {
      return SEEKING;
    }
    if ("DONE".equals(name)) {
      return DONE;
    }
    if ("ERROR".equals(name)) {
      return ERROR;
    }
    return null;
  }
  
  /**
   * Codes outside 0 to 7 return null; for example, findByValue(8) gives null.
   */
  public static SimplePlayerState findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return NO_MEDIA;
    case 1: 
      return PREPARING_MEDIA;
    case 2: 
      return READY_TO_PLAY;
    case 3: 
      return PLAYING;
    case 4: 
      return PAUSED;
    case 5: 
      return SEEKING;
    case 6: 
      return DONE;
    case 7: 
      return ERROR;
    default: 
      return null;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
