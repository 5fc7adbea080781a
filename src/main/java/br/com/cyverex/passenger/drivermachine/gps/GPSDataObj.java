package br.com.cyverex.passenger.drivermachine.gps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

/**
 * Uma leitura de posicao. Atencao: o construtor recebe a longitude primeiro e a latitude depois.
 */
public class GPSDataObj implements Serializable {

	private static final long serialVersionUID = 7466180591730361875L;

	private double latitude;
	private double longitude;
	private double acuracia;

	public GPSDataObj(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Raio de precisao da leitura, em metros.
	 */
	public double getAcuracia() {
		return acuracia;
	}

	public void setAcuracia(double acuracia) {
		this.acuracia = acuracia;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Igualdade exata das coordenadas; null nunca e igual.
	 */
	public boolean equalsLatLng(LatLng latLng) {
		return latLng != null && latLng.latitude == latitude && latLng.longitude == longitude;
	}

	/**
	 * Ajusta a camera para mostrar todos os pontos (os nulos sao ignorados) com o padding dado.
	 * Se os pontos forem um so lugar, centraliza nele, aproximando ate o zoom 16 quando aproximar
	 * for true. Com animar, a camera anda em duracao ms. Sem nenhum ponto, nada muda. Lanca
	 * excecao enquanto o mapa ainda nao tem tamanho, como o newLatLngBounds.
	 */
	public static void zoomSpan(LatLng[] pontos, GoogleMap mapa, int padding, int duracao, boolean animar, boolean aproximar) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng primeiro = null;
		boolean varios = false;
		for (LatLng ponto : pontos) {
			if (ponto == null) continue;
			if (primeiro == null) primeiro = ponto;
			else if (ponto.latitude != primeiro.latitude || ponto.longitude != primeiro.longitude) varios = true;
			builder.include(ponto);
		}
		if (primeiro == null) return;

		CameraUpdate camera;
		if (varios) camera = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		else if (aproximar) camera = CameraUpdateFactory.newLatLngZoom(primeiro, 16);
		else camera = CameraUpdateFactory.newLatLng(primeiro);

		if (animar) mapa.animateCamera(camera, duracao, null);
		else mapa.moveCamera(camera);
	}
}
