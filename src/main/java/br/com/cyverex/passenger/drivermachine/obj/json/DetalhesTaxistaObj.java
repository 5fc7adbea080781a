/*
 * Carries the identifiers for a ride-details lookup (user_id, cliente_id and the ride id) and,
 * once filled, the details as a DetalhesTaxistaJson. That object nests a Taxista, which in turn
 * nests a RelacionamentoCliente. The response types have getters only, so deserialization or
 * reflection fills them, while the request fields have setters. A class-wide static slot holds one
 * details object apart from any instance, and callers read or replace it through the two static
 * accessors.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta dos detalhes de uma corrida com os dados do motorista. Uma resposta guardada
 * em staticResponse dispensa o pedido.
 */
public class DetalhesTaxistaObj extends DefaultObj {

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable across builds; changing it
	 * makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -2261389440553519818L;

	/**
	 * This is static, so every instance in the class loader shares it, and it is not written when
	 * an instance is serialized. Setting null clears it, and there is no locking around reads or
	 * writes.
	 */
	private static DetalhesTaxistaJson staticResponse;

	private String user_id;
	private String cliente_id;
	private String id;
	/**
	 * There is no setter, so this stays null until deserialization or reflection fills the object.
	 */
	private DetalhesTaxistaJson response;

	public static DetalhesTaxistaJson getStaticResponse() {
		return staticResponse;
	}

	/**
	 * Replaces the slot outright: the previous value is dropped, not merged.
	 */
	public static void setStaticResponse(DetalhesTaxistaJson response) {
		staticResponse = response;
	}

	public DetalhesTaxistaJson getResponse() {
		return response;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A corrida: enderecos, horarios (chegada ao local, inicio e fim), distancia, a avaliacao dada
	 * pelo cliente e o motorista.
	 */
	public static class DetalhesTaxistaJson implements Serializable {

		private static final long serialVersionUID = -7437357712862117740L;

		private String id;
		private String endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private TratarEnderecoObj.Cidade cidadePartida;
		/**
		 * Coordinates and distance are boxed Doubles, so a missing value reads as null and must be
		 * checked before unboxing to double.
		 */
		private Double lat_partida;
		private Double lng_partida;
		private String endereco_destino;
		private String complemento_destino;
		private String bairro_destino;
		private TratarEnderecoObj.Cidade cidadeDestino;
		private Double lat_destino;
		private Double lng_destino;
		/**
		 * Arrival, start and end times are kept as raw strings and nothing here parses them, so
		 * format handling falls to the caller.
		 */
		private String chegada_local_partida;
		private String inicio_corrida;
		private String final_corrida;
		private Double distancia_percorrida_km;
		private String estimativa_km_aceite;
		private String estimativa_segundos_aceite;
		private String numero_autorizacao;
		private String nome_bandeira;
		private String avaliacao;
		private String observacao_avaliacao;
		private String conversa_id;
		/**
		 * This is a primitive int, so an absent value reads as 0 rather than null, and 0 cannot be
		 * told apart from a real count of zero.
		 */
		private int conversa_nao_lidas;
		private Taxista taxista;

		public String getId() {
			return id;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getComplemento_partida() {
			return complemento_partida;
		}

		public String getBairro_partida() {
			return bairro_partida;
		}

		public TratarEnderecoObj.Cidade getCidadePartida() {
			return cidadePartida;
		}

		public Double getLat_partida() {
			return lat_partida;
		}

		public Double getLng_partida() {
			return lng_partida;
		}

		public String getEndereco_destino() {
			return endereco_destino;
		}

		public String getComplemento_destino() {
			return complemento_destino;
		}

		public String getBairro_destino() {
			return bairro_destino;
		}

		public TratarEnderecoObj.Cidade getCidadeDestino() {
			return cidadeDestino;
		}

		public Double getLat_destino() {
			return lat_destino;
		}

		public Double getLng_destino() {
			return lng_destino;
		}

		public String getChegada_local_partida() {
			return chegada_local_partida;
		}

		public String getInicio_corrida() {
			return inicio_corrida;
		}

		public String getFinal_corrida() {
			return final_corrida;
		}

		public Double getDistancia_percorrida_km() {
			return distancia_percorrida_km;
		}

		public String getEstimativa_km_aceite() {
			return estimativa_km_aceite;
		}

		public String getEstimativa_segundos_aceite() {
			return estimativa_segundos_aceite;
		}

		public String getNumero_autorizacao() {
			return numero_autorizacao;
		}

		public String getNome_bandeira() {
			return nome_bandeira;
		}

		public String getAvaliacao() {
			return avaliacao;
		}

		public String getObservacao_avaliacao() {
			return observacao_avaliacao;
		}

		public String getConversa_id() {
			return conversa_id;
		}

		public int getConversa_nao_lidas() {
			return conversa_nao_lidas;
		}

		public Taxista getTaxista() {
			return taxista;
		}
	}

	/**
	 * O motorista; avaliacao_media vem como texto ("4.8").
	 */
	public static class Taxista implements Serializable {

		private static final long serialVersionUID = 5195006634478180442L;

		private String id;
		private String nome;
		private String telefone;
		private String mensagem;
		private String avaliacao_media;
		private String foto_rosto_url;
		private String foto_rosto_id;
		/**
		 * This is null when absent, so callers reading getTipo_relacionamento must check it first.
		 */
		private RelacionamentoCliente relacionamentoCliente;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public String getTelefone() {
			return telefone;
		}

		public String getMensagem() {
			return mensagem;
		}

		public String getAvaliacao_media() {
			return avaliacao_media;
		}

		public String getFoto_rosto_url() {
			return foto_rosto_url;
		}

		public String getFoto_rosto_id() {
			return foto_rosto_id;
		}

		public RelacionamentoCliente getRelacionamentoCliente() {
			return relacionamentoCliente;
		}
	}

	/**
	 * Como o cliente marcou o motorista (tipo_relacionamento F favorito, B bloqueado).
	 */
	public static class RelacionamentoCliente implements Serializable {

		private static final long serialVersionUID = -6029950851624436470L;

		private String id;
		private String tipo_relacionamento;

		public String getId() {
			return id;
		}

		public String getTipo_relacionamento() {
			return tipo_relacionamento;
		}
	}
}
