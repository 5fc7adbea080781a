/*
 * Models the request for creating or changing a passenger. Top-level fields carry the operation,
 * SMS code, tokens, version and accepted term ids. The passenger's own data goes through delegate
 * setters into the single Cliente created with this object. getResponse holds the login data the
 * API sends back. Cliente declares no accessors, so those setters are the only way in from
 * outside.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Cadastro e alteracao do passageiro. Os dados do passageiro vao juntos, como JSON, no campo
 * cliente; por isso nome, login, senhas etc. sao guardados dentro de cliente. A resposta do
 * cadastro traz o cliente ja logado, como no login.
 */
public class TratarPassageiroObj extends DefaultObj {

	private static final long serialVersionUID = 3417201588251604129L;

	private String user_id;
	private String op;
	private String sms_code;
	private String fb_access_token;
	private String txm_sms_token;
	private String versao;
	private String termo_enviado;
	private String bandeiraId;
	private String termos_uso_id;
	private String politica_privacidade_id;
	/**
	 * Created eagerly, so setNome and the other delegate setters never meet a null cliente.
	 * getCliente returns this same instance.
	 */
	private Cliente cliente = new Cliente();
	private LoginObj.LoginJson response;

	public LoginObj.LoginJson getResponse() {
		return response;
	}

	public Cliente getCliente() {
		return cliente;
	}

	/**
	 * Writes straight into Cliente's private field, which Java allows from the enclosing class.
	 * Every setter down to setSenha_nova works the same way and only fills cliente, never a
	 * top-level field.
	 */
	public void setNome(String nome) {
		cliente.nome = nome;
	}

	public void setEmail(String email) {
		cliente.email = email;
	}

	public void setTelefone(String telefone) {
		cliente.telefone = telefone;
	}

	public void setCpf(String cpf) {
		cliente.cpf = cpf;
	}

	public void setSexo(String sexo) {
		cliente.sexo = sexo;
	}

	public void setSenha(String senha) {
		cliente.senha = senha;
	}

	public void setUf_id(String ufId) {
		cliente.uf_id = ufId;
	}

	public void setCidade_id(String cidadeId) {
		cliente.cidade_id = cidadeId;
	}

	public void setLogin(String login) {
		cliente.login = login;
	}

	public void setSenha_atual(String senhaAtual) {
		cliente.senha_atual = senhaAtual;
	}

	public void setSenha_nova(String senhaNova) {
		cliente.senha_nova = senhaNova;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * The accessor is named smsCode but the field is sms_code. Binding that reads fields uses
	 * sms_code as the key, so renaming the field changes what is sent.
	 */
	public String getSmsCode() {
		return sms_code;
	}

	public void setSmsCode(String smsCode) {
		this.sms_code = smsCode;
	}

	public String getFb_access_token() {
		return fb_access_token;
	}

	public String getTxm_sms_token() {
		return txm_sms_token;
	}

	public void setTxm_sms_token(String txm_sms_token) {
		this.txm_sms_token = txm_sms_token;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getTermo_enviado() {
		return termo_enviado;
	}

	public void setTermo_enviado(String termo_enviado) {
		this.termo_enviado = termo_enviado;
	}

	public String getBandeiraId() {
		return bandeiraId;
	}

	public void setBandeiraId(String bandeiraId) {
		this.bandeiraId = bandeiraId;
	}

	public String getTermos_uso_id() {
		return termos_uso_id;
	}

	public void setTermos_uso_id(String termos_uso_id) {
		this.termos_uso_id = termos_uso_id;
	}

	public String getPolitica_privacidade_id() {
		return politica_privacidade_id;
	}

	public void setPolitica_privacidade_id(String politica_privacidade_id) {
		this.politica_privacidade_id = politica_privacidade_id;
	}

	/**
	 * Os dados do passageiro que vao no campo cliente; os null nao entram no JSON.
	 */
	public static class Cliente implements Serializable {

		private static final long serialVersionUID = -3151874014925512402L;

		/**
		 * Each field starts as null and stays so unless the matching outer setter is called.
		 */
		private String nome;
		private String email;
		private String telefone;
		private String cpf;
		private String sexo;
		private String senha;
		private String uf_id;
		private String cidade_id;
		private String login;
		private String senha_atual;
		private String senha_nova;
	}
}
