/*
 * Plain holder for four string ids (bandeira_id, cliente_id, termos_uso_id,
 * politica_privacidade_id) on top of DefaultObj; it has no logic, so each field stays null until
 * its setter is called.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

public class AceitarTermoObj  extends DefaultObj {
	
	private String bandeira_id;
	private String cliente_id;
	private String termos_uso_id;
	private String politica_privacidade_id;

	public String getBandeira_id() {
		return bandeira_id;
	}

	public void setBandeira_id(String bandeira_id) {
		this.bandeira_id = bandeira_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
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

}
