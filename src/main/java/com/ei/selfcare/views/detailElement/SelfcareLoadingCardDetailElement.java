/*
 * Detail-page loading card with a title, subtitle, text and image, inflated from
 * selfcare_loading_card, plus a ProgressBar that callers reach through getProgressBar. The
 * constructor stores the values, and inflateAndFillView looks up the views and replays the values
 * through the setters. A null text part hides its view. A null or empty URL hides the image, and
 * any other URL is loaded with Picasso.
 */
package com.ei.selfcare.views.detailElement;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.detail.EIDetailElement;
import com.ei.selfcare.R;
import com.ei.smm.views.widgets.SMMTextView;
import com.squareup.picasso.Picasso;

/**
 * Loading Card element for the detail page
 */
public class SelfcareLoadingCardDetailElement extends EIDetailElement {

    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence text;
    private String imageUrl;

    protected SMMTextView titleTV;
    protected SMMTextView subtitleTV;
    protected SMMTextView textTV;
    protected ImageView imageIV;
    protected ProgressBar progressPB;

    public SelfcareLoadingCardDetailElement(@Nullable CharSequence title,
                            @Nullable CharSequence subtitle,
                            @Nullable CharSequence text,
                            @Nullable String imageUrl) {

        super(R.layout.selfcare_loading_card);
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    /**
     * Before inflation titleTV is null, so this only stores the value, which inflateAndFillView
     * applies later. The subtitle and text setters work the same way.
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
     * Unlike the text setters this has no null guard on imageIV, so it must run only after
     * inflateAndFillView. An empty URL is treated like null and hides the image.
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
     * Every caller passes a null amount, so a null string always hides the view here and the
     * Amount branch is never reached from this class.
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
        inflatedView = super.inflateAndFillView(inflater, parentHolder);
        titleTV =(SMMTextView) inflatedView.findViewById(R.id.title);
        subtitleTV =(SMMTextView) inflatedView.findViewById(R.id.subtitle);
        textTV =(SMMTextView) inflatedView.findViewById(R.id.text);
        imageIV = (ImageView) inflatedView.findViewById(R.id.image);
        // The progress bar is only looked up, not configured, so its initial state comes from the
        // layout.
        progressPB = (ProgressBar) inflatedView.findViewById(R.id.progress);

        setTitle(title);
        setSubtitle(subtitle);
        setText(text);
        setImage(imageUrl);

        return inflatedView;
    }

    /**
     * Returns null until inflateAndFillView has run, because progressPB is assigned only there.
     */
    public ProgressBar getProgressBar() {
        return progressPB;
    }
}
