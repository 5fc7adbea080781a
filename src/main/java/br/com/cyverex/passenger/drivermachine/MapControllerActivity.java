package br.com.cyverex.passenger.drivermachine;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;

import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base das telas com o mapa R.id.map e a posicao do aparelho. Em onCreate: setContentView() e
 * inicializarView() (ganchos das subclasses); com o mapa pronto, onMapReady chama
 * inicializarMapa(). Com needGPS, recebe as leituras (measurementTaken) enquanto visivel.
 */
public abstract class MapControllerActivity extends BaseFragmentActivity implements OnMapReadyCallback,
		LocationGooglePlayRetriever.GPSListener {

	protected LocationGooglePlayRetriever locRet;
	protected View coordBottomSheet;
	protected boolean needGPS = true;
	protected int mapTopPadding;
	protected int mapBottomPadding;
	private GoogleMap mapa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locRet = LocationGooglePlayRetriever.getInstance(this);
		setContentView();
		inicializarView();
	}

	/**
	 * O mapa e pedido depois do onCreate inteiro, pois ha subclasses que definem o layout no proprio
	 * onCreate.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
		if (fragment instanceof SupportMapFragment) {
			((SupportMapFragment) fragment).getMapAsync(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needGPS) {
			locRet.adicionarListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		locRet.removerListener(this);
	}

	protected void setContentView() {
	}

	protected void inicializarView() {
	}

	/**
	 * Chamado quando o mapa fica pronto, depois de guardado e com o padding aplicado.
	 */
	protected void inicializarMapa() {
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapa = googleMap;
		mapa.setPadding(0, mapTopPadding, 0, mapBottomPadding);
		inicializarMapa();
	}

	@Override
	public void measurementTaken(GPSDataObj measurement, boolean acceptedMeasurement) {
	}

	/**
	 * null ate o mapa ficar pronto.
	 */
	protected GoogleMap getGoogleMapController() {
		return mapa;
	}

	protected boolean hasGoogleMapController() {
		return mapa != null;
	}

	/**
	 * Espaco (px) que o mapa reserva em cima e embaixo para o que o cobre.
	 */
	protected void updateMapPadding(int top, int bottom) {
		mapTopPadding = top;
		mapBottomPadding = bottom;
		if (mapa != null) {
			mapa.setPadding(0, top, 0, bottom);
		}
	}

	/**
	 * Anda com o marcador ate destino em duracao ms, acelerando e freando; cada passo vai para
	 * passo (pode ser null).
	 */
	protected void animateMarkerToGB(final Marker marker, final LatLng destino, final LatLngInterpolator interpolator,
	                                 final float duracao, final ISimpleCallback<LatLng> passo) {
		final LatLng inicio = marker.getPosition();
		final long comeco = SystemClock.uptimeMillis();
		final Interpolator suave = new AccelerateDecelerateInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - comeco) / duracao);
				LatLng posicao = interpolator.interpolate(suave.getInterpolation(t), inicio, destino);
				marker.setPosition(posicao);
				if (passo != null) {
					passo.callback(posicao);
				}
				if (t < 1f) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
}
