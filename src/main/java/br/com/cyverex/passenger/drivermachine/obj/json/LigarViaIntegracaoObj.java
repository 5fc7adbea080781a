package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pede a ligacao mascarada entre passageiro e motorista de uma corrida.
 */
public class LigarViaIntegracaoObj extends DefaultObj {

	private String solicitacaoId;

	public String getSolicitacaoId() {
		return solicitacaoId;
	}

	public void setSolicitacaoId(String solicitacaoId) {
		this.solicitacaoId = solicitacaoId;
	}
}
