package br.com.cyverex.passenger.drivermachine.obj.json;

/**
 * Pedido de corrida imediata. A resposta traz a solicitacao criada, no mesmo formato dos detalhes
 * da corrida, com os dados do Pix quando for o caso.
 */
public class SolicitarTaxiObj extends SolicitacaoBaseObj {

	private static final long serialVersionUID = -1630522356385264420L;

	private DetalhesCorridaClienteObj.DetalhesCorridaJson response;

	public DetalhesCorridaClienteObj.DetalhesCorridaJson getResponse() {
		return response;
	}
}
