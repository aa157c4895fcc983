/*
 * Turns a size given as text in kilo units into a value and a unit for display. The constructor
 * parses the text, and values of 1024 or more are divided by 1024 into the larger unit. toString
 * formats the result with a number format that every instance shares, followed by the
 * application's unit label.
 */
package com.ei.utils;

import com.ei.EIApplication;
import com.ei.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

@Deprecated
public class FileSize implements Serializable {

	private static DecimalFormat decimalFormat = null;
	private static final int IN_KO = 0;
	private static final int IN_MO = 1;

	/**
	 * -1 marks text that could not be parsed, and both isParsed and toString test for it.
	 */
	private double size = -1;
	private int unit = IN_KO;
	private String rawSize;


	public FileSize(String rawSize) {
		try {
			this.rawSize = rawSize;
			parseSize();
		}catch (NumberFormatException e) {
			size = -1;
			unit = IN_KO;
		}catch (StringIndexOutOfBoundsException e) {
			size = 0;
			unit = IN_KO;
		}
	}

	public boolean isParsed() {
		return size != -1;
	}

	@Override
	public String toString() {
		String result = rawSize;

		final EIApplication application = EIApplication.getApplication();
		if(size == -1) {
			result += " " + application.getString(R.string.common_unit_ko);
		}else {
			if(decimalFormat == null) {
				try {
					decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(EIApplication.getLocale());
				}catch(NullPointerException  e) {
					try {
						decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
					}catch(NullPointerException e2) {
						// No number format available: fall back to the raw text
						return rawSize;
					}
				}
				if(unit == IN_KO || unit == IN_MO) {
					decimalFormat.applyPattern("##,###,##0.00");
				}
			}
			result = decimalFormat.format(size);
			if(unit == IN_KO) {
				result += " " + application.getString(R.string.common_unit_ko);
			}else {
				result += " " + application.getString(R.string.common_unit_mo);
			}
		}

		return result;
	}

	private void parseSize() throws NumberFormatException {
		// A comma is accepted as the decimal separator, so "1536,0" parses as 1536.0 and is stored
		// as 1.5 with unit IN_MO.
		double rawResult = Double.parseDouble(rawSize.replace(',', '.'));
		if(rawResult >= 1024) {
			rawResult /= 1024;
			unit = IN_MO;
		}else {
			unit = IN_KO;
		}

		size = rawResult;
	}
}
