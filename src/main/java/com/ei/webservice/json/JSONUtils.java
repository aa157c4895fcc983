/*
 * Keeps a registry of Gson type adapters, seeded with deserializers for Amount, Date, Integer and
 * EIDecimal, and lazily builds one cached Gson from it. Registry changes reach the cached Gson
 * only after resetGson, because getEIGsonParser builds only while gson is null. The parse helpers
 * read an InputSource fully into a string, hand it to a JSONParser and report any failure to the
 * WebService as an XmlParserException. The last helper also turns a non-success return code into a
 * custom, session or service exception.
 */
package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.WebServiceResponse;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.exceptions.XmlParserException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public class JSONUtils {
	
	/**
	 * Null until the first getEIGsonParser call, and again after each resetGson.
	 */
	private static Gson gson = null;
	
	/**
	 * The LinkedHashMap keeps insertion order, so adapters reach the GsonBuilder in the order they
	 * were added; adding the same type again replaces its adapter but keeps its first position.
	 */
	private static final Map<Type, Object> gsonTypeAdapter= new LinkedHashMap<Type, Object>();
	
	static {
		setDefaultTypeAdapters();
	}
	
	public static void setDefaultTypeAdapters() {
		// Clearing first drops any custom adapters, so afterwards the registry holds exactly these
		// four defaults; an already built Gson keeps its old adapters until resetGson is called.
		JSONUtils.clearTypeAdapters();
		JSONUtils.addTypeAdapter(Amount.class, new EIJSONDeserializer.EIAmountJSONDeserializer());
		JSONUtils.addTypeAdapter(Date.class, new EIJSONDeserializer.DateJSONDeserializer());
		JSONUtils.addTypeAdapter(Integer.class, new EIJSONDeserializer.IntegerJSONDeserializer());
		JSONUtils.addTypeAdapter(EIDecimal.class, new EIJSONDeserializer.EIDecimalDeserializer());
	}
	
	public static void clearTypeAdapters() {
		gsonTypeAdapter.clear();
	}

	public static void addTypeAdapter(Type type, Object typeAdapter) {
		gsonTypeAdapter.put(type, typeAdapter);
	}

	public static void resetGson() {
		JSONUtils.gson = null;
	}

	public static Gson getEIGsonParser() {
		if (gson == null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			for (Map.Entry<Type, Object> entryTypeAdapter : gsonTypeAdapter.entrySet()) {
				gsonBuilder.registerTypeAdapter(entryTypeAdapter.getKey(), entryTypeAdapter.getValue());
			}
			gsonBuilder.disableHtmlEscaping();
			gson = gsonBuilder.create();
		}
		return gson;
	}
	
	public static void parseInputSource(JSONParser<?> jsonParser, InputSource input) throws IOException {
		StringBuilder responseStr = new StringBuilder();
		BufferedReader reader;
		if (input.getByteStream() != null) {
			BufferedInputStream bis = new BufferedInputStream(input.getByteStream());
			bis.mark(1000000);
			reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
		} else {
			reader = new BufferedReader(input.getCharacterStream());
		}
		// readLine strips line terminators, so each line gets a newline appended; the text handed
		// on therefore ends with \n, and \r\n endings become \n.
		String newline = "\n";
		String line=null;
		while ((line = reader.readLine()) != null) {
			responseStr.append(line).append(newline);
		}
		
		jsonParser.parseWebServiceResponse(responseStr.toString());
	}

	public static boolean parseInputSourceAndHandleErrors(JSONParser<?> jsonparser, InputSource source, WebServiceListener listener, WebService webService) {
		boolean res;
		try {
			parseInputSource(jsonparser, source);
			res = true ;
		} catch (Exception e) {
			webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
			res = false ;
		}
		return res;
	}

	public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(JSONParser<? extends WebServiceResponse> jsonparser, InputSource source, WebServiceListener listener, WebService webService) {
		boolean res;
		try {
			parseInputSource(jsonparser, source);
		} catch (Exception e) {
			webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
			return false;
		}
			
	        // Parsing succeeded, so the return code now decides the outcome: a custom exception
	        // from the WebService comes first, then an expire code or a new-session code, which
	        // gives a SessionException, and anything else gives a generic ServiceException.
	        if(webService.isReturnCodeSuccess(jsonparser.getWebServiceResponse().getReturnCode())){
	        	res = true ;
	        } else {
	        	WebServiceException customException = webService.handleCustomWebServiceException(jsonparser.getWebServiceResponse());
	            if(customException != null) {
	            	webService.notifyErrorToListener(customException, webService);
	            	res = false ;
	            } else if( (webService.getExpireReturnCode() != null && webService.getExpireReturnCode().equals(jsonparser.getWebServiceResponse().getReturnCode())) ||
	                webService.isReturnCodeRequestingNewSession(jsonparser.getWebServiceResponse().getReturnCode())){
	            	webService.notifyErrorToListener(new SessionException(jsonparser.getWebServiceResponse().getMessage(), null), webService);
	            	res = false ;
	            } else {
	            	webService.notifyErrorToListener(new ServiceException(jsonparser.getWebServiceResponse().getReturnCode(), jsonparser.getWebServiceResponse().getMessage(), null), webService);
	            	res = false ;
	            }
	        }
		return res;
	}
}
