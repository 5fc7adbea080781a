package br.com.cyverex.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Erro de validacao de um campo, como a API devolve em validationErrors.
 */
public class ValidationErrors implements Serializable {

	private static final long serialVersionUID = -3021532279434716374L;

	private String field;
	private String message;

	public String getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}

}
