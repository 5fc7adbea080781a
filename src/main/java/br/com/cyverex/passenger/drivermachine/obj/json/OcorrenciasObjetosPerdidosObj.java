/*
 * Holds the reply listing the client's lost-object notices together with a flag saying whether the
 * daily limit was reached; the request side adds no fields beyond those of DefaultObj.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Avisos de objeto perdido do cliente.
 */
public class OcorrenciasObjetosPerdidosObj extends DefaultObj {

	private OcorrenciasObjetosPerdidosJson response;

	public OcorrenciasObjetosPerdidosJson getResponse() {
		return response;
	}

	/**
	 * restricaoDiariaAlcancada: o cliente ja fez hoje o maximo de avisos.
	 */
	public static class OcorrenciasObjetosPerdidosJson implements Serializable {

		/**
		 * Reference array with no default, so it is null until filled.
		 */
		private OcorrenciaObjetoPerdido[] objetosPerdidos;
		/**
		 * Primitive boolean, so it reads false whenever it was never set.
		 */
		private boolean restricaoDiariaAlcancada;

		public OcorrenciaObjetoPerdido[] getObjetosPerdidos() {
			return objetosPerdidos;
		}

		public boolean isRestricaoDiariaAlcancada() {
			return restricaoDiariaAlcancada;
		}
	}

	/**
	 * Um aviso de objeto perdido numa corrida.
	 */
	public static class OcorrenciaObjetoPerdido implements Serializable {

		private String id;
		private String solicitacaoId;
		private String descricao;
		private String data_hora;
		/**
		 * Kept as a raw String; no status values are interpreted in this class.
		 */
		private String status;

		public String getId() {
			return id;
		}

		public String getSolicitacaoId() {
			return solicitacaoId;
		}

		public String getDescricao() {
			return descricao;
		}

		public String getData_hora() {
			return data_hora;
		}

		public String getStatus() {
			return status;
		}
	}
}
