/*
 * Holds three read-only identifiers for a ride request. No setters are declared, so the values
 * reach it only by reflection, such as field-based JSON binding.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Taxistas proximos da partida de uma solicitacao.
 */
public class TaxistasProximosObj extends DefaultObj {

	private String userId;
	private String clienteId;
	private String solicitacaoId;

	public String getUserId() {
		return userId;
	}

	public String getClienteId() {
		return clienteId;
	}

	public String getSolicitacaoId() {
		return solicitacaoId;
	}
}
