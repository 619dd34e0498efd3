/*
 * Defines a fixed set of integer-backed result codes, each a shared constant built once in the
 * static block, with lookups from a name string or from its integer value back to that constant;
 * both lookups return null for anything unmatched, so callers must check for null.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import unnamed.IntValue;

/**
 * A enumeration code for result value of an operation.
 *
 */
public class ResultCode implements IntValue, Serializable
{
    public static final ResultCode SUCCESSFUL;
    public static final ResultCode UNSUCCESSFUL;
    public static final ResultCode UNSUCCESSFUL_INVALID_PARAMS;
    public static final ResultCode UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
    public static final ResultCode UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
    
    /**
     * PUBLISHER_NOT_REGISTERED gets 3 and PROPERTIES_NOT_REGISTERED gets 4, the reverse of their
     * declaration order, and findByValue must map each number back to the same constant.
     */
    static
    {
        SUCCESSFUL = new ResultCode(0);
        UNSUCCESSFUL = new ResultCode(1);
        UNSUCCESSFUL_INVALID_PARAMS = new ResultCode(2);
        UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED = new ResultCode(3);
        UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED = new ResultCode(4);
    }

    private final int value;

    private ResultCode(int value)
    {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so null or "successful" returns null.
     */
    public static ResultCode findByName(String name)
    {
        if ("SUCCESSFUL".equals(name)) return SUCCESSFUL;
        if ("UNSUCCESSFUL".equals(name)) return UNSUCCESSFUL;
        if ("UNSUCCESSFUL_INVALID_PARAMS".equals(name)) return UNSUCCESSFUL_INVALID_PARAMS;
        if ("UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED".equals(name)) return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
        if ("UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED".equals(name)) return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
        return null;
    }

    /**
     * For example 3 gives UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED, while 5 or -1 reaches the default
     * and returns null.
     */
    public static ResultCode findByValue(int value)
    {
        switch (value)
        {
	        case 0: return SUCCESSFUL;
	        case 1: return UNSUCCESSFUL;
	        case 2: return UNSUCCESSFUL_INVALID_PARAMS;
	        case 3: return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
	        case 4: return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
	        default: return null;
        }
    }

	@Override
	public int getValue() {
		return value;
	}
}
