package com.ei.containers;

import com.ei.containers.common.Container;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time, as the framework exchanges it with web services and date pickers.
 */
public class Date implements Container, Serializable
{
	/**
	 * Date and time as web services send and receive them, e.g. "2024-12-25T14:30:00".
	 */
	public static final SimpleDateFormat CLASSIC_WS_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	/**
	 * Patterns parse accepts after CLASSIC_WS_DATE_FORMATTER: a date alone, then a time alone.
	 */
	private static final String[] OTHER_PATTERNS = {"yyyy-MM-dd", "HH:mm"};

	private final java.util.Date date;

	public Date(Calendar calendar)
	{
		this(calendar.getTime());
	}

	private Date(java.util.Date date)
	{
		this.date = date;
	}

	/**
	 * Reads text in the web-service format, or a date ("2024-12-25") or a time ("14:30") alone.
	 *
	 * @return null when the text is null or matches none of these forms
	 */
	public static Date parse(String s)
	{
		if (s == null)
		{
			return null;
		}
		String text = s.trim();
		try
		{
			synchronized (CLASSIC_WS_DATE_FORMATTER)
			{
				return new Date(CLASSIC_WS_DATE_FORMATTER.parse(text));
			}
		}
		catch (ParseException e)
		{
			// Try the other forms
		}
		for (String pattern : OTHER_PATTERNS)
		{
			try
			{
				return new Date(new SimpleDateFormat(pattern, Locale.US).parse(text));
			}
			catch (ParseException e)
			{
				// Try the next form
			}
		}
		return null;
	}

	public java.util.Date getDate()
	{
		return date;
	}

	/**
	 * @return the date in the long form of the default locale, e.g. "mercredi 25 décembre 2024"
	 */
	public String getFullDate()
	{
		return DateFormat.getDateInstance(DateFormat.FULL).format(date);
	}

	/**
	 * @param args optional; the first one, when given, is the id of the time zone to format in
	 */
	public String format(DateFormat formatter, String... args)
	{
		synchronized (formatter)
		{
			if (args == null || args.length == 0 || args[0] == null)
			{
				return formatter.format(date);
			}
			TimeZone previous = formatter.getTimeZone();
			formatter.setTimeZone(TimeZone.getTimeZone(args[0]));
			try
			{
				return formatter.format(date);
			}
			finally
			{
				formatter.setTimeZone(previous);
			}
		}
	}
}
