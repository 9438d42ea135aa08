/*
 * Inflates the fragment_home layout without attaching it, leaving the fragment manager to add it
 * to the container, and has no other behaviour.
 */
package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.R;

public class HomeFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

		return view;
	}


}
