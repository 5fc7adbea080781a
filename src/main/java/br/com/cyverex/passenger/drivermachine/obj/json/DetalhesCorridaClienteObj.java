/*
 * Builds the ride-details request from the user, client and ride ids, through either the
 * three-argument constructor or the setters, and holds the answer in response. The nested types
 * mirror that answer: the ride itself, its status with messages in three languages, the driver and
 * the vehicle. Only getMensagem_clienteCorreta holds logic, choosing the status message by the
 * device language.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.SolicitacaoParadaObj;

import java.io.Serializable;
import java.util.Locale;

/**
 * Pedido e resposta dos detalhes de uma corrida (solicitacao20, ativa, pendenteAutorizacao). A
 * ultima resposta recebida fica tambem em staticResponse.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {

	private static final long serialVersionUID = -4391734502187364518L;

	/**
	 * Static, so it outlives any single request object and is one slot shared by every caller in
	 * the process. It is null until setStaticResponse first runs, and each later call overwrites
	 * it.
	 */
	private static DetalhesCorridaJson staticResponse;

	private String user_id;
	private String cliente_id;
	private String id;
	/**
	 * response is never assigned in this class, so getResponse returns null until it is filled
	 * from outside.
	 */
	private DetalhesCorridaJson response;

	/**
	 * This constructor leaves all three ids null, so they must come from the setters.
	 */
	public DetalhesCorridaClienteObj() {
	}

	/**
	 * Stores the three ids as given, with no null check, so any of them can still be null.
	 */
	public DetalhesCorridaClienteObj(String user_id, String cliente_id, String id) {
		this.user_id = user_id;
		this.cliente_id = cliente_id;
		this.id = id;
	}

	public static DetalhesCorridaJson getStaticResponse() {
		return staticResponse;
	}

	public static void setStaticResponse(DetalhesCorridaJson response) {
		staticResponse = response;
	}

	public DetalhesCorridaJson getResponse() {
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
	 * Dados da corrida. Os enderecos vem nos mesmos campos que o pedido da corrida envia; as
	 * paradas, em solicitacaoParadas. tempoExpiracao (segundos), codigoPixCopiaCola e valorPix so
	 * vem quando o pagamento e por Pix.
	 */
	public static class DetalhesCorridaJson implements Serializable {

		private static final long serialVersionUID = 2746590114728653390L;

		private String id;
		private StatusSolicitacao statusSolicitacao;
		private RegistroCorridaObj registroCorrida;
		private Taxista taxista;
		/**
		 * The taxi position is boxed Double, so an absent position reads null. Unboxing it
		 * straight into a double would throw NullPointerException.
		 */
		private Double lat_taxi;
		private Double lng_taxi;
		private Integer tempo_atualizacao;
		/**
		 * The passenger estimates arrive as strings, not numbers. Callers that parse them must
		 * handle null or non-numeric text.
		 */
		private String estimativa_segundos_passageiro;
		private String estimativa_km_passageiro;
		private String apiOrigem;
		private String endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private String nome_cidade_partida;
		private String nome_uf_partida;
		private String apelido_endereco_partida;
		private Double lat_partida;
		private Double lng_partida;
		private String endereco_desejado;
		private String bairro_desejado;
		private String nome_cidade_desejado;
		private String nome_uf_desejado;
		private String apelido_endereco_desejado;
		private Double lat_desejado;
		private Double lng_desejado;
		/**
		 * null when the answer carries no stops. Each element can build its own EnderecoObj
		 * through getEnderecoParadaObj.
		 */
		private SolicitacaoParadaObj[] solicitacaoParadas;
		private String tipo_pagamento;
		private String tipoPagamentoUrl;
		private String estimativa_valor;
		/**
		 * Primitive booleans read false when the field is missing from the answer.
		 * trajeto_alterado is a Boolean instead, so a missing value stays null and differs from
		 * false.
		 */
		private boolean utilizarCarteiraCreditos;
		private boolean permite_alterar_destino;
		private Boolean trajeto_alterado;
		private boolean ligacaoViaIntegracao;
		/**
		 * Kept as an int, so a missing count reads 0 unread messages.
		 */
		private int conversa_nao_lidas;
		private Long tempoExpiracao;
		private String codigoPixCopiaCola;
		private String valorPix;

		public String getId() {
			return id;
		}

		public StatusSolicitacao getStatusSolicitacao() {
			return statusSolicitacao;
		}

		public RegistroCorridaObj getRegistroCorrida() {
			return registroCorrida;
		}

		public Taxista getTaxista() {
			return taxista;
		}

		public Double getLat_taxi() {
			return lat_taxi;
		}

		public Double getLng_taxi() {
			return lng_taxi;
		}

		/**
		 * Intervalo em segundos ate a proxima consulta; null usa o padrao.
		 */
		public Integer getTempo_atualizacao() {
			return tempo_atualizacao;
		}

		public String getEstimativa_segundos_passageiro() {
			return estimativa_segundos_passageiro;
		}

		public String getEstimativa_km_passageiro() {
			return estimativa_km_passageiro;
		}

		/**
		 * API que deu a resposta ("index" ou "ativa"); preenchida pelo servico, nao pela API.
		 */
		public void setApiOrigem(String apiOrigem) {
			this.apiOrigem = apiOrigem;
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

		public String getNome_cidade_partida() {
			return nome_cidade_partida;
		}

		public String getNome_uf_partida() {
			return nome_uf_partida;
		}

		public String getApelido_endereco_partida() {
			return apelido_endereco_partida;
		}

		public Double getLat_partida() {
			return lat_partida;
		}

		public Double getLng_partida() {
			return lng_partida;
		}

		public String getEndereco_desejado() {
			return endereco_desejado;
		}

		public String getBairro_desejado() {
			return bairro_desejado;
		}

		public String getNome_cidade_desejado() {
			return nome_cidade_desejado;
		}

		public String getNome_uf_desejado() {
			return nome_uf_desejado;
		}

		public String getApelido_endereco_desejado() {
			return apelido_endereco_desejado;
		}

		public Double getLat_desejado() {
			return lat_desejado;
		}

		public Double getLng_desejado() {
			return lng_desejado;
		}

		public SolicitacaoParadaObj[] getSolicitacaoParadas() {
			return solicitacaoParadas;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public String getTipoPagamentoUrl() {
			return tipoPagamentoUrl;
		}

		public String getEstimativa_valor() {
			return estimativa_valor;
		}

		public boolean isUtilizarCarteiraCreditos() {
			return utilizarCarteiraCreditos;
		}

		public boolean getPermite_alterar_destino() {
			return permite_alterar_destino;
		}

		public Boolean getTrajeto_alterado() {
			return trajeto_alterado;
		}

		public boolean isLigacaoViaIntegracao() {
			return ligacaoViaIntegracao;
		}

		public int getConversa_nao_lidas() {
			return conversa_nao_lidas;
		}

		public Long getTempoExpiracao() {
			return tempoExpiracao;
		}

		public String getCodigoPixCopiaCola() {
			return codigoPixCopiaCola;
		}

		public String getValorPix() {
			return valorPix;
		}
	}

	/**
	 * Status da solicitacao, com a mensagem para o cliente em portugues, ingles e espanhol.
	 */
	public static class StatusSolicitacao implements Serializable {

		private static final long serialVersionUID = -6920391835276108412L;

		private String status;
		private String mensagem_cliente;
		private String mensagem_cliente_en;
		private String mensagem_cliente_es;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setMensagem_cliente(String mensagem_cliente) {
			this.mensagem_cliente = mensagem_cliente;
		}

		public void setMensagem_cliente_en(String mensagem_cliente_en) {
			this.mensagem_cliente_en = mensagem_cliente_en;
		}

		public void setMensagem_cliente_es(String mensagem_cliente_es) {
			this.mensagem_cliente_es = mensagem_cliente_es;
		}

		/**
		 * A mensagem no idioma do aparelho; sem ela, a mensagem em portugues.
		 */
		public String getMensagem_clienteCorreta() {
			// getLanguage gives only the language code, such as "en" or "pt", and ignores the
			// region, so both en-GB and en-US match "en".
			String idioma = Locale.getDefault().getLanguage();
			// Any language other than en or es yields null here, which then falls through to the
			// Portuguese text.
			String mensagem = "en".equals(idioma) ? mensagem_cliente_en : "es".equals(idioma) ? mensagem_cliente_es : null;
			// Example: with language es and an empty mensagem_cliente_es, the result is
			// mensagem_cliente. With mensagem_cliente_es set, that text is returned. If the
			// Portuguese text is itself null, the fallback returns null.
			return mensagem == null || mensagem.isEmpty() ? mensagem_cliente : mensagem;
		}
	}

	/**
	 * Driver data nested in the answer. avaliacao_media is a Double, so a driver with no rating
	 * reads null, and veiculo is null when the answer omits it.
	 */
	public static class Taxista implements Serializable {

		private static final long serialVersionUID = 8815240926417339058L;

		private String id;
		private String nome;
		private String telefone;
		private Double avaliacao_media;
		private String foto_rosto_url;
		private Veiculo veiculo;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public String getTelefone() {
			return telefone;
		}

		public Double getAvaliacao_media() {
			return avaliacao_media;
		}

		public String getFoto_rosto_url() {
			return foto_rosto_url;
		}

		public Veiculo getVeiculo() {
			return veiculo;
		}
	}

	/**
	 * The vehicle shown for the driver. All three fields are strings read as received, and there
	 * are no setters.
	 */
	public static class Veiculo implements Serializable {

		private static final long serialVersionUID = -1785097240713508863L;

		private String modelo;
		private String nome_cor;
		private String placa;

		public String getModelo() {
			return modelo;
		}

		public String getNome_cor() {
			return nome_cor;
		}

		public String getPlaca() {
			return placa;
		}
	}
}
