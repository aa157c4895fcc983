package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Gson deserializers of the framework's value types, registered by JSONUtils. Each one reads a
 * JSON string or number.
 */
public class EIJSONDeserializer
{
	/**
	 * Reads an amount such as "+1 234,50EUR" with {@link Amount#parse(String)}.
	 */
	public static class EIAmountJSONDeserializer implements JsonDeserializer<Amount>
	{
		@Override
		public Amount deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			return Amount.parse(json.getAsString());
		}
	}

	/**
	 * Reads a date with {@link Date#parse(String)}; an unreadable date gives null.
	 */
	public static class DateJSONDeserializer implements JsonDeserializer<Date>
	{
		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			return Date.parse(json.getAsString());
		}
	}

	/**
	 * Reads an integer; an empty or non-numeric value gives null.
	 */
	public static class IntegerJSONDeserializer implements JsonDeserializer<Integer>
	{
		@Override
		public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			try
			{
				return json.getAsInt();
			}
			catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e)
			{
				return null;
			}
		}
	}

	/**
	 * Reads a decimal number, with a point or a comma as decimal separator and spaces ignored; an
	 * empty or non-numeric value gives null.
	 */
	public static class EIDecimalDeserializer implements JsonDeserializer<EIDecimal>
	{
		@Override
		public EIDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			try
			{
				return new EIDecimal(new BigDecimal(json.getAsString().replace(" ", "").replace(',', '.')));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
	}
}
