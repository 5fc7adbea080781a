package br.com.cyverex.passenger.drivermachine.obj.json;

/**
 * Pedido de corrida agendada: a solicitacao leva data e hora.
 */
public class AgendarTaxiObj extends SolicitacaoBaseObj {

	private static final long serialVersionUID = 3376918290417723510L;

}
