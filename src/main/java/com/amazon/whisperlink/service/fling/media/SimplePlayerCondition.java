/*
 * Six fixed player-condition instances, each holding an int code from 0 to 5. A condition can be
 * looked up by its exact constant name or by its code, and either lookup returns null when nothing
 * matches.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.IntValue;

public class SimplePlayerCondition
  implements IntValue, Serializable
{
  /**
   * These two fields have no initializer, so the static block below must assign each of them
   * exactly once, as a static final field requires.
   */
  public static final SimplePlayerCondition ERROR_CHANNEL;
  public static final SimplePlayerCondition ERROR_CONTENT;
  public static final SimplePlayerCondition ERROR_UNKNOWN = new SimplePlayerCondition(5);
  public static final SimplePlayerCondition GOOD = new SimplePlayerCondition(0);
  public static final SimplePlayerCondition WARN_BANDWIDTH = new SimplePlayerCondition(1);
  public static final SimplePlayerCondition WARN_CONTENT = new SimplePlayerCondition(2);
  private final int value;
  
  static
  {
    ERROR_CONTENT = new SimplePlayerCondition(3);
    ERROR_CHANNEL = new SimplePlayerCondition(4);
  }
  
  private SimplePlayerCondition(int value)
  {
    this.value = value;
  }
  
  /**
   * The match is exact and case-sensitive. "good" or a null name fails every test and returns
   * null.
   */
  public static SimplePlayerCondition findByName(String name)
  {
    if ("GOOD".equals(name)) {
      return GOOD;
    }
    if ("WARN_BANDWIDTH".equals(name)) {
      return WARN_BANDWIDTH;
    }
    if ("WARN_CONTENT".equals(name)) {
      return WARN_CONTENT;
    }
    if ("ERROR_CONTENT".equals(name)) {
      return ERROR_CONTENT;
    }
    if ("ERROR_CHANNEL".equals(name)) {
      return ERROR_CHANNEL;
    }
    if ("ERROR_UNKNOWN".equals(name)) {
      return ERROR_UNKNOWN;
    }
    return null;
  }
  
  /**
   * Any code outside 0 to 5 gives null, not an exception; for example, findByValue(6) returns
   * null.
   */
  public static SimplePlayerCondition findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return GOOD;
    case 1: 
      return WARN_BANDWIDTH;
    case 2: 
      return WARN_CONTENT;
    case 3: 
      return ERROR_CONTENT;
    case 4: 
      return ERROR_CHANNEL;
    case 5: 
      return ERROR_UNKNOWN;
    default: 
      return null;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
