/*
 * Wraps the reply holding the driver's current position as a LatLng, read through getResponse and
 * then getLatLngCondutor.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * Posicao atual do condutor para redesenhar a rota da corrida.
 */
public class RecalculoRotaObj extends DefaultObj {

	private RecalculoRotaJson response;

	public RecalculoRotaJson getResponse() {
		return response;
	}

	public static class RecalculoRotaJson implements Serializable {

		/**
		 * Null until filled, so check it before drawing.
		 */
		private LatLng latLngCondutor;

		public LatLng getLatLngCondutor() {
			return latLngCondutor;
		}
	}
}
