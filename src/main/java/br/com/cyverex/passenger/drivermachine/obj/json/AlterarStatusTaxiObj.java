/*
 * Plain holder for user_id, taxista_id and status, all strings with no checks, with a fixed
 * serialVersionUID so Java serialization does not depend on a computed one.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

	private static final long serialVersionUID = -8190204033125431091L;
	
	private String user_id;
	private String taxista_id;
	private String status;
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		this.user_id = userId;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxistaId) {
		this.taxista_id = taxistaId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
