package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Rejeicao da finalizacao da corrida pelo passageiro. solicitacao vai como JSON.
 */
public class RejeitarFinalizacaoObj extends DefaultObj {

	private String user_id;
	private Object solicitacao;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Object getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(Object solicitacao) {
		this.solicitacao = solicitacao;
	}
}
