package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Corridas disponiveis para o taxista (lado do motorista).
 */
public class CorridasDisponiveisObj extends DefaultObj {


	public static class CorridaJson implements Serializable {

	}
}
