/*
 * Exercises the server-driven page templates reachable from the home page: a list, a detail page
 * and a form with its requirements, live refresh and image upload. setUp logs in, so every test
 * starts from the home page. open clicks a label and takes the next started activity, while
 * inRowOf climbs from a text to the row that holds a view of a given id. The form tests type
 * values, pick dates through the date picker dialog and read both the validation errors and the
 * answer page. The image tests back a content URI with a file and shadow the image decoder so that
 * a picked image can be shown, compressed and uploaded.
 */
package com.ei.smm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.documents.EIImagePickerFormItem;
import com.ei.selfcare.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page templates against the stand-in server, from the app's start and login: list, detail, form with its
 * requirements, live form refresh and image upload. The screen is tall enough for every row of a list to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ServerPagesTest
{
	private AppTestSupport app;
	/**
	 * The page reached by the login in setUp, from which every test opens its page.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception
	{
		app = new AppTestSupport();
		Activity ident = launch(null);
		logIn(ident, "0612345678", "secret1");
		home = nextStarted();
	}

	@After
	public void tearDown()
	{
		app.stop();
	}

	/** Clicks the visible text and starts the page it opens. */
	private static Activity open(Activity from, String label) throws Exception
	{
		// The label may only appear once the page has loaded, so it is waited for before the
		// click.
		click(waitFor(() -> findText(from, label)));
		return nextStarted();
	}

	/** The view of this id in the row or card holding the text (shown or not, as a title turned into a hint). */
	private static <T extends View> T inRowOf(Activity activity, String text, int id)
	{
		// Takes the first TextView with exactly this text in window order, then climbs parents
		// until one contains the id. For example, starting from the text Nom it climbs up to the
		// form row and returns that row's input, so when a text appears twice only the first row
		// is used.
		for (View row : descendants(activity.getWindow().getDecorView()))
		{
			if (row instanceof TextView && text.equals(((TextView) row).getText().toString()))
			{
				while (row.findViewById(id) == null)
				{
					row = (View) row.getParent();
				}
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void listPageShowsSectionsAndOpensLinksEmbeddedContentActionsAndMainLink() throws Exception
	{
		Activity list = open(home, "Mes lignes (liste)");
		// Autres is the last section, so waiting for it means the whole list has been laid out.
		waitFor(() -> findText(list, "Autres"));
		for (String text : new String[] { "3 lignes", "Lignes mobiles", "Lignes fixes", "Aucune autre ligne", "Le bouton + ajoute une ligne." })
		{
			assertNotNull(text, findText(list, text));
		}
		// The chevron shows on a row that links somewhere and is hidden on the empty-section row.
		assertEquals(View.VISIBLE, inRowOf(list, "06 12 34 56 78", R.id.spid_technical_chevron).getVisibility());
		assertEquals(View.GONE, inRowOf(list, "Aucune autre ligne", R.id.spid_technical_chevron).getVisibility());

		assertEquals("Ma consommation", open(list, "06 12 34 56 78").getTitle());
		click(findText(list, "06 98 76 54 32"));
		Activity embedded = next(list); // at once: the content came with the list, no call
		assertNotNull(findText(embedded, "Contenu chargé avec la liste, sans appel"));
		assertEquals("Ma consommation", open(list, "Consommation").getTitle());

		// The floating button is the list's main link and opens the offer change page.
		FloatingActionButton fab = list.findViewById(R.id.fab);
		assertTrue(fab.isShown());
		click(fab);
		assertEquals("Changer d'offre", nextStarted().getTitle());
	}

	@Test
	public void detailPageShowsCardsImagesAmountsColoursMainLinkAndFooter() throws Exception
	{
		Activity conso = open(home, "Ma consommation (détail)");
		waitFor(() -> findText(conso, "Forfait Confort 50 Go"));
		for (String text : new String[] { "Ce mois-ci", "Appels et SMS illimités", "32,5 Go utilisés sur 50 Go", "SMS : 128",
				"Voir ma facture (PDF)", "Montants TTC, mis à jour toutes les 24 heures." })
		{
			assertNotNull(text, findText(conso, text));
		}
		// Each round advances the paused main looper by 250 ms, beyond the 200 ms batching, and
		// stops once the image has a drawable.
		ImageView image = inRowOf(conso, "Forfait Confort 50 Go", R.id.image);
		// Picasso's dispatcher batches its results for 200 ms of the (paused) clock
		assertNotNull(waitFor(() ->
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return image.getDrawable();
		}));
		// The price appears as two texts, the units and then the cents with the currency.
		assertNotNull(findText(conso, "29"));
		assertNotNull(findText(conso, ".99€"));
		// the item's template colours its icon, else the icon's own template does
		ImageView icon = inRowOf(conso, "Forfait Confort 50 Go", R.id.icon_background);
		assertEquals(conso.getResources().getColor(R.color.color2), ((ColorDrawable) icon.getBackground()).getColor());
		icon = inRowOf(conso, "Internet", R.id.icon_background);
		assertEquals(conso.getResources().getColor(R.color.color5), ((ColorDrawable) icon.getBackground()).getColor());
	}

	@Test
	public void aCardFilledAgainWithAnIconWithoutTemplateDropsTheColouredBackground() throws Exception
	{
		Activity conso = open(home, "Ma consommation (détail)");
		waitFor(() -> findText(conso, "Internet"));
		// The card is filled a second time from JSON whose icon output carries no template, which
		// must hide the coloured background and leave the icon shown.
		ImageView background = inRowOf(conso, "Internet", R.id.icon_background);
		assertEquals(View.VISIBLE, background.getVisibility());
		// the card filled again, as by a form's live refresh or a recycled list row, with an icon whose template is the default one
		com.ei.spidengine.bo.page.item.SpidItem item = com.ei.webservice.json.JSONUtils.getEIGsonParser().fromJson("{\"layout\": \"item_detail_card_emphasis\", "
				+ "\"outputs\": [{\"type\": \"IMAGE\", \"position\": \"icon\", \"value\": \"local://warning\"}]}", com.ei.spidengine.bo.page.item.SpidItem.class);
		com.ei.spidengine.utils.SpidTemplateMapping.fillView((View) background.getParent(), item.getOutputs(), item);
		assertEquals(View.GONE, background.getVisibility());
		assertEquals(View.VISIBLE, ((View) background.getParent()).findViewById(R.id.icon).getVisibility());
	}

	@Test
	public void formSubmitsItsValuesUnlessARequirementIsBrokenAndCancelGoesBack() throws Exception
	{
		Activity form = open(home, "Changer d'offre (formulaire)");
		waitFor(() -> findText(form, "Vos coordonnées"));
		// the server's name is longer than the 30 allowed, the code is empty, the terms are not accepted
		click(findText(form, "Envoyer"));
		// All three errors show after the first submit, one per broken requirement.
		for (String error : new String[] { "30 caractères au plus", "Au moins 4 chiffres", "Vous devez accepter les conditions" })
		{
			assertNotNull(error, findText(form, error));
		}
		EditText name = inRowOf(form, "Nom", R.id.spid_technical_input);
		// J is one character, below the two required, and the nine digits typed in the code are
		// cut down to eight.
		name.setText("J");
		EditText code = inRowOf(form, "Code secret", R.id.spid_technical_input);
		code.setText("123456789");
		assertEquals("typed text is cut at the maximum length", "12345678", code.getText().toString());
		this.<CheckBox>inRowOf(form, "J'accepte les conditions générales", R.id.spid_technical_input).setChecked(true);
		// January 1 ten years before the current year falls under the 18-year minimum; months
		// count from zero, so 0 is January.
		pickDate(form, "Date de naissance", Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
		click(findText(form, "Envoyer"));
		assertNotNull(findText(form, "Au moins 2 caractères"));
		assertNotNull(findText(form, "Vous devez avoir au moins 18 ans"));
		// Ticking the box is enough to remove its error on the next submit.
		assertNull(findText(form, "Vous devez accepter les conditions"));

		name.setText("Jeanne");
		// Month 4 is May, which the answer page shows as 1990-05-14.
		pickDate(form, "Date de naissance", 1990, 4, 14);
		// The answer page reads 30 € for a progress of 33, so the value sent is not the raw
		// progress.
		this.<SeekBar>inRowOf(form, "Plafond hors forfait (€)", R.id.spid_technical_input).setProgress(33);
		click(findText(form, "Envoyer"));
		Activity result = nextStarted(); // the first page sent back: the broken submits sent nothing
		assertEquals("Demande reçue", result.getTitle());
		for (String text : new String[] { "Offre Confort", "Réponse du serveur (dynamic_loading=false)", "Nom : Jeanne", "Mobile : 0612345678",
				"Code : 12345678", "Naissance : 1990-05-14T00:00:00", "Rappel : 1970-01-01T14:30:00", "Plafond : 30 €", "International : ",
				"Conditions acceptées : true", "Canal : app", "Formulaire : change-offer-42", "Pièce jointe : 0 octets" })
		{
			assertNotNull(text, findText(result, text));
		}

		// Cancel leaves the form and returns to the home page, whose welcome text proves it has
		// loaded.
		click(findText(form, "Annuler"));
		Activity back = nextStarted();
		assertNotNull(waitFor(() -> findText(back, "Bienvenue")));
	}

	/** Opens the date picker of the row and validates the given date. */
	private static void pickDate(Activity form, String title, int year, int month, int day)
	{
		// Clicking the row's value opens the date picker dialog; the date is set on its picker and
		// validated. If no such dialog is present, nothing is set and the later assertions catch
		// it.
		click(inRowOf(form, title, R.id.spid_technical_input_value));
		for (Fragment f : ((FragmentActivity) form).getSupportFragmentManager().getFragments())
		{
			if (f instanceof EIDatePickerDialog)
			{
				((DatePicker) f.getView().findViewById(R.id.datepicker)).updateDate(year, month, day);
				click(f.getView().findViewById(R.id.validate));
			}
		}
	}

	@Test
	public void changingTheOfferRepostsTheFormAndReplacesItsItemsInPlace() throws Exception
	{
		Activity form = open(home, "Changer d'offre (formulaire)");
		// as on a device, the spinner tells its new choice once, when laid out (Robolectric would also tell it at once)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try
		{
			// Index 2 is the Premium offer, whose choice reposts the form.
			this.<Spinner>inRowOf(form, "Offre", R.id.spid_technical_input).setSelection(2);
			idle();
		}
		finally
		{
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		// The items are replaced in the same page: no activity is started and the loading
		// indicator ends hidden.
		assertNotNull(waitFor(() -> findText(form, "Offre Premium")));
		assertNotNull(findText(form, "Réponse du serveur (dynamic_loading=true)"));
		assertNull(findText(form, "Offre Confort"));
		assertNotNull("the option shown for Premium only", findText(form, "Activer l'option internationale (Premium)"));
		assertEquals(View.GONE, form.findViewById(R.id.dynamic_loading_running).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(shadows = FileImageDecoder.class)
	public void aPickedImageIsUploadedAsAFilePart() throws Exception
	{
		// Granted beforehand so that the add-image click leads straight to the chooser that the
		// test answers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Uri gallery = Uri.parse("content://media/external/images/media/42");
		// The gallery URI is served from banner.png through openBanner.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(gallery, ServerPagesTest::openBanner);
		Activity form = open(home, "Changer d'offre (formulaire)");
		// A valid name, a four-digit code and accepted terms let this submit pass every
		// requirement.
		this.<EditText>inRowOf(form, "Nom", R.id.spid_technical_input).setText("Jeanne");
		this.<EditText>inRowOf(form, "Code secret", R.id.spid_technical_input).setText("1234");
		this.<CheckBox>inRowOf(form, "J'accepte les conditions générales", R.id.spid_technical_input).setChecked(true);

		click(findText(form, "Ajouter une image"));
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is answered as if the gallery had returned that URI.
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent(Intent.ACTION_GET_CONTENT, gallery));
		assertNotNull(findText(form, "Changer l'image"));
		assertNotNull(this.<ImageView>inRowOf(form, "Pièce d'identité", R.id.pick_image_IV).getDrawable());
		File[] scans = new File(form.getFilesDir(), "scans").listFiles();
		// Only the compressed copy is written to the scans folder.
		assertEquals("the compressed copy", 1, scans.length);
		click(findText(form, "Envoyer"));
		Activity result = nextStarted();
		// The answer reports the same byte count as the scans copy, which shows that this copy is
		// the file that was uploaded.
		assertNotNull(findText(result, "Pièce jointe : " + scans[0].length() + " octets"));
	}

	@Test
	@Config(application = FocusingFormApplication.class)
	public void formFocusingItsFirstInputOpensWithItsImageInput() throws Exception
	{
		Activity form = open(home, "Changer d'offre (formulaire)");
		// Nom is the first input of the form, so it must hold the focus once the page opens.
		assertTrue(this.<EditText>inRowOf(form, "Nom", R.id.spid_technical_input).isFocused());
	}

	/** The app, with a form page that focuses its first input when it opens. */
	public static class FocusingFormApplication extends com.ei.selfcare.controls.application.TestSelfcareApplication
	{
		@Override
		public Class<? extends com.ei.spidengine.controls.templates.SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(com.ei.spidengine.bo.SpidView view, android.os.Bundle bundle)
		{
			// Returns FocusingForm for every form page, whatever the view and the bundle.
			return FocusingForm.class;
		}
	}

	public static class FocusingForm extends com.ei.smm.controls.fragments.spid.SMMFormFragment
	{
		@Override
		protected boolean shouldFocusFirstMeaningfulInputOnCreation()
		{
			// Turns on focusing the first meaningful input when the form is created.
			return true;
		}
	}

	@Test
	@Config(shadows = FileImageDecoder.class)
	public void aDeletedImageLeavesItsItemEmpty() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Uri gallery = Uri.parse("content://media/external/images/media/42");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(gallery, ServerPagesTest::openBanner);
		Activity form = open(home, "Changer d'offre (formulaire)");
		click(waitFor(() -> findText(form, "Ajouter une image")));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent(Intent.ACTION_GET_CONTENT, gallery));
		// Deleting brings the add button back and removes the compressed copy from the scans
		// folder.
		click(inRowOf(form, "Pièce d'identité", R.id.delete_image_BT));
		assertNotNull(findText(form, "Ajouter une image"));
		assertEquals(0, new File(form.getFilesDir(), "scans").listFiles().length);
		// Counts the image picker items in every form fragment; there must be exactly one, and it
		// must report itself as empty.
		int pickers = 0;
		for (Fragment f : ((FragmentActivity) form).getSupportFragmentManager().getFragments())
		{
			if (f instanceof EIFormFragmentTemplate)
			{
				for (EIGenericFormItem item : ((EIFormFragmentTemplate) f).getEiForm().getItems())
				{
					if (item instanceof EIImagePickerFormItem)
					{
						assertTrue("a deleted image is no value", item.isEmpty());
						pickers++;
					}
				}
			}
		}
		assertEquals(1, pickers);
	}

	/** Robolectric 4.18 lacks the file-descriptor decoder entry of Android 15 that ImageView.setImageURI uses: read the file as a stream. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder
	{
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException
		{
			// Wraps the descriptor in a stream and goes through the stream decoder with a
			// 16384-byte buffer.
			return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
		}
	}

	private static InputStream openBanner()
	{
		try
		{
			// The path is relative to the working directory; a missing file fails the test with an
			// AssertionError.
			return new FileInputStream("stubs/files/banner.png");
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}
}
