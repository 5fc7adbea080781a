/*
 * Sends the client id and the action taken on the app review prompt; both fields have getters and
 * setters and no checks on their values.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Acao do cliente no convite de avaliacao do app.
 */
public class RegistrarAcaoAppReviewObj extends DefaultObj {

	private String cliente_id;
	private String acao;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public void setAcao(String acao) {
		this.acao = acao;
	}

	public String getAcao() {
		return acao;
	}
}
