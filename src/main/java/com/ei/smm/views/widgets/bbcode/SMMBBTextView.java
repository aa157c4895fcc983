package com.ei.smm.views.widgets.bbcode;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.smm.R;
import com.ei.smm.views.widgets.SMMTextView;

import java.util.ArrayList;

/**<b>THIS WIDGET CAN HANDLE ANY TYPE OF BB CODE, BUT HAS BEEN ADAPTED FOR THE NEED OF THE APPLICATION ONLY</b><br/>
 * <br/>
 * BB TextView allows modifying the view of sentences. <br/>
 * Using the <b>BBCode</b> object, it is pretty easy to manage all these simple markers which will
 * allow the destination TextView to format the text depending on the labels found inside the original
 * sentence.<br/>
 * <br/>
 * For instance, the string "This is a sample SMMText with a [em]cool[/em] tag" will return a TextView
 * displaying only "This is a sample SMMText with a cool tag", and with the portion of text "cool" displayed
 * in <b>sapidster typeface</b>.
 */
public class SMMBBTextView extends SMMTextView {
    /** BB style to put on BBCode span */
    private static final int BB_EMPHASIS_STYLE = R.style.BBTextBold;
    /**
     * This is the same style as emphasis; alert is set apart only by BB_ALERT_COLOR.
     */
    private static final int BB_ALERT_STYLE = R.style.BBTextBold;
    
    /** BB style color */
    private static final int BB_ALERT_COLOR = R.color.alert;
    
    // ======================================================================== CONSTRUCTORS
    public SMMBBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // ======================================================================== Public Methods
    /**
     * Parses the BB tags of the given text and displays the resulting text with
     * the matching spans applied.
     */
    @Override
    public void setText(CharSequence pText, TextView.BufferType type) {
        if (pText != null) {
            BBCode sb = new BBCode(pText);
            
            // Check if we don't have any BBSpan, we use normal TextView item if so
            ArrayList<BBCode.BBSpan> spans = sb.getFinalSpans();

            // With no em or alert span, the original text is passed on unparsed, so other tags and
            // doubled brackets appear as written. The buffer type then follows whether the text is
            // a SpannableString.
            if (spans.isEmpty()) {
                super.setText(pText, pText instanceof SpannableString ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
                
            } else {
                // Span positions index this final text, with tags and escapes removed, not pText.
                SpannableString str = new SpannableString(sb.getFinalText());
                
                // Spans are only applied when start and end
                // are in the proper order of precedence
                for (BBCode.BBSpan span : spans) {
                    if (null != span.getType()) switch (span.getType()) {
                    case EMPHASIS :
                        // Spans from tags with no closing part keep end 0, so this check drops
                        // them unless they start at 0.
                        if (span.getStart() <= span.getEnd()) {
                            str.setSpan(
                                    new SMMTypefaceTextAppearanceSpan(getContext(), BB_EMPHASIS_STYLE),
                                    span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                        
                    case ALERT :
                        if (span.getStart() <= span.getEnd()) {
                            str.setSpan(
                                    new SMMTypefaceTextAppearanceSpan(getContext(), BB_ALERT_STYLE),
                                    span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(BB_ALERT_COLOR)),
                                    span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
                super.setText(str, TextView.BufferType.SPANNABLE);
            }
        } else {
            // A null text skips parsing and keeps the requested buffer type.
            super.setText(pText, type);
        }
    }
    
}
