/*
 * Sends bandeira_id and cliente_id and returns the current terms, privacy policy and topic
 * summaries in ObterTermoAtualJson. That nested class also keeps one static instance, stored with
 * setInstance and read with getInstance, so setInstance must run before any getInstance call that
 * expects a value.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido dos termos de uso e da politica de privacidade vigentes da bandeira.
 */
public class ObterTermoAtualObj extends DefaultObj {

	/**
	 * Fixed serial id; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7100370823418573140L;

	private String bandeira_id;
	private String cliente_id;
	private ObterTermoAtualJson response;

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

	public ObterTermoAtualJson getResponse() {
		return response;
	}

	/**
	 * Os termos (HTML) com seus ids e os topicos resumidos. As telas de termos passam o objeto
	 * entre si pela instancia compartilhada.
	 */
	public static class ObterTermoAtualJson implements Serializable {

		private static final long serialVersionUID = 1489223402687735162L;

		/**
		 * One slot for the whole class: each setInstance replaces the previous value, getInstance
		 * returns null before the first set, and as a static field it is left out of Java
		 * serialization of any instance.
		 */
		private static ObterTermoAtualJson instance;

		private String termos_uso_id;
		private String politica_privacidade_id;
		private String termos_uso;
		private String politica_privacidade;
		private TopicosTermoDeUso[] topicos;

		public static ObterTermoAtualJson getInstance() {
			return instance;
		}

		public static void setInstance(ObterTermoAtualJson termos) {
			instance = termos;
		}

		public String getTermos_uso_id() {
			return termos_uso_id;
		}

		public String getPolitica_privacidade_id() {
			return politica_privacidade_id;
		}

		public String getTermos_uso() {
			return termos_uso;
		}

		public String getPolitica_privacidade() {
			return politica_privacidade;
		}

		public TopicosTermoDeUso[] getTopicos() {
			return topicos;
		}

		public static class TopicosTermoDeUso implements Serializable {

			private static final long serialVersionUID = 4307763271159204735L;

			private String titulo;
			private String resumo;
			private String iconeUrl;

			public String getTitulo() {
				return titulo;
			}

			public String getResumo() {
				return resumo;
			}

			public String getIconeUrl() {
				return iconeUrl;
			}
		}
	}
}
