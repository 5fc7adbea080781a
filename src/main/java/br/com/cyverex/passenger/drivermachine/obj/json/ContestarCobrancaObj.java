/*
 * Holds the ride id, the client id and the free-text reason of a dispute, each set by the caller.
 * Nothing here trims the reason or checks that it is non-empty, so the text goes exactly as
 * written.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Contestacao da cobranca de uma corrida, com o motivo escrito pelo cliente.
 */
public class ContestarCobrancaObj extends DefaultObj {

	private String solicitacao_id;
	private String cliente_id;
	private String motivo;

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
}
