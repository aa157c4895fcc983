package com.ei.bo;

import com.ei.containers.Amount;

import java.io.Serializable;

/**
 * A special-rate phone number, with its kind of pricing and either a cost (per minute or per
 * call) or an explicit cost label.
 */
public class EISpecialPhoneNumber implements Serializable
{
	public enum PhoneType
	{
		FREE_SERVICE_FREE_CALL, FREE_SERVICE_PAID_CALL, PAID_SERVICE_PAID_CALL
	}

	private String phoneNumber;
	private PhoneType phoneType;
	private Amount costPerMinute;
	private Amount costPerCall;
	private String costLabel;

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public PhoneType getPhoneType()
	{
		return phoneType;
	}

	public Amount getCostPerMinute()
	{
		return costPerMinute;
	}

	public Amount getCostPerCall()
	{
		return costPerCall;
	}

	public String getCostLabel()
	{
		return costLabel;
	}
}
