/*
 * Names the possible results of a subscription request as fixed instances numbered 0 to 4.
 * findByName and findByValue map a name or an integer back to one of these shared instances and
 * return null for anything else. getValue supplies the integer form.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.IntValue;

public class SubscriptionCode
  implements IntValue, Serializable
{
  public static final SubscriptionCode FAILURE_NO_CURRENT_SUBSCRIPTIONS;
  public static final SubscriptionCode FAILURE_NO_DEVICES_AUTHORIZED;
  public static final SubscriptionCode FAILURE_NO_DEVICES_AVAILABLE;
  public static final SubscriptionCode FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
  public static final SubscriptionCode SUCCESS = new SubscriptionCode(0);
  private final int value;
  
  static
  {
    FAILURE_NO_DEVICES_AVAILABLE = new SubscriptionCode(1);
    FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS = new SubscriptionCode(2);
    FAILURE_NO_CURRENT_SUBSCRIPTIONS = new SubscriptionCode(3);
    FAILURE_NO_DEVICES_AUTHORIZED = new SubscriptionCode(4);
  }
  
  /**
   * The constructor is private, so no code outside this class can create more codes.
   */
  private SubscriptionCode(int value)
  {
    this.value = value;
  }
  
  /**
   * Names must match exactly, including case, so "success" or null returns null.
   */
  public static SubscriptionCode findByName(String name)
  {
    if ("SUCCESS".equals(name)) {
      return SUCCESS;
    }
    if ("FAILURE_NO_DEVICES_AVAILABLE".equals(name)) {
      return FAILURE_NO_DEVICES_AVAILABLE;
    }
    if ("FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS".equals(name)) {
      return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
    }
    if ("FAILURE_NO_CURRENT_SUBSCRIPTIONS".equals(name)) {
      return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
    }
    if ("FAILURE_NO_DEVICES_AUTHORIZED".equals(name)) {
      return FAILURE_NO_DEVICES_AUTHORIZED;
    }
    return null;
  }
  
  /**
   * Any value outside 0 to 4 returns null, so code that decodes integers from input must handle
   * null.
   */
  public static SubscriptionCode findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 0: 
      return SUCCESS;
    case 1: 
      return FAILURE_NO_DEVICES_AVAILABLE;
    case 2: 
      return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
    case 3: 
      return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
    case 4: 
      return FAILURE_NO_DEVICES_AUTHORIZED;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
