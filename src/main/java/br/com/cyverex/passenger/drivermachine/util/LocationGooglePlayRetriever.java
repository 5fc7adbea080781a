package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Posicao do aparelho pelo LocationManager do Android (GPS e rede) e endereco das coordenadas pelo
 * Geocoder. As telas que querem as leituras implementam GPSListener e se registram; as
 * atualizacoes so correm enquanto ha alguem registrado.
 */
public class LocationGooglePlayRetriever implements LocationListener {

	public interface GPSListener {
		/**
		 * acceptedMeasurement: a leitura tem precisao de ate PRECISAO_ACEITA metros.
		 */
		void measurementTaken(GPSDataObj measurement, boolean acceptedMeasurement);
	}

	private static final float PRECISAO_ACEITA = 100;
	private static final String[] PROVEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private static LocationGooglePlayRetriever instance;

	private final Context ctx;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<GPSListener> listeners = new ArrayList<>();
	private Location ultimaLocalizacao;

	private LocationGooglePlayRetriever(Context ctx) {
		this.ctx = ctx;
		this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationGooglePlayRetriever getInstance(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instance.ctx != appCtx) {
			instance = new LocationGooglePlayRetriever(appCtx);
		}
		return instance;
	}

	/**
	 * Registra quem recebe as leituras e liga as atualizacoes. Sem permissao de localizacao nada
	 * chega, mas tambem nao falha.
	 */
	public void adicionarListener(GPSListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (listeners.size() == 1) {
			for (String provedor : PROVEDORES) {
				try {
					locationManager.requestLocationUpdates(provedor, 2000, 0, this, Looper.getMainLooper());
				} catch (SecurityException | IllegalArgumentException e) {
					CrashUtil.log("Sem atualizacoes de " + provedor + ": " + e.getMessage());
				}
			}
		}
	}

	public void removerListener(GPSListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(@NonNull Location location) {
		ultimaLocalizacao = location;
		GPSDataObj leitura = toGPSData(location);
		boolean aceita = location.hasAccuracy() && location.getAccuracy() <= PRECISAO_ACEITA;
		for (GPSListener listener : new ArrayList<>(listeners)) {
			listener.measurementTaken(leitura, aceita);
		}
	}

	/**
	 * A ultima leitura recebida ou, sem nenhuma, a ultima conhecida pelo aparelho. null se nao
	 * houver nenhuma.
	 */
	public Location getCurrentLocation() {
		if (ultimaLocalizacao == null) {
			for (String provedor : PROVEDORES) {
				try {
					Location conhecida = locationManager.getLastKnownLocation(provedor);
					if (conhecida != null && (ultimaLocalizacao == null || conhecida.getTime() > ultimaLocalizacao.getTime())) {
						ultimaLocalizacao = conhecida;
					}
				} catch (SecurityException | IllegalArgumentException ignored) {
				}
			}
		}
		return ultimaLocalizacao;
	}

	/**
	 * A ultima leitura recebida; com usarUltimaConhecida, cai para a ultima conhecida pelo
	 * aparelho. null quando nao ha posicao.
	 */
	public GPSDataObj getCurrentGPSData(boolean usarUltimaConhecida) {
		Location location = usarUltimaConhecida ? getCurrentLocation() : ultimaLocalizacao;
		return location != null ? toGPSData(location) : null;
	}

	private static GPSDataObj toGPSData(Location location) {
		GPSDataObj gps = new GPSDataObj(location.getLongitude(), location.getLatitude());
		gps.setAcuracia(location.getAccuracy());
		return gps;
	}

	/**
	 * Busca em segundo plano o endereco das coordenadas e responde na thread principal. O Android
	 * so tem o Geocoder nativo, entao usarGeocodeNativo nao muda a busca. Quando o Geocoder nao acha
	 * nada, o endereco vem com as proprias coordenadas como texto, para a tela nao ficar sem
	 * endereco. O endereco compartilhado da busca (EnderecoObj.getInstanceSearch), quando esta nessas
	 * coordenadas, recebe o endereco encontrado.
	 */
	public void getEndereco(Context context, final double lat, final double lng, boolean usarGeocodeNativo, final int maxResultados, final ICallbackAddress callback) {
		final Context appCtx = context.getApplicationContext();
		new Thread(() -> {
			EnderecoObj endereco = new EnderecoObj();
			endereco.setLat(lat);
			endereco.setLng(lng);
			endereco.setEndereco(String.format(Locale.US, "%.6f, %.6f", lat, lng));
			endereco.setProvider("coordenadas");
			try {
				List<Address> lista = new Geocoder(appCtx, Locale.getDefault()).getFromLocation(lat, lng, Math.max(1, maxResultados));
				if (lista != null && !lista.isEmpty()) {
					Address a = lista.get(0);
					endereco.setLogradouro(a.getThoroughfare());
					endereco.setNumero(a.getSubThoroughfare());
					endereco.setBairro(a.getSubLocality());
					endereco.setCidade(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
					endereco.setUf(a.getAdminArea());
					endereco.setCep(a.getPostalCode());
					if (a.getMaxAddressLineIndex() >= 0) {
						endereco.setEndereco(a.getAddressLine(0));
					}
					endereco.setProvider("geocoder");
				}
			} catch (Exception e) {
				CrashUtil.logException(e);
			}
			handler.post(() -> {
				// A tela do mapa (LocalizacaoAtualActivity) mostra e favorita o endereco compartilhado da
				// busca: estando ele no ponto procurado, recebe o endereco encontrado
				EnderecoObj busca = EnderecoObj.getInstanceSearch();
				if (busca.getLat() != null && busca.getLng() != null && busca.getLat() == lat && busca.getLng() == lng) {
					busca.copyDataFrom(endereco);
				}
				callback.callback(endereco);
			});
		}).start();
	}
}
