/*
 * Exercises the form framework through PaymentFormFragment and through requirement objects used on
 * their own. PaymentFormFragment is an SMMFormTemplate that builds six items with requirements in
 * onViewCreatedWithCache. The form test clicks the Validate button and then reads each item's
 * message and error state through assertErrors, while formWasValidated counts successful
 * validations. pickDate drives the real date picker dialog. The default locale is swapped and
 * restored to check how IBANs are uppercased. A second form adds its input before calling super,
 * to check that focusing on creation still lets the fragment resume.
 */
package com.ei.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.requirements.EICheckedRequirement;
import com.ei.form.requirements.EIDateChooserRequirement;
import com.ei.form.requirements.EIIbanRequirement;
import com.ei.form.requirements.EIInvalidSubstringRequirement;
import com.ei.form.requirements.EILengthRequirement;
import com.ei.form.requirements.EIRequirement;
import com.ei.selfcare.AppTestSupport;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A form built as the app builds its forms (an SMMFormTemplate in the app's activity), validated by its button, and
 * the rules of the requirements it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EIFormTest
{
	@Test
	public void formIsValidOnlyWhenEveryRequirementHolds() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		PaymentFormFragment form = activity.addOrReplaceSingleFragment(PaymentFormFragment.class, false);
		AppTestSupport.idle();

		// nothing filled in
		AppTestSupport.click(AppTestSupport.findText(activity, "Validate"));
		// The empty name shows the first of its two messages; the empty comment holds no forbidden
		// substring, so it shows none; the unchecked terms and the missing date both fail.
		assertErrors(form, "Required", "Bad IBAN", null, "Please accept", "Must be 18");

		// each field filled in wrongly
		form.name.setInputText("Al");
		// Differs from the accepted IBAN below only in case and in its last digit, so its checksum
		// fails.
		form.iban.setInputText("FR14 2004 1010 0505 0001 3M02 607");
		form.comment.setInputText("<b>hello</b>");
		// Seventeen years ago is under the 18-year minimum.
		pickDate(activity, form.birth, -17);
		AppTestSupport.click(AppTestSupport.findText(activity, "Validate"));
		// A name of 2 characters is under the minimum of 3 and shows the second message, "Too
		// short".
		assertErrors(form, "Too short", "Bad IBAN", "No tags", "Please accept", "Must be 18");
		// Both validations failed, so formWasValidated never ran.
		assertEquals(0, form.validated);

		// each field filled in rightly; the seek bar keeps to its steps
		form.name.setInputText("Alice");
		form.iban.setInputText("fr14 2004 1010 0505 0001 3m02 606");
		form.comment.setInputText("hello");
		form.terms.getWidget().setChecked(true);
		pickDate(activity, form.birth, -30);
		form.amount.setProgress(13);
		// Progress 13 is expected to read as 20, the step value the item keeps to, both from
		// getValue and in the value label.
		assertEquals(20, form.amount.getValue());
		assertEquals("20", ((TextView) form.amount.getLayout().findViewById(R.id.spid_technical_input_value)).getText().toString());
		AppTestSupport.click(AppTestSupport.findText(activity, "Validate"));
		// Every requirement now holds, so no item shows a message and the validation counter
		// reaches 1.
		assertErrors(form, null, null, null, null, null);
		assertEquals(1, form.validated);
	}

	@Test
	public void formFocusingItsFirstInputOnCreationOpens()
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		FocusingFormFragment form = activity.addOrReplaceSingleFragment(FocusingFormFragment.class, false);
		AppTestSupport.idle();
		// Reaching resume shows that focusing an input added before super did not break the
		// fragment's start.
		assertTrue(form.isResumed());
	}

	@Test
	public void requirementRules()
	{
		// IBAN: checksum over letters and digits, spaces and case ignored, length per state code
		for (String iban : Arrays.asList("GB82 WEST 1234 5698 7654 32", "de89370400440532013000", "NO9386011117947", "MT84MALT011000012345MTLCAST001S"))
		{
			// These IBANs have different lengths, spacing and case, and each is expected to pass.
			assertTrue(iban, new EIIbanRequirement().isObjectValid(iban, new EIFormError(null)));
		}
		// Same length as the valid GB IBAN with its last digit changed, so only the checksum check
		// fails.
		assertIbanError("GB82WEST12345698765431", EIIbanRequirement.ERROR_BAD_REMAINDER);
		// A character that is neither letter nor digit is reported as a bad remainder, not as a
		// bad length.
		assertIbanError("GB82WEST1234569876543!", EIIbanRequirement.ERROR_BAD_REMAINDER);
		// One digit longer than the valid GB IBAN, so it gives a length error.
		assertIbanError("GB82WEST123456987654321", EIIbanRequirement.ERROR_BAD_LENGTH);
		// An unknown state code is expected to give a length error.
		assertIbanError("XX82WEST12345698765432", EIIbanRequirement.ERROR_BAD_LENGTH);
		assertIbanError(null, EIIbanRequirement.ERROR_NULL);
		// a Costa Rica IBAN has 22 characters; a lowercase i stays I on a Turkish device
		assertTrue(new EIIbanRequirement().isObjectValid("CR05 0152 0200 1026 2840 66", new EIFormError(null)));
		Locale locale = Locale.getDefault();
		// Under a Turkish locale, toUpperCase turns i into a dotted capital İ, so the requirement
		// has to uppercase in a way that still yields I.
		Locale.setDefault(new Locale("tr", "TR"));
		try
		{
			assertTrue(new EIIbanRequirement().isObjectValid("it60 x054 2811 1010 0000 0123 456", new EIFormError(null)));
		}
		finally
		{
			// Restored in finally, so later tests keep the default locale even if the assertion
			// throws.
			Locale.setDefault(locale);
		}

		// forbidden substrings are matched as typed
		EIInvalidSubstringRequirement noTags = new EIInvalidSubstringRequirement("<", "script");
		assertFalse(noTags.isObjectValid("a<b", new EIFormError(null)));
		// Matching is case-sensitive: "SCRIPT" does not contain "script", so it passes.
		assertTrue(noTags.isObjectValid("SCRIPT", new EIFormError(null)));

		// a box that must stay unchecked
		CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
		assertTrue(new EICheckedRequirement(false).isObjectValid(box, new EIFormError(null)));
		box.setChecked(true);
		// EICheckedRequirement(false) requires the box to be unchecked: a new box passes and a
		// checked one fails.
		assertFalse(new EICheckedRequirement(false).isObjectValid(box, new EIFormError(null)));

		// a minimum age holds from the birthday on
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -18);
		assertTrue(new EIDateChooserRequirement(18).isObjectValid(new Date(birthday), new EIFormError(null)));
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		// A birthday exactly 18 years ago passes; one day later leaves the person a day short of
		// 18, so it fails.
		assertFalse(new EIDateChooserRequirement(18).isObjectValid(new Date(birthday), new EIFormError(null)));

		// a maximum length alone
		EILengthRequirement atMostThree = new EILengthRequirement(-1, 3);
		// With -1 as the minimum, only the maximum of 3 applies: the empty string passes and four
		// letters fail.
		assertTrue(atMostThree.isObjectValid("", new EIFormError(null)));
		assertFalse(atMostThree.isObjectValid("four", new EIFormError(null)));
	}

	private static void assertIbanError(String iban, int code)
	{
		EIRequirement requirement = new EIIbanRequirement();
		EIFormError error = new EIFormError(null);
		assertFalse(iban, requirement.isObjectValid(iban, error));
		// A failing check records which requirement failed and exactly one error code.
		assertEquals(requirement, error.getRequirementNotMet());
		assertEquals(Arrays.asList(code), error.getErrorCodes());
	}

	/**
	 * Asserts the message each item shows, in the order name, IBAN, comment, terms, birth date; null for none.
	 */
	private static void assertErrors(PaymentFormFragment form, String... messages)
	{
		// Same order as the messages the callers pass.
		EIGenericFormItem[] items = {form.name, form.iban, form.comment, form.terms, form.birth};
		for (int i = 0; i < items.length; i++)
		{
			CharSequence shown = items[i].getErrorMessage();
			assertEquals("item " + i, messages[i], shown == null ? null : shown.toString());
			// An item is in error exactly when it shows a message.
			assertEquals("item " + i, messages[i] != null, items[i].isInError());
		}
	}

	/**
	 * Taps the date row, sets the picker yearsFromNow years from today and confirms.
	 */
	private static void pickDate(SMMMenuActivity activity, EIDateChooserFormItem item, int yearsFromNow)
	{
		// Tapping the row opens an EIDatePickerDialog fragment; the loop keeps the last such
		// fragment that is added.
		AppTestSupport.click(item.getLayout());
		EIDatePickerDialog dialog = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof EIDatePickerDialog && fragment.isAdded())
			{
				dialog = (EIDatePickerDialog) fragment;
			}
		}
		Calendar date = Calendar.getInstance();
		// A negative yearsFromNow picks a past date: -30 gives thirty years before today.
		date.add(Calendar.YEAR, yearsFromNow);
		((DatePicker) dialog.getView().findViewById(R.id.datepicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		AppTestSupport.click(dialog.getView().findViewById(R.id.validate));
		// Confirming dismisses the dialog and should store the date in the item; only the year is
		// compared.
		assertFalse(dialog.isAdded());
		assertEquals(date.get(Calendar.YEAR), yearOf(item.getDate()));
	}

	private static int yearOf(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.setTime takes a java.util.Date, which getDate() gives from the framework's
		// container.
		calendar.setTime(date.getDate());
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * A form that asks for the keyboard on creation and has its input before its view is reported created.
	 */
	public static class FocusingFormFragment extends SMMFormTemplate
	{
		@Override
		protected boolean shouldFocusFirstMeaningfulInputOnCreation()
		{
			return true;
		}

		@Override
		public void onViewCreatedWithCache(View view, Bundle savedInstanceState)
		{
			// Added before super, so the input already exists when the template looks for the
			// first input to focus.
			addTextInput("Name");
			super.onViewCreatedWithCache(view, savedInstanceState);
		}
	}

	/**
	 * A payment form: name, IBAN, comment, accepted terms, amount slider and birth date, each with its requirement.
	 */
	public static class PaymentFormFragment extends SMMFormTemplate
	{
		EITextInputFormItem name, iban, comment;
		EICheckboxFormItem terms;
		EISeekBarFormItem amount;
		EIDateChooserFormItem birth;
		int validated;

		@Override
		public void onViewCreatedWithCache(View view, Bundle savedInstanceState)
		{
			super.onViewCreatedWithCache(view, savedInstanceState);
			name = addTextInput("Name");
			// Minimum 3 and no maximum; the form test expects the first message for empty input
			// and the second for input that is too short.
			name.addRequirement(new EILengthRequirement(3, -1), "Required", "Too short");
			iban = addTextInput("IBAN");
			iban.addRequirement(new EIIbanRequirement(), "Bad IBAN");
			comment = addTextInput("Comment");
			comment.addRequirement(new EIInvalidSubstringRequirement("<", ">"), "No tags");
			terms = addCheckbox("I accept the terms", false);
			terms.addRequirement(new EICheckedRequirement(true), "Please accept");

			// The slider row is inflated here and its seek bar and value label are passed to the
			// item.
			View slider = getViewRoot(R.layout.input_slider);
			amount = addEiFormItem(new EISeekBarFormItem((SeekBar) slider.findViewById(R.id.spid_technical_input), null,
					(TextView) slider.findViewById(R.id.spid_technical_input_value), slider, 50, 10, 5));

			View dateRow = getViewRoot(R.layout.input_date);
			birth = addEiFormItem(new EIDateChooserFormItem((TextView) dateRow.findViewById(R.id.spid_technical_input_value), dateRow));
			birth.setFragment(this);
			birth.addRequirement(new EIDateChooserRequirement(18), "Must be 18");

			// No cancel label; the form test expects Validate to check every requirement and to
			// call formWasValidated only when all of them hold.
			addValidateCancelButtons("Validate", null);
		}

		@Override
		public void formWasValidated()
		{
			// Counts successful validations for the form test.
			validated++;
		}
	}
}
