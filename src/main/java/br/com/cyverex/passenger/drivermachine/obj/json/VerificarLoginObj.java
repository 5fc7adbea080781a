package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Verifica um login (e-mail ou telefone, tipoLogin E ou T). A resposta diz a proxima etapa (S
 * senha, M sms, C cadastro, F facebook) e a bandeira do cadastro (0 sem cadastro).
 */
public class VerificarLoginObj extends DefaultObj {

	private String login;
	private String tipoLogin;
	private VerificarLoginJson response;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getTipoLogin() {
		return tipoLogin;
	}

	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin;
	}

	public VerificarLoginJson getResponse() {
		return response;
	}

	public static class VerificarLoginJson implements Serializable {

		private String proximaEtapa;
		private int bandeiraId;

		public String getProximaEtapa() {
			return proximaEtapa;
		}

		public int getBandeiraId() {
			return bandeiraId;
		}
	}
}
