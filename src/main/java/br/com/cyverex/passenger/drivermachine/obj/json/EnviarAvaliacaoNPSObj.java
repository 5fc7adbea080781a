/*
 * Holds the client id, score, refusal flag and justification as strings; with getters only, these
 * fields are filled by deserialization or reflection, not by any code here.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Resposta do cliente a pesquisa NPS.
 */
public class EnviarAvaliacaoNPSObj extends DefaultObj {

	private String cliente_id;
	private String nota;
	private String negado;
	private String justificativa;

	public String getCliente_id() {
		return cliente_id;
	}

	public String getNota() {
		return nota;
	}

	public String getNegado() {
		return negado;
	}

	public String getJustificativa() {
		return justificativa;
	}
}
