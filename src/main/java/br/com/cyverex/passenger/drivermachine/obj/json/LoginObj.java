/*
 * Carries the login request, with login type, credentials or codes and device data, and receives a
 * LoginJson describing the signed-in client. Request fields have setters, except fbAccessToken,
 * which only deserialization or reflection can fill, and the response is read-only. LoginJson
 * reuses ClienteCartoesObj.CartaoObj and ListaEnderecosObj.EnderecoJson, so its addresses offer
 * the same getEnderecoParaVisualizar helpers.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;

import java.io.Serializable;

/**
 * Login do passageiro (por senha, codigo SMS ou Facebook) e os dados do cliente que voltam no
 * login e em obterDadosCliente.
 */
public class LoginObj extends DefaultObj {

	private static final long serialVersionUID = -6198570336213858154L;

	private String user_id;
	/**
	 * The login type is a free string, and nothing here checks it against senha, smsCode or
	 * fbAccessToken.
	 */
	private String tipoLogin;
	private String login;
	private String senha;
	/**
	 * There is no setter, so this stays null unless deserialization or reflection fills it.
	 */
	private String fbAccessToken;
	private String smsCode;
	/**
	 * This is kept apart from smsCode, and each has its own setter, so a caller can send either or
	 * both.
	 */
	private String txmSmsToken;
	/**
	 * Device model, app version, OS version and carrier travel with the login as plain strings.
	 */
	private String modelo;
	private String versao;
	private String versao_so;
	private String operadora;
	private LoginJson response;

	public LoginJson getResponse() {
		return response;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTipoLogin() {
		return tipoLogin;
	}

	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getFbAccessToken() {
		return fbAccessToken;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getTxmSmsToken() {
		return txmSmsToken;
	}

	public void setTxmSmsToken(String txmSmsToken) {
		this.txmSmsToken = txmSmsToken;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getVersao_so() {
		return versao_so;
	}

	public void setVersao_so(String versao_so) {
		this.versao_so = versao_so;
	}

	public String getOperadora() {
		return operadora;
	}

	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}

	/**
	 * O cliente logado. sessionToken e o token que os pedidos seguintes enviam; cartoes e
	 * enderecos sao os cartoes e os enderecos favoritos ja cadastrados.
	 */
	public static class LoginJson implements Serializable {

		private static final long serialVersionUID = 7826190375400128513L;

		private String id;
		private String nome;
		private String email;
		private String telefone;
		private String bandeira_id;
		private String tipoLogin;
		/**
		 * The average rating is text here, as in DetalhesTaxistaObj.Taxista.
		 */
		private String avaliacaoMedia;
		/**
		 * This is a primitive boolean, so an absent value reads as false.
		 */
		private boolean clienteValidado;
		/**
		 * This is a boxed Float, so it is null when no balance came back; check it before
		 * unboxing.
		 */
		private Float saldoCreditos;
		private String sessionToken;
		/**
		 * Nothing initializes these arrays, so they are null when absent.
		 */
		private ClienteCartoesObj.CartaoObj[] cartoes;
		private ListaEnderecosObj.EnderecoJson[] enderecos;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public String getEmail() {
			return email;
		}

		public String getTelefone() {
			return telefone;
		}

		public String getBandeira_id() {
			return bandeira_id;
		}

		public String getTipoLogin() {
			return tipoLogin;
		}

		public String getAvaliacaoMedia() {
			return avaliacaoMedia;
		}

		public boolean isClienteValidado() {
			return clienteValidado;
		}

		public Float getSaldoCreditos() {
			return saldoCreditos;
		}

		public String getSessionToken() {
			return sessionToken;
		}

		public ClienteCartoesObj.CartaoObj[] getCartoes() {
			return cartoes;
		}

		public ListaEnderecosObj.EnderecoJson[] getEnderecos() {
			return enderecos;
		}
	}
}
