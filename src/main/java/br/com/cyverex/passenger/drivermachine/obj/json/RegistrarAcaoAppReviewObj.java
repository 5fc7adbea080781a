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

	public String getAcao() {
		return acao;
	}
}
