package com.ei.smm.views.widgets.bbcode;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>THIS WIDGET CAN HANDLE ANY TYPE OF BB CODE, BUT HAS BEEN ADAPTED FOR THE NEED OF THE APPLICATION ONLY</b><br/>
 * <br/>
 * This object provides a simple scanner which will help you retrieve the valid BBCode tags inside a Text. <br/>
 * <br/>
 * <b>BB code</b> tags are used to customize the view of <b>TextViews</b>. The tags despite of being placed around some text
 * will not be displayed in the resulting text, and the BBCode instance will return a computed string without
 * these tags.<br/>
 * <br/>
 * For instance, the string :
 * <ul><li>This is a sample SMMText with a [em]cool[/em] tag</li></ul>
 * <b>Will return</b> :
 * <ul><li>This is a sample SMMText with a cool tag</li></ul>
 * with the portion of text "<b>cool</b>" displayed in <b>sapidster typeface</b>.<br/><br/>
 * <b>For your information</b><br/>
 * Two important combinations of caracters are handled in a specific way :<br/>
 * <ul>
 * <li>A <font color="blue">"[["</font> will be transformed to <font color="blue">"["</font> without interpretation as a tag.</li>
 * <li>A <font color="blue">"]]"</font> will be transformed to <font color="blue">"]"</font> without interpretation as a tag.</li>
 * </ul>
 * <br/>
 * <b>How it works</b> <br/>
 * You can use this object in standalone, its methods can be used in order to analyse a BBCode string to find which <b>TAGS</b> can be replaced. 
 * The constructor will prepare all the data to provide you :
 * <ul>
 * <li>The final string (<font color="blue">getFinalText()</font>) with all valid <b>tags</b> removed</li>
 * <li>A list of all the final <b>spans</b> representing the positions of the valid tags found removed (<font color="blue">getFinalSpans()</font>)</li>
 * </ul>
 */
public class BBCode {
    /** Should we log some info during the execution */
    private static final boolean LOG_IN_DEBUG = false;
    
    /** EOF character */
    private static final char EOF = (char)0;
    
    // ------------------------------------------------------------------------
    // BB Tag Patterns
    // ------------------------------------------------------------------------
    /** Regular Expression, pattern representing a BB open/close tag. This expression must follow restrictions :
     * <ul>
     * <li>No tag parameter inside [ and ] => [XXX=[word=test]] (KO)</li>
     * <li>No tag parameter character space inside [ and ] => [tag=[]] (KO)</li>
     * <li>All tags must be closed</li>
     * </ul> */
    private static final String PATTERN_BB_TAG =
    		"(?<!\\[)\\[([a-zA-Z]+)=?((?:[^\\s\\[\\]]|\\[\\[|\\]\\])*)\\](?!\\])(.*?)(?<!\\[)\\[/\\1\\](?!\\])";
    private static final int PATTERN_GROUP_TAG_NAME  = 1;
    private static final int PATTERN_GROUP_TAG_VALUE = 2;
    private static final int PATTERN_GROUP_TAG_CONTENT = 3;
    /**
     * The lookarounds reject a '[' preceded by '[' and a ']' followed by ']', so doubled brackets
     * are never read as tag edges; this matches the escape handling in computeSpan. A value holds
     * no whitespace and no single bracket.
     */
    private static final Pattern patternBbTag = Pattern.compile(PATTERN_BB_TAG);

    /** Regular Expression, pattern representing a BB tag closed alone, like [br] for HTML. This expression must follow restrictions :
     * <ul>
     * <li>No tag parameter inside [ and ] => [XXX=[word=test]] (KO)</li>
     * <li>No tag parameter character space inside [ and ] => [tag=[]] (KO)</li>
     * </ul> */
    private static final String PATTERN_BB_TAG_ALONE =
    		"(?<!\\[)\\[([a-zA-Z]+)=?((?:[^\\s\\[\\]]|\\[\\[|\\]\\])*)\\](?!\\])";
    /**
     * This is the opening half of the pair pattern, so it also matches the opening tag of every
     * pair.
     */
    private static final Pattern patternBbTagAlone = Pattern.compile(PATTERN_BB_TAG_ALONE);
    
    // ========================================================================
    // FIELDS
    /** Original String object representing the raw <i>pattern</i> */
    CharSequence pattern = null;
    /** New String object representing the final text with no Tags */
    CharSequence finalText = null;
    /** List of BBSpan, object representing regions in the final text which has been
     * formatted according to specific markers */
    ArrayList<BBSpan> finalSpans = null;
    
    /** Checking parameters */
    int patternLength = 0, curPos = 0;
    char curChar = EOF;
    
    /** Points to every BBTokens found in the CharSequence. Using two nested lists would be more accurate in case we have some
     * double occurrences of identical tags, but in our case such occurrences are considered as wrong. */
    private ArrayList<BBToken> bbTokens = new ArrayList<BBToken>();

    // ======================================================================== CONSTRUCTORS
    public BBCode(CharSequence pPattern) {
    	pattern = pPattern;
    	patternLength = pattern.length();
    	// Offset 0 makes every token index absolute in pattern. computeSpan needs the complete
    	// token list, so it must run after parsing.
    	parse(pPattern.toString(), 0);
    	showLogTokens();
    	computeSpan();
    }
    
    // ======================================================================== Public Methods
    
    /**
     * @return The list of BBSpan which points to every formatted portions of the original
     * sentence. Each of the BBSpan contains a type of formatting, which is common to every
     * type of <b>BB tag</b>. Using this list, one might be able to create a styleable sentence,
     * displayed using a TextView.
     */
    public ArrayList<BBSpan> getFinalSpans() {
        // Spans are in the order of their opening tags in the text, and positions index the final
        // text. A span from a tag with no closing part keeps end 0.
        return finalSpans;
    }
    
    /**
     * @return A new String object representing the text without the tags
     * which has been removed from the original text. 
     */
    public CharSequence getFinalText() {
        // This is built from characters only with a StringBuilder, so spans carried by the input
        // text are not kept.
        return finalText;
    }
    
    
    // ======================================================================== Internal Methods
    /**
     * Parse the <b>pPattern</b> string, defining every BB tags in a list of BBTokens.
     * Each BBToken represents the content of the tag itself. The parsing is applied recursively to
     * the content of each tag.
     *
     * @param pPattern the pattern String object containing BB syntax
     * @param offset of all the BBTokens while parsing. This offset will be used to inform each BBToken with the position of the tag
     * in the original pattern string object. <br/>
     * I.e. Given the sentence <b>"this is [em]a test[/em] and [em]another[/em] test"</b>, and after parsing the analysed sentence
     * "a test", we will keep track of the original positions of the two tags here. The pattern analysed for the last parsing is "another",
     * with an offset of 32 to inform of the next characters offset in the original pattern.
     */
    private void parse(String pPattern, int offset) {
    	// ---------------------------------------------------------------------
    	// ------------------------------------------------ First, with tag pairs
        Matcher matcherBbTag = patternBbTag.matcher(pPattern);

        log("parse : '" + pPattern + "'");
        
        // The lazy content group ends a pair at the first closing tag with the same name. '.' does
        // not match line terminators, so a pair must sit on one line.
        while (matcherBbTag.find()) {
        	log("parseFind : '" + matcherBbTag.group() + "'");
        	
        	String tagName = 		matcherBbTag.group(PATTERN_GROUP_TAG_NAME);
        	// This is an empty string, not null, when the tag has no "=value". Doubled brackets
        	// inside the value are kept as matched.
        	String tagValue = 		matcherBbTag.group(PATTERN_GROUP_TAG_VALUE);
        	String tagContent = 	matcherBbTag.group(PATTERN_GROUP_TAG_CONTENT);
        	int start = 			matcherBbTag.start() + offset;
        	int end = 				matcherBbTag.end() + offset;
        	// This is an absolute index in the original text, and it becomes the offset for the
        	// recursive parse of the content.
        	int startContent =		matcherBbTag.start(PATTERN_GROUP_TAG_CONTENT) + offset;
        	int endContent = 		matcherBbTag.end(PATTERN_GROUP_TAG_CONTENT) + offset;
        	
        	// The order is the outer pair first, then the tokens nested in it, then tokens from
        	// the alone pattern. computeSpan relies on this order.
        	bbTokens.add(new BBToken(start, end,
        	        tagName, tagValue,
        	        startContent, endContent, tagContent));
        	
            log("parse : ======== NEW TOKEN ========");
            log("parse : REGION  '" + start + "," + end + "'");
            log("parse : TAG     '" + tagName + "'");
            log("parse : VALUE   '" + tagValue + "'");
            log("parse : CONTENT '" + tagContent + "'");
            log("parse : LENGTHS - - - - - - - - - -");
            log("parse : START_TAG > " + (startContent - start) + "'");
            log("parse : END_TAG   > " + (end - endContent) + "'");
            log("parse : CONTENT   > " + (endContent - startContent) + "'");
            log("parse : TOTAL     > " + (end - start) + "'");
            
        	// ---------------------------------------------------------------
        	// ---------------------- We need to analyse the tag content for more
            
        	parse(tagContent, startContent);
        }

        // ---------------------------------------------------------------------
        // ----------------------------------------------- Then, the closed tags
        Matcher matcherBbTagAlone = patternBbTagAlone.matcher(pPattern);
        
        // This pass also matches the opening tag of every pair, and tags the recursive calls
        // already found. That gives duplicate tokens at known starts. computeSpan keeps only the
        // first token per start, so this pass must run after the pairs.
        while (matcherBbTagAlone.find()) {
            log("parseAloneFind : '" + matcherBbTagAlone.group() + "'");
        	
        	String tagName = 		matcherBbTagAlone.group(PATTERN_GROUP_TAG_NAME);
        	String tagValue = 		matcherBbTagAlone.group(PATTERN_GROUP_TAG_VALUE);
        	int start = 			matcherBbTagAlone.start() + offset;
        	int end = 				matcherBbTagAlone.end() + offset;
        	// A content start and end both equal to end mark a tag without content. computeSpan
        	// tells these tokens apart by contentEnd == end.
        	int startContent =		end;
        	int endContent = 		startContent;
        	
        	bbTokens.add(new BBToken(start, end,
        	        tagName, tagValue,
        	        startContent, endContent, null));
        	
            log("parse : ======== NEW TOKEN ALONE ========");
            log("parse : REGION  '" + start + "," + end + "'");
            log("parse : TAG     '" + tagName + "'");
            log("parse : VALUE   '" + tagValue + "'");
            log("parse : LENGTHS - - - - - - - - - -");
            log("parse : START_TAG > " + (startContent - start) + "'");
            log("parse : END_TAG   > " + (end - endContent) + "'");
            log("parse : CONTENT   > " + (endContent - startContent) + "'");
            log("parse : TOTAL     > " + (end - start) + "'");
        }
    }
    
    
    /**
     * After parsing the sentence, we need to compute the tags found
     * to create Spans which will be used by spannable string in order
     * to format the BBCode.
     * 
     * <p />
     * The algorithm is simple, to find a token we need :
     * <ul><li>A position (start/end);<li>An associated BBToken</ul>
     * 
     * During the loop, if we find an open tag, we register a span for it,
     * and if we find a close one, we set the end of the last opened span.
     */
    private void computeSpan() {
        log("Indexing Tokens Opening and Closing");
        log("----------------------");
        
        SparseArray<BBToken> bbTokenOpeningList = new SparseArray<BBToken>(bbTokens.size());
        SparseArray<BBToken> bbTokenClosingList = new SparseArray<BBToken>(bbTokens.size());
        
        // Only the first token found at a given start offset is indexed.
        // Tokens without content (token.contentEnd == token.end) are only
        // indexed as opening tokens, never as closing ones.
        for (BBToken token : bbTokens) {
            
            // parse() adds pairs before any tag found by the alone pattern. Where both share a
            // start, the paired token wins and its closing tag is indexed too.
            if (bbTokenOpeningList.indexOfKey(token.start) < 0) {
                bbTokenOpeningList.put(token.start, token);
                log("Opening " + token.start + "; " + token);

                if (token.contentEnd != token.end) {
                    // contentEnd is the index of the '[' of "[/name]". That is the same position
                    // at which the scan below meets a '[' followed by '/'.
                    bbTokenClosingList.put(token.contentEnd, token);
                    
                    log("Closing " + token.contentEnd + "; " + token);
                }
            }
        }
        
        log("----------------------");
        
        StringBuilder outText = new StringBuilder();
        ArrayList<BBSpan> bbSpans = new ArrayList<BBSpan>();
        
        // ---------------------------------------------------------------------
        // ---------------------------------------------------- First Round Trip
        Stack<BBSpan>  bbSpansStack  = new Stack<BBSpan>();
        Stack<BBToken> bbTokensStack = new Stack<BBToken>();
        
        curPos  = 0;
        curChar = EOF;
        
        curChar = getCurrentChar();

        // This counts the characters dropped from the output so far: whole tags, plus one per
        // escaped bracket. An index in the output is curPos minus this count.
        int     removedCharCount = 0;
        boolean isEscaped = false;
        int     fromPos = curPos, toPos = fromPos;
        
        // The loop walks pattern once. Text between removed pieces is copied in chunks starting at
        // fromPos, and each removed piece moves fromPos past itself.
        while (curChar != EOF) {
            // -----------------------------------------------------------------
            // --------------------------------------------- Checking BB Tokens
            if ('[' == curChar && !isEscaped) {
                // At the last character this is EOF, so a trailing '[' stays plain text.
                char nextChar = getNextChar();

                // The first '[' is dropped and the second is kept. fromPos moves past the first,
                // and isEscaped stops the second from being read as a tag start. For example,
                // "a[[b" gives "a[b".
                if ('[' == nextChar) { // Escaped for [ character detected
                   isEscaped = true; ++removedCharCount;
                    
                   log("pos : " + curPos + "; Token '[' escaped");
                   
                   // Append text before escaped token to output text
                   toPos = curPos;
                   outText.append(pattern, fromPos, toPos);
                   // -> new fromPos
                   fromPos = curPos + 1;

                } else {
                    // ---------------------------------- BB Tokens might be found
                    boolean isClosingTag = ('/' == nextChar);
                    // We might have a closing token here (or not)
                    BBToken bbToken = isClosingTag ?
                            bbTokenClosingList.get(curPos) :
                                bbTokenOpeningList.get(curPos);

                    // With no token here, as for an unmatched or unknown tag, the '[' is copied as
                    // plain text.
                    if (null != bbToken)  {
                        log("BBToken found at " + curPos + "; " + bbToken);
                        
                        // Push token
                        bbTokensStack.push(bbToken);
                        
                        if (isClosingTag) {
                            BBSpanType bbSpanType = getBBSpanTypeFromToken(bbToken);
                            
                            // Names other than em and alert still have their tags removed but get
                            // no span. Their closing tag pops nothing, because their opening tag
                            // pushed nothing.
                            if (null != bbSpanType) {
                                // The end goes to the most recently opened span still open, so
                                // pairs are expected to nest rather than cross.
                                BBSpan span = bbSpansStack.peek();
                                // Compute the real end here
                                span.end = curPos - removedCharCount;
                                // Unstack
                                bbSpansStack.pop();
                            }
                            
                        } else {
                            BBSpanType bbSpanType = getBBSpanTypeFromToken(bbToken);
                            
                            if (null != bbSpanType) {
                                String value = bbToken.value;
                                // The start is shifted by the length of the tags already removed
                                BBSpan span = new BBSpan(bbSpanType, curPos - removedCharCount, 0, value);                                

                                // Tags without content keep end 0 and are not stacked, so no
                                // closing tag can set their end.
                                if (bbToken.contentEnd != bbToken.end) {
                                    bbSpansStack.push(span);
                                }
                                
                                bbSpans.add(span);
                            }
                        }
                        
                        // Append text before token to output text
                        toPos = curPos; 
                        outText.append(pattern, fromPos, toPos);
                        
                        // Skip tag
                        skipTag(bbToken, isClosingTag); // Move cursor
                        
                        // This adds the whole tag length, since curPos now sits on the tag's ']'.
                        // For example, in "a [em]b[/em]" the opening tag at 2 leaves curPos at 5
                        // and adds 4.
                        removedCharCount += curPos + 1 - toPos;
                        // -> new fromPos
                        fromPos = curPos + 1;
                    }
                }

            } else if (']' == curChar && !isEscaped) {
                char nextChar = getNextChar();
                
                if (']' == nextChar) { // Escaped for ] character detected
                   isEscaped = true; ++removedCharCount;
                    
                   log("pos : " + curPos + "; Token ']' escaped");
                   
                   // Append text before escaped token to output text
                   toPos = curPos;
                   outText.append(pattern, fromPos, toPos);
                   // -> new fromPos
                   fromPos = curPos + 1;
                }
            } else if (isEscaped) {
                isEscaped = false;

                log("pos : " + curPos + "; End of Token '[' or ']' escaped");
            }
            
            curChar = nextChar();
        }

        // -------------------------------------------------------------------
        // ------------------------------- We have to finish to append our text
        if (toPos < patternLength) {
            toPos = patternLength;
            outText.append(pattern, fromPos, toPos);
        }
        
        finalText = outText;
        finalSpans = bbSpans;
    }

    
    /**
     * We can move our current index in the patternString object, to the end of a 
     * the tag provided if it's not <b>null</b>.<br/>
     * <br/>
     */
    private int skipTag(BBToken bbToken, boolean fromEnd) {
        int offset = 0;
        
        // fromEnd selects the closing tag length (end - contentEnd) rather than the opening tag
        // length (contentStart - start).
        if (null != bbToken) {
            if (fromEnd) {
                offset = bbToken.end - bbToken.contentEnd;
            } else {
                offset = bbToken.contentStart - bbToken.start;
            }
        }
        
        // This is one less than the tag length because the loop calls nextChar() once more,
        // landing just past the tag.
        curPos += offset - 1;
            
        return curPos;
    }

    private char getCurrentChar() {
        return curPos < patternLength ? pattern.charAt(curPos) : EOF;
    }
    
    private char nextChar() {
        return curPos < (patternLength - 1) ? pattern.charAt(++curPos) : EOF;
    }
    
    private char getNextChar() {
        return curPos < (patternLength - 1) ? pattern.charAt(curPos + 1) : EOF;
    }
    
    private void showLogTokens() {
    }
    
    /**
     * Tag names are compared case-insensitively, so "[EM]" also gives EMPHASIS. Any other name
     * gives null.
     */
    private BBSpanType getBBSpanTypeFromToken(BBToken bbToken) {
        return 
            null == bbToken ? null : 
            bbToken.isSameTag(BBSpanType.ALERT.code) ? BBSpanType.ALERT :
            bbToken.isSameTag(BBSpanType.EMPHASIS.code) ? BBSpanType.EMPHASIS : null;
    }
    
    private void log(String string) {
    	if (LOG_IN_DEBUG) {
    	    Log.d(this.getClass().getSimpleName(), string);
    	}
    }
    
    // ======================================================================== CLASSES AND ENUMS
	public enum BBSpanType {
		/**
		 * These codes are the tag names that produce spans. Tags with other names are still
		 * removed from the text.
		 */
		EMPHASIS("em"), ALERT("alert");
	
		private String code = null;
		
		BBSpanType(String pCode) {
			code = pCode;
		}
	 }
    
    /**
     * Just a simple object representing a place holder, pointing to a part of a
     * pattern. This object gives you only hints of where one might format a text using
     * the good old spannable object.
     */
    public static class BBSpan {
        private BBSpanType type = null;
        private int start = 0;
        private int end = 0;
        private String value = null;
        
        private BBSpan(BBSpanType pType, int pStart, int pEnd, String pValue) {
            type = pType;
            start = pStart;
            end = pEnd;
            value = pValue;
        }
        
        /**
         * @return the type
         */
        public BBSpanType getType() {
            return type;
        }
        
        /**
         * @return the start
         */
        public int getStart() {
            return start;
        }
        
        /**
         * @return the end
         */
        public int getEnd() {
            return end;
        }
        
        /**
         * @return the value
         */
        public String getValue() {
            return value;
        }
        
        /**
         * TO STRING
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("BBSpan : ");
            sb.append("REGION=").append(start).append(",").append(end).append("; ");
            sb.append("TYPE=").append(type).append("; ");
            sb.append("VALUE=").append(value).append(";");
            
            return sb.toString();
        }
    }

    /**
     * Basic token describing a BB tag found in the pattern: its region, name, value and content.
     */
	public static class BBToken {
        private int start = 0, end = 0, contentStart = 0, contentEnd = 0;
        private String name = null, value = null, content = null;
        
        private BBToken(int pStart, int pEnd, String pName, String pValue, int pContentStart, int pContentEnd, String pContent) {
            start = pStart;
            end = pEnd;
            contentStart = pContentStart;
            contentEnd = pContentEnd;
            name = pName;
            value = pValue;
            content = pContent;
        }
        
        /**
         * compares the given <code>name</code> with the BB tag name
         * @return Wether the given name is the same as the one owned by the Token
         */
        public boolean isSameTag(String pName) {
            // Locale.US keeps the upper-casing independent of the device language.
            return pName != null && name != null && pName.toUpperCase(Locale.US).equals(name.toUpperCase(Locale.US));
        }
        
        /**
         * TO STRING
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("BBToken : ");
            sb.append("REGION=").append(start).append(",").append(end).append("; ");
            sb.append("TAG=").append(name).append("; ");
            sb.append("VALUE=").append(value).append("; ");
            sb.append("CONTENT=").append("(").append(contentStart).append(",").append(contentEnd).append(") ").append(content).append(";");
            
            return sb.toString();
        }
    }

}
