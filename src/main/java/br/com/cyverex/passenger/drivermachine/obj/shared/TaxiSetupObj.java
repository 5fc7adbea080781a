package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

/**
 * Dados do taxi, usados so no app do motorista. O passageiro nao guarda nada aqui: carregar
 * devolve um objeto vazio.
 */
public class TaxiSetupObj {

	public static TaxiSetupObj carregar(Context ctx) {
		return new TaxiSetupObj();
	}
}
