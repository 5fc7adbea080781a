package br.com.calnovan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Mapa que avisa quando e tocado, antes de tratar o toque (ex.: para um ScrollView em volta nao
 * roubar o arrasto do mapa).
 */
public class CustomMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener onTouchListener;

	public void setOnTouchListener(OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapa = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout camada = new FrameLayout(inflater.getContext()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent evento) {
				if (onTouchListener != null && evento.getActionMasked() == MotionEvent.ACTION_DOWN) {
					onTouchListener.onTouch();
				}
				return super.dispatchTouchEvent(evento);
			}
		};
		camada.addView(mapa);
		return camada;
	}
}
