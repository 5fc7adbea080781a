/*
 * Builds an estimate request whose stops are reduced to plain coordinates, and receives an
 * EstimativasCategoriasJson with categories, totals, value items and optional filters.
 * setLatlngParadas converts EnderecoObj addresses into LatLongObj points, so the setter argument
 * and the stored list have different types. The destination coordinates and estimativaId have
 * getters but no setters, so this class never sets them.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pedido das estimativas por categoria para a partida e as paradas (o destino e a ultima delas),
 * e a resposta com as categorias e seus valores por forma de pagamento.
 */
public class EstimativasCategoriasObj extends DefaultObj {

	private static final long serialVersionUID = -7729024188722101646L;

	private String data;
	private String hora;
	private String clienteId;
	private String latPartida;
	private String lngPartida;
	private String latDesejado;
	private String lngDesejado;
	/**
	 * This is null until setLatlngParadas runs; after any call it is a non-null list.
	 */
	private List<LatLongObj> latlngParadas;
	private String codigoCupom;
	private String estimativaId;
	private Map<String, Boolean> filtrosSolicitacao;
	private EstimativasCategoriasJson response;

	public EstimativasCategoriasJson getResponse() {
		return response;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getClienteId() {
		return clienteId;
	}

	public void setClienteId(String clienteId) {
		this.clienteId = clienteId;
	}

	public String getLatPartida() {
		return latPartida;
	}

	public void setLatPartida(String latPartida) {
		this.latPartida = latPartida;
	}

	public String getLngPartida() {
		return lngPartida;
	}

	public void setLngPartida(String lngPartida) {
		this.lngPartida = lngPartida;
	}

	public String getLatDesejado() {
		return latDesejado;
	}

	public String getLngDesejado() {
		return lngDesejado;
	}

	/**
	 * Returns the internal list itself, so any change the caller makes alters what this request
	 * holds.
	 */
	public List<LatLongObj> getLatlngParadas() {
		return latlngParadas;
	}

	/**
	 * Guarda so as coordenadas das paradas, na ordem; as sem posicao ficam de fora.
	 */
	public void setLatlngParadas(List<EnderecoObj> paradas) {
		// A fresh list replaces the old one on every call, so earlier stops are discarded, and a
		// null argument yields an empty list rather than null.
		latlngParadas = new ArrayList<>();
		if (paradas != null) {
			for (EnderecoObj parada : paradas) {
				// Example: [A(-23.5, -46.6), null, B with lat only] yields one point, A. The null
				// entry and B are skipped, and the order of the remaining points is kept.
				if (parada != null && parada.getLat() != null && parada.getLng() != null) {
					// Only the two coordinates are copied; no other EnderecoObj data reaches the
					// request.
					latlngParadas.add(new LatLongObj(parada.getLat(), parada.getLng()));
				}
			}
		}
	}

	public String getCodigoCupom() {
		return codigoCupom;
	}

	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}

	public String getEstimativaId() {
		return estimativaId;
	}

	public Map<String, Boolean> getFiltrosSolicitacao() {
		return filtrosSolicitacao;
	}

	public void setFiltrosSolicitacao(Map<String, Boolean> filtrosSolicitacao) {
		this.filtrosSolicitacao = filtrosSolicitacao;
	}

	/**
	 * estimativaKm e estimativaMinutos vem como texto. rotaPolyline e a rota codificada
	 * (polyline do Google).
	 */
	public static class EstimativasCategoriasJson implements Serializable {

		private static final long serialVersionUID = 4172208530263624357L;

		private CategoriaObj[] categorias;
		private String estimativaKm;
		private String estimativaMinutos;
		private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
		private boolean permitirReestimativaOpcionalComRetorno;
		/**
		 * This is an Integer, while the request's estimativaId is a String, so passing it back
		 * needs a conversion.
		 */
		private Integer estimativaId;
		/**
		 * This is boxed, so it is null when no pending value came back.
		 */
		private Float valorPendente;
		private FiltroSolicitacao[] filtrosSolicitacao;
		private String siglaMoeda;
		/**
		 * This is a primitive int, so an absent value reads as 0.
		 */
		private int antecedenciaMinutosAgendamento;
		private String rotaPolyline;
		/**
		 * This primitive boolean defaults to false when absent. Its getter is named
		 * getPermiteAgendamentoApp, not with the is-prefix used by
		 * isPermitirReestimativaOpcionalComRetorno.
		 */
		private boolean permiteAgendamentoApp;

		public CategoriaObj[] getCategorias() {
			return categorias;
		}

		public String getEstimativaKm() {
			return estimativaKm;
		}

		public String getEstimativaMinutos() {
			return estimativaMinutos;
		}

		public EstimativaCorridaObj.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
			return solicitacaoValorDetalhes;
		}

		public boolean isPermitirReestimativaOpcionalComRetorno() {
			return permitirReestimativaOpcionalComRetorno;
		}

		public Integer getEstimativaId() {
			return estimativaId;
		}

		public Float getValorPendente() {
			return valorPendente;
		}

		public FiltroSolicitacao[] getFiltrosSolicitacao() {
			return filtrosSolicitacao;
		}

		public String getSiglaMoeda() {
			return siglaMoeda;
		}

		public int getAntecedenciaMinutosAgendamento() {
			return antecedenciaMinutosAgendamento;
		}

		public String getRotaPolyline() {
			return rotaPolyline;
		}

		public boolean getPermiteAgendamentoApp() {
			return permiteAgendamentoApp;
		}
	}

	/**
	 * Um filtro opcional da corrida; stringIdentifier e a chave enviada em filtros_solicitacao.
	 */
	public static class FiltroSolicitacao implements Serializable {

		private static final long serialVersionUID = -8808946286440283163L;

		private String label;
		private String stringIdentifier;

		public String getLabel() {
			return label;
		}

		public String getStringIdentifier() {
			return stringIdentifier;
		}
	}
}
