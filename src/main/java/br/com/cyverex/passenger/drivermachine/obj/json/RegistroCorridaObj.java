package br.com.cyverex.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Ultimo registro da corrida (chegada ao local, passageiro entrou, saida...).
 */
public class RegistroCorridaObj implements Serializable {

	private String registro;

	public String getRegistro() {
		return registro;
	}
}
