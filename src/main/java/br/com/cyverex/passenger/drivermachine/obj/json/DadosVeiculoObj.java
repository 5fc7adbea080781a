package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pesquisa de veiculo pela placa ou pelo taxista; os vazios nao sao enviados.
 */
public class DadosVeiculoObj extends DefaultObj {

	private String user_id;
	private String placa;
	private String taxista_id;

	public String getUser_id() {
		return user_id;
	}

	public String getPlaca() {
		return placa;
	}

	public String getTaxista_id() {
		return taxista_id;
	}
}
