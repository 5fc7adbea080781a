package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido da configuracao do cadastro de passageiro de uma bandeira: os campos que ela exige e o
 * tamanho minimo da senha.
 */
public class ConfiguracaoCadastroObj extends DefaultObj {

	private String bandeiraId;
	private ConfiguracaoCadastroJson response;

	public String getBandeiraId() {
		return bandeiraId;
	}

	public void setBandeiraId(String bandeiraId) {
		this.bandeiraId = bandeiraId;
	}

	public ConfiguracaoCadastroJson getResponse() {
		return response;
	}

	public static class ConfiguracaoCadastroJson implements Serializable {

		private boolean exigir_email;
		private boolean exigir_cpf;
		private boolean exigir_sexo;
		private int tamanho_minimo_senha;

		public boolean isExigir_email() {
			return exigir_email;
		}

		public boolean isExigir_cpf() {
			return exigir_cpf;
		}

		public boolean isExigir_sexo() {
			return exigir_sexo;
		}

		public int getTamanho_minimo_senha() {
			return tamanho_minimo_senha;
		}
	}
}
