package br.com.cyverex.passenger.drivermachine.obj;

import br.com.cyverex.passenger.drivermachine.obj.json.ValidationErrors;

import java.io.Serializable;

/**
 * Base dos objetos de envio e retorno dos servicos. Os campos sao as chaves comuns a toda
 * resposta da API. Nao e abstrata: alguns servicos leem a resposta direto como DefaultObj.
 */
public class DefaultObj implements Serializable {

	private static final long serialVersionUID = 2318850360232935713L;

	private boolean success;
	private String errorMessage;
	private String[] erros;
	private ValidationErrors[] validationErrors;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String[] getErros() {
		return erros;
	}

	public ValidationErrors[] getValidationErrors() {
		return validationErrors;
	}

}
