/*
 * Defines five shared subscribe-result constants, each tied to an integer that SubscriptionReply
 * writes and reads as its result field, with lookups by exact name or by that integer that return
 * null when nothing matches.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import unnamed.IntValue;

/**
 * An enumeration code for result value of an subscribe operation 
 *
 */
public class SubscriptionResult implements IntValue, Serializable
{
	public static final SubscriptionResult ALL_PROPERTIES_SUBSCRIBED;
	public static final SubscriptionResult NO_PROPERTIES_SUBSCRIBED;
	public static final SubscriptionResult FEW_PROPERTIES_SUBSCRIBED;
	public static final SubscriptionResult RENEWED;
	public static final SubscriptionResult RENEWAL_FAILURE;

	// Every field of enumeration is assigned a value, used for identification
	// when serialized
	static
	{
		// findByValue must return the same constant for each number assigned here, or a result
		// written with that number reads back as another constant or as null.
		ALL_PROPERTIES_SUBSCRIBED = new SubscriptionResult(0);
		NO_PROPERTIES_SUBSCRIBED = new SubscriptionResult(1);
		FEW_PROPERTIES_SUBSCRIBED = new SubscriptionResult(2);
		RENEWED = new SubscriptionResult(3);
		RENEWAL_FAILURE = new SubscriptionResult(4);
	}

	private final int value;

	private SubscriptionResult(int value)
	{
		this.value = value;
	}

	public static SubscriptionResult findByName(String name)
	{
		// Exact, case-sensitive match; null or an unknown name returns null.
		if ("ALL_PROPERTIES_SUBSCRIBED".equals(name)) return ALL_PROPERTIES_SUBSCRIBED;
		if ("NO_PROPERTIES_SUBSCRIBED".equals(name)) return NO_PROPERTIES_SUBSCRIBED;
		if ("FEW_PROPERTIES_SUBSCRIBED".equals(name)) return FEW_PROPERTIES_SUBSCRIBED;
		if ("RENEWED".equals(name)) return RENEWED;
		if ("RENEWAL_FAILURE".equals(name)) return RENEWAL_FAILURE;
		return null;
	}

	/**
	 * For example 3 gives RENEWED, while 5 or any negative value returns null, which
	 * SubscriptionReply.read stores as an unset result.
	 */
	public static SubscriptionResult findByValue(int value)
	{
		switch (value)
		{
	        case 0: return ALL_PROPERTIES_SUBSCRIBED;
	        case 1: return NO_PROPERTIES_SUBSCRIBED;
	        case 2: return FEW_PROPERTIES_SUBSCRIBED;
	        case 3: return RENEWED;
	        case 4: return RENEWAL_FAILURE;
	        default: return null;
		}
	}

	@Override
	public int getValue() 
	{
		return value;
	}
}
