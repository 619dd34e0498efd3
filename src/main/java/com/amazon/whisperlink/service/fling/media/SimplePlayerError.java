/*
 * Three fixed error-kind instances with codes 0 to 2, looked up by exact name or by code. Either
 * lookup returns null when nothing matches.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.IntValue;

public class SimplePlayerError
  implements IntValue, Serializable
{
  /**
   * Assigned once in the static block below rather than inline.
   */
  public static final SimplePlayerError ILLEGAL_ARGUMENT;
  public static final SimplePlayerError ILLEGAL_STATE = new SimplePlayerError(1);
  public static final SimplePlayerError UNKNOWN = new SimplePlayerError(2);
  private final int value;
  
  static
  {
    ILLEGAL_ARGUMENT = new SimplePlayerError(0);
  }
  
  private SimplePlayerError(int value)
  {
    this.value = value;
  }
  
  /**
   * Case-sensitive. A null or unmatched name returns null.
   */
  public static SimplePlayerError findByName(String name)
  {
    if ("ILLEGAL_ARGUMENT".equals(name)) {
      return ILLEGAL_ARGUMENT;
    }
    if ("ILLEGAL_STATE".equals(name)) {
      return ILLEGAL_STATE;
    }
    if ("UNKNOWN".equals(name)) {
      return UNKNOWN;
    }
    return null;
  }
  
  /**
   * Codes other than 0, 1 and 2 return null. SimplePlayerException.read relies on this, so an
   * unknown code there leaves its error unset.
   */
  public static SimplePlayerError findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return ILLEGAL_ARGUMENT;
    case 1: 
      return ILLEGAL_STATE;
    case 2: 
      return UNKNOWN;
    default: 
      return null;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
