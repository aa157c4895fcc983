package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;

/**
 * Message dialog with a title and a single OK button (R.id.validate) that dismisses it.
 */
public class EIInfoDialog extends EIDialog implements View.OnClickListener
{
	/**
	 * Creates a new instance of info dialog
	 *
	 * @param title    title
	 * @param message  message
	 * @param okText   text on the OK button
	 * @param layoutId layout to inflate
	 * @return dialog
	 */
	public static EIInfoDialog newInstance(CharSequence title, CharSequence message, CharSequence okText, int layoutId)
	{
		EIInfoDialog frag = new EIInfoDialog();
		frag.setTitle(title);
		frag.setMessage(message);
		frag.setValidateText(okText);
		frag.setLayoutId(layoutId);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			restoreInstanceState(savedInstanceState);
		}

		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

		// A null title or message leaves that view as the layout defines it.
		if (title != null)
		{
			TextView titleTextView = (TextView) layout.findViewById(R.id.title);
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		}

		if (message != null)
		{
			TextView messageTextView = (TextView) layout.findViewById(R.id.message);
			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		}

		Button validateButton = (Button) layout.findViewById(R.id.validate);
		validateButton.setText(validateText);
		validateButton.setOnClickListener(this);

		addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

		return layout;
	}

	@Override
	public void onClick(View view)
	{
		dismiss();
	}
}
