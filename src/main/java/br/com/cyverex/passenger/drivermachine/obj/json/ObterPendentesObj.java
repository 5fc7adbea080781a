package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pedido das avaliacoes pendentes do cliente.
 */
public class ObterPendentesObj extends DefaultObj {

	private String cliente_id;

	public String getCliente_id() {
		return cliente_id;
	}
}
