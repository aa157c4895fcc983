/*
 * Tests the engine's parsing of page JSON through SelfcareSpidWebservice and the grammar checks of
 * SpidDebugHelper.analyseSpidView. Pages are written with single quotes, swapped for double quotes
 * in parse, which feeds the text to parseResponse after mockStart and polls for the response that
 * reaches the listener. The first test parses tabs holding the LIST and FORM pages and expects an
 * empty report for both. The second test breaks FORM by string replacement and expects four report
 * lines in a fixed order.
 */
package com.ei.spidengine.bo;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.webservices.SelfcareSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A page's JSON read by the engine's own parser (the Spid service's response parsing) and checked by
 * SpidDebugHelper's grammar analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class SpidPageModelTest
{
	/**
	 * One section with a header and one item carrying TEMPLATE_5 and a relative GET link.
	 */
	private static final String LIST = "{'title':'Lines','layout':'holder_list_default','type':'LIST','sections':[{"
			+ "'sectionHeaderItem':{'layout':'item_detail_header','outputs':[{'type':'LABEL','position':'title','value':'Mobile'}]},"
			+ "'items':[{'uuid':'line1','layout':'item_generic_simple','template':'TEMPLATE_5',"
			+ "'outputs':[{'type':'LABEL','position':'title','value':'06 12'}],'link':{'url':'spid/conso','type':'RELATIVE','method':'GET'}}]}]}";

	/**
	 * One form item with eight inputs, one per type, each with a single requirement; the HIDDEN
	 * input has no layout, the list picker's second entry is selected, and the TIME input sits at
	 * index 6.
	 */
	private static final String FORM = "{'title':'Offer','layout':'holder_form_default','type':'FORM','navigationType':'REPLACE',"
			+ "'configurations':{'noMenu':'true'},'formParameters':[{'key':'form_id','value':'42'}],"
			+ "'actions':[{'type':'SUBMIT','title':'Send','icon':'local://ic_check','link':{'url':'spid/form_result','type':'RELATIVE','method':'POST'}}],"
			+ "'sections':[{'items':[{'layout':'item_form_input','inputs':["
			+ input("name", "TEXT", "input_text", "'MIN_LENGTH','value':'2'", "")
			+ "," + input("code", "PASSWORD", "input_password", "'MAX_LENGTH','value':'8'", "")
			+ "," + input("accept", "CHECKBOX", "input_checkbox", "'CHECKED','value':'true'", "")
			+ "," + input("cap", "SLIDER", "input_slider", "'MIN_LENGTH','value':'1'", ",'min':'0','max':'50','step':'5'")
			+ "," + input("offer", "LISTPICKER", "input_listpicker", "'CLICKED','value':'line1'", ",'inputItemLayout':'item_listpicker_simple',"
					+ "'inputItems':[{'value':'A'},{'value':'B','selected':true,'outputs':[{'type':'LABEL','position':'title','value':'B'}]}]")
			+ "," + input("birth", "DATE", "input_date", "'DATE','value':'18'", "")
			+ "," + input("at", "TIME", "input_time", "'MIN_LENGTH','value':'4'", "")
			+ "," + input("channel", "HIDDEN", null, "'MAX_LENGTH','value':'8'", "")
			+ "]}]}]}";

	/**
	 * A null layout leaves out both layout and position, and extra is inserted as is, so it must
	 * begin with a comma; for example input("name", "TEXT", "input_text",
	 * "'MIN_LENGTH','value':'2'", "") yields a requirement of
	 * {'type':'MIN_LENGTH','value':'2','errorMessage':'bad'}.
	 */
	private static String input(String name, String type, String layout, String requirement, String extra)
	{
		return "{'name':'" + name + "','type':'" + type + "'" + (layout == null ? "" : ",'layout':'" + layout + "','position':'input'") + extra
				+ ",'requirements':[{'type':" + requirement + ",'errorMessage':'bad'}]}";
	}

	@Test
	public void pageWithListFormAndTabsParsesAndPassesTheGrammar() throws Exception
	{
		// The first tab is marked selected and wraps LIST, the second wraps FORM.
		SpidResponse response = parse("{'returnCode':0,'tabs':{'title':'Services','layout':'holder_tabs_default','tabViews':["
				+ "{'selected':true,'tabItem':{'layout':'item_generic_simple'},'source':{'view':" + LIST + "}},"
				+ "{'tabItem':{'layout':'item_generic_simple'},'source':{'view':" + FORM + "}}]}}");

		SpidTabs tabs = (SpidTabs) response.getContent();
		assertTrue(tabs.getTabViews().get(0).isSelected());
		SpidView list = tabs.getTabViews().get(0).getSource().getView();
		SpidView form = tabs.getTabViews().get(1).getSource().getView();
		SpidItem line = list.getSections().get(0).getItems().get(0);
		assertEquals(SpidItem.Template.TEMPLATE_5, line.getTemplate());
		assertEquals(SpidLink.SpidLinkType.RELATIVE, line.getLink().getType());
		assertEquals(WebService.HTTP_METHOD.GET, line.getLink().getMethod());
		assertEquals(SpidNavigationType.REPLACE, form.getNavigationType());
		assertEquals("true", form.getConfigurations().get("noMenu"));
		assertEquals("42", form.getFormParameters().get(0).getValue());
		StringBuilder types = new StringBuilder();
		for (SpidInput input : form.getSections().get(0).getItems().get(0).getInputs())
		{
			// Writes "TYPE:REQUIREMENT " for each input in order, so the expected string ends with
			// a space.
			types.append(input.getType()).append(':').append(input.getRequirements().get(0).getType()).append(' ');
		}
		assertEquals("TEXT:MIN_LENGTH PASSWORD:MAX_LENGTH CHECKBOX:CHECKED SLIDER:MIN_LENGTH LISTPICKER:CLICKED DATE:DATE TIME:MIN_LENGTH HIDDEN:MAX_LENGTH ",
				types.toString());
		// Input 4 is the list picker, whose entry 1 ("B") carries selected true.
		assertTrue(form.getSections().get(0).getItems().get(0).getInputs().get(4).getInputItems().get(1).isSelected());

		for (SpidView view : new SpidView[] { list, form })
		{
			StringBuilder report = new StringBuilder();
			// A view that passes returns true and appends nothing; the report is the assertion's
			// message so any finding is shown.
			assertTrue(report.toString(), SpidDebugHelper.analyseSpidView(view, report));
			assertEquals("", report.toString());
		}
	}

	@Test
	public void missingTypeUnknownEnumAndUnknownLayoutAreReported() throws Exception
	{
		// The type is removed, TIME becomes the unknown CLOCK at input 6, the item layout becomes
		// unknown, and the action link's type and method are replaced by the single unknown
		// 'SIDEWAYS'.
		SpidView view = parse("{'returnCode':0,'view':" + FORM.replace("'type':'FORM',", "").replace("'TIME'", "'CLOCK'")
				.replace("'item_form_input'", "'item_nowhere'").replace("'RELATIVE','method':'POST'", "'SIDEWAYS'") + "}").getView();

		// A missing type parses as null instead of failing the parse.
		assertNull(view.getType());
		StringBuilder report = new StringBuilder();
		assertFalse(SpidDebugHelper.analyseSpidView(view, report));
		String[] lines = report.toString().split("\n");
		// The report holds one line per finding, root first, then item, input and action, with the
		// action only a warning.
		assertEquals(report.toString(), 4, lines.length);
		assertTrue(lines[0], lines[0].startsWith("Error root: Missing view type or incorrect type"));
		assertTrue(lines[1], lines[1].startsWith("Error root/sections[0]/items[0]: Incorrect item layout"));
		assertTrue(lines[2], lines[2].startsWith("Error root/sections[0]/items[0]/inputs[6]: Missing input type or incorrect type"));
		assertTrue(lines[3], lines[3].startsWith("Warning root/actions[0]: Missing or invalid link type"));
	}

	/** Reads a whole answer as a Spid call does, and returns what reaches the listener. */
	private static SpidResponse parse(String json) throws Exception
	{
		// A one-cell array lets the anonymous listener hand its result out to this method.
		final SpidResponse[] received = new SpidResponse[1];
		SelfcareSpidWebservice service = new SelfcareSpidWebservice(new SpidLink("spid/page", SpidLink.SpidLinkType.RELATIVE), null, new SpidWebServiceListener()
		{
			@Override
			public void onSpidServiceResponse(SpidResponse response, SpidWebServiceInterface service)
			{
				received[0] = response;
			}

			@Override
			public void onServiceStarted(WebService webService)
			{
			}

			@Override
			public void onServiceFinished(WebService webService)
			{
			}

			@Override
			public void onError(WebServiceException e, WebService webService)
			{
				// Any parse error fails the test at once instead of leaving the result null.
				throw new AssertionError(e);
			}
		});
		// The text is handed to parseResponse directly, which must return true; the listener may
		// be called later, so the result is polled with waitFor.
		service.mockStart();
		assertTrue(service.parseResponse(new InputSource(new StringReader(json.replace('\'', '"')))));
		return AppTestSupport.waitFor(() -> received[0]);
	}
}
