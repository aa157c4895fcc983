/*
 * Detail-page card holding a title, subtitle, text, image URL and two labelled buttons with their
 * click listeners. The constructor only stores these values. inflateAndFillView inflates
 * item_detail_card, looks up the views and pushes each stored value through the matching setter.
 * Each setter updates both the field and the view, so it also refreshes a card already on screen.
 * Null text parts and null button labels are hidden, and the image is hidden for a null or empty
 * URL and loaded with Picasso otherwise.
 */
package com.ei.selfcare.views.detailElement;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.detail.EIDetailElement;
import com.ei.selfcare.R;
import com.ei.smm.views.widgets.SMMTextView;
import com.ei.views.EIButton;
import com.squareup.picasso.Picasso;

/**
 * Card element for the detail page
 */
public class SelfcareCardDetailElement extends EIDetailElement {

    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence text;
    private String imageUrl;
    private CharSequence mainAction;
    private View.OnClickListener mainListener;
    private CharSequence secondaryAction;
    private View.OnClickListener secondaryListener;

    protected SMMTextView titleTV;
    protected SMMTextView subtitleTV;
    protected SMMTextView textTV;
    protected ImageView imageIV;
    protected EIButton mainB;
    protected EIButton secondaryB;

    public SelfcareCardDetailElement(@Nullable CharSequence title,
                            @Nullable CharSequence subtitle,
                            @Nullable CharSequence text,
                            @Nullable String imageUrl,
                            @Nullable CharSequence mainAction,
                            @Nullable View.OnClickListener mainListener,
                            @Nullable CharSequence secondaryAction,
                            @Nullable View.OnClickListener secondaryListener) {

        super(R.layout.item_detail_card);
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
        this.mainAction = mainAction;
        this.mainListener = mainListener;
        this.secondaryAction = secondaryAction;
        this.secondaryListener = secondaryListener;
    }

    /**
     * Before inflation titleTV is null and setValue skips it, so calling this early only stores
     * the value for inflateAndFillView to apply. The subtitle and text setters behave the same
     * way.
     */
    public void setTitle(CharSequence title){
        this.title = title;
        setValue(titleTV,title,null);
    }

    public void setSubtitle(CharSequence subtitle){
        this.subtitle = subtitle;
        setValue(subtitleTV,subtitle,null);
    }

    public void setText(CharSequence text){
        this.text = text;
        setValue(textTV,text,null);
    }

    /**
     * imageIV and the inflated view are used without a null check, so this must run only after
     * inflateAndFillView. An empty string counts as no image: "" hides the view rather than being
     * handed to Picasso.
     */
    public void setImage(String imageUrl){
        this.imageUrl = imageUrl;
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageIV.setVisibility(View.GONE);
        } else {
            imageIV.setVisibility(View.VISIBLE);
            Picasso.with(getInflatedView().getContext()).load(imageUrl).into(imageIV);
        }
    }

    /**
     * mainB is dereferenced directly, so this needs the card to be inflated. A null label hides
     * the button, but the listener is still attached.
     */
    public void setMainAction(CharSequence mainAction, View.OnClickListener listener){
        this.mainAction = mainAction;
        this.mainListener = listener;
        setValue(mainB,mainAction,null);
        mainB.setOnClickListener(listener);
    }

    /**
     * Same precondition as the main action: secondaryB must already be looked up.
     */
    public void setSecondaryAction(CharSequence secondaryAction, View.OnClickListener listener){
        this.secondaryAction = secondaryAction;
        this.secondaryListener = listener;
        setValue(secondaryB,secondaryAction,null);
        secondaryB.setOnClickListener(listener);
    }

    /**
     * Shows the text when present, otherwise an Amount if the view is an SMMTextView, otherwise
     * hides the view. Every caller in this class passes a null amount, so only the text and hide
     * branches run here.
     */
    private void setValue(TextView textView, CharSequence string, Amount amount){
        if (textView != null) {
            if (string != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(string);
            } else if (amount != null && textView instanceof SMMTextView) {
                textView.setVisibility(View.VISIBLE);
                ((SMMTextView) textView).setAmount(amount);
            } else textView.setVisibility(View.GONE);
        }
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup parentHolder) {
        // All views are looked up before the setters are replayed, so each setter finds its view.
        // Each setter touches only its own view, so their order does not matter.
        inflatedView = super.inflateAndFillView(inflater, parentHolder);
        titleTV =(SMMTextView) inflatedView.findViewById(R.id.title);
        subtitleTV =(SMMTextView) inflatedView.findViewById(R.id.subtitle);
        textTV =(SMMTextView) inflatedView.findViewById(R.id.text);
        imageIV = (ImageView) inflatedView.findViewById(R.id.image);
        mainB = (EIButton) inflatedView.findViewById(R.id.main);
        secondaryB = (EIButton) inflatedView.findViewById(R.id.secondary);

        setTitle(title);
        setSubtitle(subtitle);
        setText(text);
        setImage(imageUrl);
        setMainAction(mainAction, mainListener);
        setSecondaryAction(secondaryAction, secondaryListener);

        return inflatedView;
    }
}
