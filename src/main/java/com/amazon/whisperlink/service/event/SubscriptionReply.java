/*
 * Holds one reply to a subscribe or renew request (an id, an expiry time, a result and a reason
 * code, and the list of properties covered) and moves it to and from a Protocol stream. write
 * emits each non-null field with a fixed id and type code, and read walks incoming fields until a
 * type-0 field, filling those it recognises and skipping the rest, so fields absent from the
 * stream stay null. Only expirationTimeInMillis, a primitive, keeps a separate set flag in
 * __isset_vector; every other field counts as set exactly when it is non-null. equals, hashCode
 * and compareTo all visit the five fields in the same order.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.ListDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

/**
 * A data structure to deliver subscription success/failure response and 
 * information like Reason when an operation fails.
 * 
 * 
 */
public class SubscriptionReply
implements ThriftBase, Serializable
{

	/**
	 * Index of the expirationTimeInMillis flag in the set-flags array
	 */
	private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
	/**
	 * One set flag per primitive field, indexed by __EXPIRATIONTIMEINMILLIS_ISSET_ID; its length
	 * must cover every index used, and the copy constructor copies it whole.
	 */
	private boolean[] __isset_vector = new boolean[1];

	/**
	 * Id of the subscription.
	 */
	public String subscriptionId;

	/**
	 * Time in milliseconds when the subscription will expire.
	 */
	public long expirationTimeInMillis;

	/**
	 * Result of the subscribe operation, as specified in enumerations of
	 * @see SubscriptionResult
	 */
	public SubscriptionResult result;

	/**
	 * Reason for the result of the operation, as declared in
	 * @see SubscriptionResultReason
	 */
	public SubscriptionResultReason reason;

	/**
	 * List of properties subscribed
	 */
	public List<Property> subscribedProperties;

	/**
	 * Each descriptor gives the name, type code and field id that write emits; read matches fields
	 * by the same id and type code, so a change here must also be made in read, or the field will
	 * be skipped when read back.
	 */
	private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
	private static final FieldDesc EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new FieldDesc("expirationTimeInMillis", (byte) 10, (short) 2);
	private static final FieldDesc RESULT_FIELD_DESC = new FieldDesc("result", (byte) 8, (short) 3);
	private static final FieldDesc REASON_FIELD_DESC = new FieldDesc("reason", (byte) 8, (short) 4);
	private static final FieldDesc SUBSCRIBED_PROPERTIES_FIELD_DESC = new FieldDesc("subscribedProperties", (byte) 15, (short) 5);


	public SubscriptionReply()
	{

	}

	/**
	 * Copies the set flags first, then shares the id string and the result and reason constants by
	 * reference, while each Property is rebuilt through Property's copy constructor into a new
	 * ArrayList, so adding to or removing from the copy's list leaves the original's list alone.
	 */
	public SubscriptionReply(SubscriptionReply other)
	{
		// Flag entries are boolean and there are no references to ignore
		System.arraycopy( other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length );

		// A null field in other is skipped, leaving this field at its default of null.
		if (other.subscriptionId != null)
		{
			this.subscriptionId = other.subscriptionId;
		}

		this.expirationTimeInMillis = other.expirationTimeInMillis;

		if (other.result != null)
		{
			this.result = other.result;
		}

		if (other.reason != null)
		{
			this.reason = other.reason;
		}

		if (other.subscribedProperties != null)
		{
			List copiedProperties = new ArrayList();
			for (Iterator iterator = other.subscribedProperties.iterator(); iterator.hasNext();)
			{
				Property otherElement = (Property) iterator.next();
				Property element = new Property(otherElement);
				copiedProperties.add(element);
			}
			this.subscribedProperties = copiedProperties;
		}
	}

	/**
	 * Creates new and deep copy
	 */
	public SubscriptionReply deepCopy()
	{
		return new SubscriptionReply(this);
	}

	/**
	 * Marks expirationTimeInMillis as set even when 0 is passed, and stores the list by reference,
	 * so later changes to the caller's list show up in this reply.
	 */
	public SubscriptionReply(String subscriptionId, long expirationTimeInMillis, SubscriptionResult result, SubscriptionResultReason reason, List<Property> subscribedProperties)
	{
		this();
		this.subscriptionId = subscriptionId;
		this.expirationTimeInMillis = expirationTimeInMillis;
		setExpirationTimeInMillisIsSet(true);
		this.result = result;
		this.reason = reason;
		this.subscribedProperties = subscribedProperties;
	}

	public String getSubscriptionId()
	{
		return this.subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}

	public void unsetSubscriptionId()
	{
		this.subscriptionId = null;
	}

	/**
	 * Returns true if field subscriptionId is set
	 * else false
	 */
	public boolean isSetSubscriptionId()
	{
		return this.subscriptionId != null;
	}

	/**
	 * Passing true does nothing, because a reference field only becomes set by assigning a
	 * non-null value; false clears it to null, and the other reference fields' IsSet methods
	 * behave the same way.
	 */
	public void setSubscriptionIdIsSet(boolean value)
	{
		if (! value)
		{
			this.subscriptionId = null;
		}
	}

	public long getExpirationTimeInMillis()
	{
		return this.expirationTimeInMillis;
	}

	public void setExpirationTimeInMillis(long expirationTimeInMillis)
	{
		this.expirationTimeInMillis = expirationTimeInMillis;
		setExpirationTimeInMillisIsSet(true);
	}

	/**
	 * Clears only the flag; the stored value stays, and write still sends it and equals still
	 * compares it.
	 */
	public void unsetExpirationTimeInMillis()
	{
		__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = false;
	}

	/**
	 * Returns true if field expirationTimeInMillis is set
	 * else false
	 */
	public boolean isSetExpirationTimeInMillis()
	{
		return __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID];
	}

	public void setExpirationTimeInMillisIsSet(boolean value)
	{
		__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = value;
	}

	public SubscriptionResult getResult()
	{
		return this.result;
	}

	public void setResult(SubscriptionResult result)
	{
		this.result = result;
	}

	public void unsetResult()
	{
		this.result = null;
	}

	/**
	 * Returns true if field result is set
	 * else false
	 */
	public boolean isSetResult()
	{
		return this.result != null;
	}

	public void setResultIsSet(boolean value)
	{
		if (! value)
		{
			this.result = null;
		}
	}

	public SubscriptionResultReason getReason()
	{
		return this.reason;
	}

	public void setReason(SubscriptionResultReason reason)
	{
		this.reason = reason;
	}

	public void unsetReason()
	{
		this.reason = null;
	}

	/**
	 * Returns true if field reason is set
	 * else false
	 */
	public boolean isSetReason()
	{
		return this.reason != null;
	}

	public void setReasonIsSet(boolean value)
	{
		if (! value)
		{
			this.reason = null;
		}
	}

	/**
	 * Returns 0 when no list exists, whereas getSubscribedPropertiesIterator returns null in that
	 * case, so iterator callers must check for null.
	 */
	public int getSubscribedPropertiesSize()
	{
		if (this.subscribedProperties == null)
		{
			return 0;
		}
		return this.subscribedProperties.size();
	}

	public Iterator<Property> getSubscribedPropertiesIterator()
	{
		if (this.subscribedProperties == null)
		{
			return null;
		}
		return this.subscribedProperties.iterator();
	}

	/**
	 * The list is created lazily on the first add, so after one add to an empty reply
	 * isSetSubscribedProperties becomes true and the size is 1.
	 */
	public void addToSubscribedProperties(Property property)
	{
		if (this.subscribedProperties == null)
		{
			this.subscribedProperties = new ArrayList<Property>();
		}
		this.subscribedProperties.add(property);
	}

	public List<Property> getSubscribedProperties()
	{
		return this.subscribedProperties;
	}

	public void setSubscribedProperties(List<Property> subscribedProperties)
	{
		this.subscribedProperties = subscribedProperties;
	}

	public void unsetSubscribedProperties()
	{
		this.subscribedProperties = null;
	}

	/**
     * Returns true if field subscribedProperties is set
     * else false
     */
	public boolean isSetSubscribedProperties()
	{
		return this.subscribedProperties != null;
	}

	public void setSubscribedPropertiesIsSet(boolean value)
	{
		if (! value)
		{
			this.subscribedProperties = null;
		}
	}

	/**
	 * Validation of the fields. Validation on SubscriptionReply is empty
	 */
	public void validate()
	{
	}

	/**
	 * Fields may arrive in any order, and a field of type 0 ends the loop. A known id carrying an
	 * unexpected type code, and any unknown id, is passed to ProtocolUtil.skip so that the next
	 * readFieldBegin starts at the following field.
	 */
	public void read(Protocol iprot)
	{
		iprot.readStructBegin();
		while (true) 
		{
			FieldDesc field = iprot.readFieldBegin();
			if (field.type == (byte)0)
			{
				break;
			}
			switch (field.id)
			{
			case 1: 
				if (field.type == (byte) 11)
				{
					this.subscriptionId = iprot.readString();
				} 
				else 
				{
					ProtocolUtil.skip( iprot, field.type);
				}
				break;
			case 2: 
				if (field.type == (byte)10) 
				{
					this.expirationTimeInMillis = iprot.readI64();
					// The flag is raised only here, so a stream without field 2 leaves the flag as
					// it was, which is false on a new object.
					setExpirationTimeInMillisIsSet(true);
				} 
				else
				{
					ProtocolUtil.skip( iprot, field.type);
				}
				break;
			case 3: 
				if (field.type == (byte)8) 
				{
					// A number that findByValue does not know, such as 9, gives null, so the
					// result then counts as unset and write will leave it out.
					this.result = SubscriptionResult.findByValue(iprot.readI32());
				} 
				else 
				{
					ProtocolUtil.skip( iprot, field.type);
				}
				break;
			case 4: 
				if (field.type == (byte)8)
				{
					this.reason = SubscriptionResultReason.findByValue(iprot.readI32());
				} 
				else 
				{
					ProtocolUtil.skip( iprot, field.type);
				}
				break;
			case 5: 
				if (field.type == (byte)15) 
				{
					ListDesc listDesc = iprot.readListBegin();
					// The list is replaced rather than appended to, and is presized from the size
					// in the list header; each element is filled in place by Property.read.
					this.subscribedProperties = new ArrayList(listDesc.size);
					for (int i = 0; i < listDesc.size; i++)
					{
						Property element;
						element = new Property();
						element.read(iprot);
						this.subscribedProperties.add(element);
					}
					iprot.readListEnd();
				} 
				else 
				{
					ProtocolUtil.skip( iprot, field.type);
				}
				break;
			default:
				ProtocolUtil.skip( iprot, field.type ); 
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
		validate();
	}

	/**
	 * Fields go out in id order 1 to 5, and null reference fields are left out.
	 */
	public void write(Protocol oprot)
	{
		validate();

		oprot.writeStructBegin(new StructDesc("SubscriptionReply"));
		if (this.subscriptionId != null)
		{
			oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
			oprot.writeString(this.subscriptionId);
			oprot.writeFieldEnd();
		}
		// Written whatever its set flag says, so a reply written here and read back always has
		// expirationTimeInMillis marked set.
		oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
		oprot.writeI64(this.expirationTimeInMillis);
		oprot.writeFieldEnd();
		if (this.result != null)
		{
			oprot.writeFieldBegin(RESULT_FIELD_DESC);
			oprot.writeI32(this.result.getValue());
			oprot.writeFieldEnd();
		}
		if (this.reason != null)
		{
			oprot.writeFieldBegin(REASON_FIELD_DESC);
			oprot.writeI32(this.reason.getValue());
			oprot.writeFieldEnd();
		}
		if (this.subscribedProperties != null)
		{
			oprot.writeFieldBegin(SUBSCRIBED_PROPERTIES_FIELD_DESC);
			// The header carries element type code 12 and the current size, which must equal the
			// number of elements written after it, so the list must not change during the write.
			oprot.writeListBegin(new ListDesc((byte)12, this.subscribedProperties.size()));
			for (Iterator iterator = this.subscribedProperties.iterator(); iterator.hasNext(); ) 
			{
				Property element;
				element = (Property) iterator.next();					
				element.write(oprot);
			}
			oprot.writeListEnd();
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Returns a string representation of the object for all the fields
	 */
	@Override
	public String toString()
	{
		// Prints every field in declaration order, set or not; the time is shown even with its
		// flag clear, and the enum and list values use their own toString.
		StringBuffer sb = new StringBuffer("SubscriptionReply(");
		sb.append("subscriptionId:");
		if (this.subscriptionId == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append(this.subscriptionId);
		}
		sb.append(", ");
		sb.append("expirationTimeInMillis:");
		sb.append(this.expirationTimeInMillis);
		sb.append(", ");
		sb.append("result:");
		if (this.result == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append(this.result);
		}
		sb.append(", ");
		sb.append("reason:");
		if (this.reason == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append(this.reason);
		}
		sb.append(", ");
		sb.append("subscribedProperties:");
		if (this.subscribedProperties == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append(this.subscribedProperties);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * A null other throws NullPointerException at getClass, and objects of different classes are
	 * ordered by class name. Otherwise each field in turn is compared first by whether it is set
	 * and then, when both are set, by value, and the first nonzero result is returned; here,
	 * unlike equals, the set flag of expirationTimeInMillis takes part.
	 */
	public int compareTo(Object other)
	{
		int lastComparison = 0;

		if (!this.getClass().equals(other.getClass())) {
			return this.getClass().getName().compareTo(other.getClass().getName());
		}

		SubscriptionReply otherTyped = (SubscriptionReply)other;

		lastComparison = CompareUtils.compare(isSetSubscriptionId(), otherTyped.isSetSubscriptionId());
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetSubscriptionId())
		{
			lastComparison = CompareUtils.compare(this.subscriptionId, otherTyped.subscriptionId);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = CompareUtils.compare(isSetExpirationTimeInMillis(), otherTyped.isSetExpirationTimeInMillis());
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetExpirationTimeInMillis())
		{
			lastComparison = CompareUtils.compare(this.expirationTimeInMillis, otherTyped.expirationTimeInMillis);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = CompareUtils.compare(isSetResult(), otherTyped.isSetResult());
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetResult())
		{
			lastComparison = CompareUtils.compare(this.result, otherTyped.result);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = CompareUtils.compare(isSetReason(), otherTyped.isSetReason());
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetReason())
		{
			lastComparison = CompareUtils.compare(this.reason, otherTyped.reason);
			if (lastComparison != 0) 
			{
				return lastComparison;
			}
		}
		lastComparison = CompareUtils.compare(isSetSubscribedProperties(), otherTyped.isSetSubscribedProperties());
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetSubscribedProperties()) 
		{
			lastComparison = CompareUtils.compare(this.subscribedProperties, otherTyped.subscribedProperties);
			if (lastComparison != 0) 
			{
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Returns the reply to the state of a new object: all references null, the time 0 and its flag
	 * cleared.
	 */
	public void clear()
	{
		this.subscriptionId = null;
		setExpirationTimeInMillisIsSet(false);
		this.expirationTimeInMillis = 0L;
		this.result = null;
		this.reason = null;
		this.subscribedProperties = null;
	}


	/**
	 * Compares a particular object with this object of subscriptionReply.
	 * True on match with the object else false
	 * @param that object to be compared 
	 */
	public boolean equals(SubscriptionReply that) 
	{
		// Reference fields match when both are null, or both are non-null and equal;
		// expirationTimeInMillis is compared by value alone with its set flag ignored, so an unset
		// time of 0 equals a set time of 0.
		if (that == null)
		{
			return false;
		}
		
		boolean this_present_subscriptionId = true && (this.subscriptionId != null);
		boolean that_present_subscriptionId = true && (that.subscriptionId != null);
		if (this_present_subscriptionId || that_present_subscriptionId) 
		{
			if (!(this_present_subscriptionId && that_present_subscriptionId))
			{
				return false;
			}
			if (!this.subscriptionId.equals(that.subscriptionId))
			{
				return false;
			}
		}
		// Both presence values are fixed true, so this block always compares the raw times.
		boolean this_present_expirationTimeInMillis = true;
		boolean that_present_expirationTimeInMillis = true;
		if (this_present_expirationTimeInMillis || that_present_expirationTimeInMillis) 
		{
			if (!(this_present_expirationTimeInMillis && that_present_expirationTimeInMillis))
			{
				return false;
			}
			if (this.expirationTimeInMillis != that.expirationTimeInMillis)
			{
				return false;
			}
		}
		boolean this_present_result = true && (this.result != null);
		boolean that_present_result = true && (that.result != null);
		if (this_present_result || that_present_result)
		{
			if (!(this_present_result && that_present_result))
			{
				return false;
			}
			if (!this.result.equals(that.result))
			{
				return false;
			}
		}
		boolean this_present_reason = true && (this.reason != null);
		boolean that_present_reason = true && (that.reason != null);
		if (this_present_reason || that_present_reason)
		{
			if (!(this_present_reason && that_present_reason))
			{
				return false;
			}
			if (!this.reason.equals(that.reason))
			{
				return false;
			}
		}
		boolean this_present_subscribedProperties = true && (this.subscribedProperties != null);
		boolean that_present_subscribedProperties = true && (that.subscribedProperties != null);
		if (this_present_subscribedProperties || that_present_subscribedProperties)
		{
			if (!(this_present_subscribedProperties && that_present_subscribedProperties))
			{
				return false;
			}
			// List equality compares elements pairwise in order using Property.equals.
			if (!this.subscribedProperties.equals(that.subscribedProperties)) 
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares if an object is an instance of SubscriptionReply
	 * and has equal member variables, after casting to SubscriptionReply
	 * @param that object to be compared 
	 */	
	@Override
	public boolean equals(Object that) 
	{
		// Instances of SubscriptionReply, including subclasses, go to the typed equals; null or
		// any other type is unequal.
		if (that == null)
		{
			return false;
		}
		if (that instanceof SubscriptionReply)
		{
			return this.equals((SubscriptionReply)that);
		}
		return false;
	}

	/**
	 * Generates a hash code from the presence and values of all fields
	 */	
	@Override
	public int hashCode() 
	{
		// Mixes in the same fields as equals, with the time always included and its flag ignored,
		// so replies that equals treats as equal get the same hash; a field added to one method
		// must be added to the other.
		HashCodeBuilder builder = new HashCodeBuilder();
		boolean present_subscriptionId = true && (isSetSubscriptionId());
		builder.append(present_subscriptionId);
		if (present_subscriptionId) 
		{
			builder.append(this.subscriptionId);
		}
		boolean present_expirationTimeInMillis = true;
		builder.append(present_expirationTimeInMillis);
		if (present_expirationTimeInMillis)
		{
			builder.append(this.expirationTimeInMillis);
		}
		boolean present_result = true && (isSetResult());
		builder.append(present_result);
		if (present_result)
		{
			// Enum fields are hashed by their integer value, so the same constant always hashes
			// alike.
			builder.append(this.result.getValue());
		}
		boolean present_reason = true && (isSetReason());
		builder.append(present_reason);
		if (present_reason)
		{
			builder.append(this.reason.getValue());
		}
		boolean present_subscribedProperties = true && (isSetSubscribedProperties());
		builder.append(present_subscribedProperties);
		if (present_subscribedProperties) 
		{
			builder.append(this.subscribedProperties);
		}
		return builder.toHashCode();
	}

}
