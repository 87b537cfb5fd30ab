// Stand-in for the Google Maps Android API (a renderer that can't be had here): the support-v4
// map fragment of the older screens, whose view is a MapView and whose getMap() is its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), null);
        return mapView;
    }

    public GoogleMap getMap() {
        return mapView == null ? null : mapView.map;
    }
}
