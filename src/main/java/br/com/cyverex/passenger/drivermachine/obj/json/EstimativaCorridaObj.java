/*
 * Holds the coordinates, date, time, payment, coupon, category and filter values of an estimate
 * request, mostly as strings with one filter map. It also defines SolicitacaoValorDetalhe, the
 * item type that EstimativasCategoriasObj reuses in its response. None of the outer fields has a
 * setter, so only reflection or deserialization fills them.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;
import java.util.Map;

/**
 * Pedido antigo de estimativa de corrida (solicitacao/estimativasCorrida).
 */
public class EstimativaCorridaObj extends DefaultObj {

	private String lat_partida;
	private String lng_partida;
	private String lat_desejado;
	private String lng_desejado;
	private String data;
	private String hora;
	private String tipoPagamento;
	private String perc_desconto;
	private String codigo_cupom;
	private String categoria_id;
	private String cliente_id;
	/**
	 * Stops travel as a single string here, unlike the list of LatLongObj that
	 * EstimativasCategoriasObj uses.
	 */
	private String latlng_paradas;
	/**
	 * Keys map to Boolean values; nothing initializes the map, so both the map and its entries can
	 * be null.
	 */
	private Map<String, Boolean> filtros_solicitacao;

	public String getLat_partida() {
		return lat_partida;
	}

	public String getLng_partida() {
		return lng_partida;
	}

	public String getLat_desejado() {
		return lat_desejado;
	}

	public String getLng_desejado() {
		return lng_desejado;
	}

	public String getData() {
		return data;
	}

	public String getHora() {
		return hora;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public String getPerc_desconto() {
		return perc_desconto;
	}

	public String getCodigo_cupom() {
		return codigo_cupom;
	}

	public String getCategoria_id() {
		return categoria_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getLatlng_paradas() {
		return latlng_paradas;
	}

	public Map<String, Boolean> getFiltros_solicitacao() {
		return filtros_solicitacao;
	}

	/**
	 * Um item do valor (pendencia, taxa...) da estimativa; o id vai em solicitacao_pendencias_ids.
	 */
	public static class SolicitacaoValorDetalhe implements Serializable {

		private String id;
		private String nome;
		private Float valor;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public Float getValor() {
			return valor;
		}
	}
}
