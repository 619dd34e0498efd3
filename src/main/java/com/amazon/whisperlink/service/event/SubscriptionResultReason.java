/*
 * Defines eight shared reason constants for the outcome of a subscribe or renew, each tied to an
 * integer that SubscriptionReply writes and reads as its reason field. Lookup works by exact name
 * or by that integer, and both return null for anything unmatched.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import unnamed.IntValue;

/**
 * An enumeration code for Reason value of an subscribe operation 
 * 
 */
public class SubscriptionResultReason implements IntValue, Serializable
{
	public static final SubscriptionResultReason ALL_PROPERTIES_AVAILABLE;
	public static final SubscriptionResultReason PROPERTY_NOT_EXPOSED;
	public static final SubscriptionResultReason RENEWAL_SUCCESSFUL;
	public static final SubscriptionResultReason SUBSCRIPTION_ID_INVALID;
	public static final SubscriptionResultReason PUBLISHER_NOT_PRESENT;
	public static final SubscriptionResultReason INTERNAL_ERROR;
	public static final SubscriptionResultReason DEVICE_UNREACHABLE;
	public static final SubscriptionResultReason INVALID_PARAMS;

	// Every field of enumeration is assigned a value, used for identification
	// when serialized
	static
	{
		// Values run from 0 to 7 without gaps; a new constant needs a matching case in findByValue
		// and a test in findByName, or it cannot be read back from the stream or found by its
		// name.
		ALL_PROPERTIES_AVAILABLE = new SubscriptionResultReason(0);
		PROPERTY_NOT_EXPOSED = new SubscriptionResultReason(1);
		RENEWAL_SUCCESSFUL = new SubscriptionResultReason(2);
		SUBSCRIPTION_ID_INVALID = new SubscriptionResultReason(3);
		PUBLISHER_NOT_PRESENT = new SubscriptionResultReason(4);
		INTERNAL_ERROR = new SubscriptionResultReason(5);
		DEVICE_UNREACHABLE = new SubscriptionResultReason(6);
		INVALID_PARAMS = new SubscriptionResultReason(7);
	}

	private final int value;

	private SubscriptionResultReason(int value)
	{
		this.value = value;
	}

	/**
	 * Comparison is exact and case-sensitive, so "internal_error" or null returns null.
	 */
	public static SubscriptionResultReason findByName(String name)
	{
		if ("ALL_PROPERTIES_AVAILABLE".equals(name)) return ALL_PROPERTIES_AVAILABLE;
		if ("PROPERTY_NOT_EXPOSED".equals(name)) return PROPERTY_NOT_EXPOSED;
		if ("RENEWAL_SUCCESSFUL".equals(name)) return RENEWAL_SUCCESSFUL;
		if ("SUBSCRIPTION_ID_INVALID".equals(name)) return SUBSCRIPTION_ID_INVALID;
		if ("PUBLISHER_NOT_PRESENT".equals(name)) return PUBLISHER_NOT_PRESENT;
		if ("INTERNAL_ERROR".equals(name)) return INTERNAL_ERROR;
		if ("DEVICE_UNREACHABLE".equals(name)) return DEVICE_UNREACHABLE;
		if ("INVALID_PARAMS".equals(name)) return INVALID_PARAMS;
		return null;
	}

	/**
	 * For example 5 gives INTERNAL_ERROR and 8 returns null, which SubscriptionReply.read stores
	 * as an unset reason, so its write then leaves the field out.
	 */
	public static SubscriptionResultReason findByValue(int value)
	{
		switch (value)
		{
        	case 0: return ALL_PROPERTIES_AVAILABLE;
	        case 1: return PROPERTY_NOT_EXPOSED;
			case 2: return RENEWAL_SUCCESSFUL;
	        case 3: return SUBSCRIPTION_ID_INVALID;
	        case 4: return PUBLISHER_NOT_PRESENT;
	        case 5: return INTERNAL_ERROR;
	        case 6: return DEVICE_UNREACHABLE;
	        case 7: return INVALID_PARAMS;
	        default: return null;
		}
	}

	@Override
	public int getValue()
	{
		return value;
	}
}
