/*
 * Requests one page of a client's ride history and receives an array of CorridaFinalizadaJson.
 * Each entry carries amounts, addresses, an optional CartaoInfo and its own itemized
 * SolicitacaoValorDetalhe list. Request fields have setters, while response types have getters
 * only, so deserialization or reflection fills them. The nested SolicitacaoValorDetalhe has no id
 * and is a different type from EstimativaCorridaObj.SolicitacaoValorDetalhe, so the two cannot be
 * swapped.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Historico de corridas do cliente, por pagina.
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	/**
	 * This is a primitive int, so an unset page reads as 0.
	 */
	private int pagina;
	/**
	 * This defaults to false when never set.
	 */
	private boolean apenasFinalizadas;
	/**
	 * This stays null until deserialization or reflection fills it.
	 */
	private CorridaFinalizadaJson[] response;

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

	public int getPagina() {
		return pagina;
	}

	public void setPagina(int pagina) {
		this.pagina = pagina;
	}

	public boolean isApenasFinalizadas() {
		return apenasFinalizadas;
	}

	public void setApenasFinalizadas(boolean apenasFinalizadas) {
		this.apenasFinalizadas = apenasFinalizadas;
	}

	public CorridaFinalizadaJson[] getResponse() {
		return response;
	}

	/**
	 * Uma corrida do historico, com os valores cobrados e os enderecos de partida e destino.
	 */
	public static class CorridaFinalizadaJson implements Serializable {

		/**
		 * None of these nested classes declares serialVersionUID, so Java computes one from the
		 * class shape, and any field change breaks reading older serialized copies.
		 */
		private String id;
		private String status_solicitacao;
		private String data_hora_solicitacao;
		/**
		 * Amounts are boxed Doubles that read as null when absent, except valorCarteiraCreditos,
		 * which is a String.
		 */
		private Double valor_corrida;
		private String valorCarteiraCreditos;
		private String tipo_pagamento;
		/**
		 * This is null when absent, so check it before reading operadora or ultimosDigitos.
		 */
		private CartaoInfo cartaoInfo;
		private Double valor_desconto;
		private Double valor_cupom;
		private String codigo_cupom;
		private String endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private String cep_partida;
		private Double lat_partida;
		private Double lng_partida;
		private TratarEnderecoObj.Cidade cidadePartida;
		private String endereco_destino;
		private String complemento_destino;
		private String bairro_destino;
		private String cep_destino;
		private Double lat_destino;
		private Double lng_destino;
		private SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
		/**
		 * The cancellation status is text and its amount is a nullable Double; both are read as
		 * delivered, with no cross-check.
		 */
		private String statusPagamentoCancelamento;
		private Double valorCancelamento;

		public String getId() {
			return id;
		}

		public String getStatus_solicitacao() {
			return status_solicitacao;
		}

		public String getData_hora_solicitacao() {
			return data_hora_solicitacao;
		}

		public Double getValor_corrida() {
			return valor_corrida;
		}

		public String getValorCarteiraCreditos() {
			return valorCarteiraCreditos;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public CartaoInfo getCartaoInfo() {
			return cartaoInfo;
		}

		public Double getValor_desconto() {
			return valor_desconto;
		}

		public Double getValor_cupom() {
			return valor_cupom;
		}

		public String getCodigo_cupom() {
			return codigo_cupom;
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

		public String getCep_partida() {
			return cep_partida;
		}

		public Double getLat_partida() {
			return lat_partida;
		}

		public Double getLng_partida() {
			return lng_partida;
		}

		public TratarEnderecoObj.Cidade getCidadePartida() {
			return cidadePartida;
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

		public String getCep_destino() {
			return cep_destino;
		}

		public Double getLat_destino() {
			return lat_destino;
		}

		public Double getLng_destino() {
			return lng_destino;
		}

		public SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
			return solicitacaoValorDetalhes;
		}

		public String getStatusPagamentoCancelamento() {
			return statusPagamentoCancelamento;
		}

		public Double getValorCancelamento() {
			return valorCancelamento;
		}
	}

	/**
	 * Cartao usado no pagamento.
	 */
	public static class CartaoInfo implements Serializable {

		private String operadora;
		/**
		 * Only the last digits are held, as a string, so any leading zeros survive.
		 */
		private String ultimosDigitos;

		public String getOperadora() {
			return operadora;
		}

		public String getUltimosDigitos() {
			return ultimosDigitos;
		}
	}

	/**
	 * Um item do valor cobrado.
	 */
	public static class SolicitacaoValorDetalhe implements Serializable {

		private String nome;
		/**
		 * This is a Float, unlike the Double amounts of the ride itself, and it is null when
		 * absent.
		 */
		private Float valor;

		public String getNome() {
			return nome;
		}

		public Float getValor() {
			return valor;
		}
	}
}
