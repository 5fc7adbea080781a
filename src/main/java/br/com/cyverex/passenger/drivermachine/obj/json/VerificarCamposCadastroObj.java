/*
 * Carries the e-mail, telephone and CPF to be checked as plain strings. Nothing here validates or
 * formats them, so callers pass values already in the form expected.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Verifica se e-mail, telefone e CPF podem ser usados num cadastro.
 */
public class VerificarCamposCadastroObj extends DefaultObj {

	private String email;
	private String telefone;
	private String cpf;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
