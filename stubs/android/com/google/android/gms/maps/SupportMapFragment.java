// Stand-in for Google Maps' SupportMapFragment (play-services-maps, not on the class path here): an
// androidx Fragment whose view is the plain view of its GoogleMap. getMapAsync hands the map to the
// callback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final List<OnMapReadyCallback> pendentes = new ArrayList<>();
	private GoogleMap mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapa = new GoogleMap(inflater.getContext());
		return mapa.vista;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		entregar();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		pendentes.add(callback);
		if (getView() != null)
			entregar();
	}

	private void entregar() {
		new Handler(Looper.getMainLooper()).post(() -> {
			while (!pendentes.isEmpty() && getView() != null)
				pendentes.remove(0).onMapReady(mapa);
		});
	}
}
