package com.ei.containers.amount;

import com.ei.containers.common.Container;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An exact decimal number, read from web-service JSON.
 */
public class EIDecimal implements Container, Serializable
{
	private final BigDecimal value;

	public EIDecimal(BigDecimal value)
	{
		this.value = value;
	}
}
