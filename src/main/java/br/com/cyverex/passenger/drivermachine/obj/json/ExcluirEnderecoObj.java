/*
 * Takes the user, client and address ids once in its constructor and exposes them read-only, since
 * there are no setters; null arguments are stored as given.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Exclui um endereco favorito do cliente.
 */
public class ExcluirEnderecoObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private String id;

	public ExcluirEnderecoObj(String user_id, String cliente_id, String id) {
		this.user_id = user_id;
		this.cliente_id = cliente_id;
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getId() {
		return id;
	}
}
