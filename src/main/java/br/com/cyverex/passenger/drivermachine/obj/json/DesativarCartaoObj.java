package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Desativa um cartao do cliente. O servico recoloca o id do cartao na resposta.
 */
public class DesativarCartaoObj extends DefaultObj {

	private String user_id;
	private String cartao_cliente_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCartao_cliente_id() {
		return cartao_cliente_id;
	}

	public void setCartao_cliente_id(String cartao_cliente_id) {
		this.cartao_cliente_id = cartao_cliente_id;
	}
}
