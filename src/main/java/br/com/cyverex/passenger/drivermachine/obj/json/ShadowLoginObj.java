package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Login por senha no fluxo do servico de identidade.
 */
public class ShadowLoginObj extends DefaultObj {

	private String flowId;
	private String identifier;
	private String password;

	public String getFlowId() {
		return flowId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getPassword() {
		return password;
	}
}
