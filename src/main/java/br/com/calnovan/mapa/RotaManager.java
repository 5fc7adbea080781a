package br.com.calnovan.mapa;

import android.content.Context;
import android.view.ContextThemeWrapper;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.List;

/**
 * Linha da rota no mapa a partir da polyline codificada que o servidor manda (rotaPolyline), na
 * cor do tema escolhido no app.
 */
public class RotaManager {

	private static RotaManager instance;

	private final Context ctx;

	private RotaManager(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized RotaManager carregar(Context context) {
		Context appCtx = context.getApplicationContext();
		if (instance == null || instance.ctx != appCtx) {
			instance = new RotaManager(appCtx);
		}
		return instance;
	}

	/**
	 * null quando nao ha rota (texto vazio, invalido ou com menos de dois pontos).
	 */
	public PolylineOptions obterPolyline(String polylineCodificada) {
		if (Util.ehVazio(polylineCodificada)) {
			return null;
		}
		List<LatLng> pontos;
		try {
			pontos = PolyUtil.decode(polylineCodificada);
		} catch (RuntimeException e) {
			return null;
		}
		if (pontos.size() < 2) {
			return null;
		}
		return new PolylineOptions().addAll(pontos)
				.color(StyleUtil.getThemeColorPrimary(new ContextThemeWrapper(ctx, ClienteSetupObj.carregar(ctx).getCorAppTheme(ctx))))
				.width(StyleUtil.convertDpToPx(ctx, 4));
	}
}
