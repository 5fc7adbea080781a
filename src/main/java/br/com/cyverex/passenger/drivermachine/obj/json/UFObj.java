/*
 * Wraps the list of states returned as id and name pairs. With no setters, response stays null
 * until deserialization fills it.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Lista de UFs; o servico guarda o JSON inteiro.
 */
public class UFObj extends DefaultObj {

	private UFJson[] response;

	public UFJson[] getResponse() {
		return response;
	}

	public static class UFJson implements Serializable {

		private String id;
		private String nome;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}
	}
}
