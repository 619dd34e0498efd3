/*
 * Defines a fixed set of security levels as constant instances, each carrying an int code, with
 * lookups from a constant's name or code back to the instance. The constructor is private, so
 * callers get instances through the constants or the two find methods, and both return null for
 * anything unrecognized.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.IntValue;

public class Security implements IntValue, Serializable
{
  public static final Security AUTHENTICATED;
  public static final Security AUTHENTICATED_EXTERNAL_ENCRYPTION;
  public static final Security EXTERNAL_ENCRYPTION;
  public static final Security INTERNAL_ENCRYPTION;
  public static final Security NO_ENCRYPTION;
  public static final Security SERVICE_ENCRYPTION;
  private final int value;
  
  static
  {
    // The codes are 0, 1, 2, 4 and 8, plus 9, which is the sum of AUTHENTICATED's 8 and
    // EXTERNAL_ENCRYPTION's 1.
    NO_ENCRYPTION = new Security(0);
    EXTERNAL_ENCRYPTION = new Security(1);
    SERVICE_ENCRYPTION = new Security(2);
    INTERNAL_ENCRYPTION = new Security(4);
    AUTHENTICATED = new Security(8);
    AUTHENTICATED_EXTERNAL_ENCRYPTION = new Security(9);
  }
  
  private Security(int value)
  {
    this.value = value;
  }
  
  /**
   * Matches the exact, case-sensitive constant name. A null or unknown name returns null rather
   * than throwing.
   */
  public static Security findByName(String name)
  {
    if ("NO_ENCRYPTION".equals(name)) {
      return NO_ENCRYPTION;
    }
    if ("EXTERNAL_ENCRYPTION".equals(name)) {
      return EXTERNAL_ENCRYPTION;
    }
    if ("SERVICE_ENCRYPTION".equals(name)) {
      return SERVICE_ENCRYPTION;
    }
    if ("INTERNAL_ENCRYPTION".equals(name)) {
      return INTERNAL_ENCRYPTION;
    }
    if ("AUTHENTICATED".equals(name)) {
      return AUTHENTICATED;
    }
    if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name)) {
      return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }
    return null;
  }
  
  /**
   * Codes outside the six defined, such as 3 or a negative number, return null.
   */
  public static Security findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 0: 
      return NO_ENCRYPTION;
    case 1: 
      return EXTERNAL_ENCRYPTION;
    case 2: 
      return SERVICE_ENCRYPTION;
    case 4: 
      return INTERNAL_ENCRYPTION;
    case 8: 
      return AUTHENTICATED;
    case 9: 
      return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }
  }
  
  @Override
  public int getValue()
  {
    return this.value;
  }
}
