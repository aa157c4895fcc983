package com.ei.spidengine.utils.debug;

import java.util.ArrayList;

/**
 * A Spid element able to check its own grammar. Each check collects every problem instead of
 * stopping at the first, and a child's path extends its parent's (for example "root/sections[2]").
 */
public interface SpidGrammarChecker
{
	/**
	 * Check this element and its children
	 *
	 * @param errors   list receiving the errors found
	 * @param warnings list receiving the warnings found
	 * @param path     path of this element in the page
	 * @return true when no error was found
	 */
	boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path);

	/**
	 * @return a short human readable description of the element
	 */
	String getSpidDescription();
}
