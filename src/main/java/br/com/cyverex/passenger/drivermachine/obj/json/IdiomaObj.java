/*
 * Receives the available languages as an array of id and name pairs, read through getResponse.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Idiomas disponiveis.
 */
public class IdiomaObj extends DefaultObj {

	private IdiomaJson[] response;

	public IdiomaJson[] getResponse() {
		return response;
	}

	/**
	 * This class is not static, so every instance holds a reference to an enclosing IdiomaObj.
	 */
	public class IdiomaJson implements Serializable {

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
