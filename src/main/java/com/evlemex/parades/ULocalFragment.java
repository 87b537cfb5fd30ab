/*
 * Inflates the uLocal layout and keeps its e-mail text view, which setEmail fills with the address
 * it is given.
 */
package com.evlemex.parades;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The uLocal screen: where to e-mail pictures and stories.
 */
public class ULocalFragment extends Fragment {

	private TextView email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ulocal_frag, container, false);
		email = (TextView)view.findViewById(R.id.ulocal_email);
		return view;
	}

	/**
	 * Call only after onCreateView; before that the view field is null.
	 */
	public void setEmail(String address) {
		email.setText(address);
	}
}
