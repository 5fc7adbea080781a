/*
 * Sends a ride id and a free-text description, then reads back the registered notice, typed with
 * the nested class of OcorrenciasObjetosPerdidosObj so both share one shape.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Aviso de objeto perdido numa corrida finalizada; volta o aviso registrado.
 */
public class ObjetoPerdidoObj extends DefaultObj {

	private String solicitacao_id;
	private String descricao;
	/**
	 * Changing OcorrenciaObjetoPerdido changes this response too.
	 */
	private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido response;

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido getResponse() {
		return response;
	}
}
