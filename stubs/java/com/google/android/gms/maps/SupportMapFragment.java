/*
 * Stand-in for Google Maps' SupportMapFragment (a renderer): its view is a plain placeholder, and
 * getMap() hands out the GoogleMap stand-in, which hears from the view once it is laid out.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity()) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				map.onLoaded();
			}
		};
		placeholder.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		return placeholder;
	}
}
