/*
 * Carries a bandeira configuration request and the answer to it. The caller fills user_id and
 * cliente_id or the lat/lng pair. The answer lands in response, which no method here assigns. Its
 * nested type is a read-only set of fields with getters and no setters. The lat and lng setters
 * take a primitive double, so once set they cannot be put back to null through them.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido da configuracao da bandeira para o passageiro (pela posicao, ou pelo cliente logado) e a
 * configuracao que volta.
 */
public class BandeiraConfiguracaoObj extends DefaultObj {

	private static final long serialVersionUID = -2090406357183347768L;

	/**
	 * Both ids start null. Whether the ids or the position get filled is up to the caller, since
	 * nothing here checks which of them is set.
	 */
	private String user_id;
	private String cliente_id;
	/**
	 * lat and lng are boxed Double, so an unset position stays null and can be told apart from
	 * 0.0. The getters return null until a setter runs.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Nothing in this class assigns response, so getResponse returns null until it is filled from
	 * outside, and callers need a null check.
	 */
	private BandeiraConfiguracaoJson response;

	public BandeiraConfiguracaoJson getResponse() {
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

	public Double getLat() {
		return lat;
	}

	/**
	 * The primitive argument autoboxes into the Double field, so passing 0 stores 0.0, not null.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * A configuracao da bandeira: aparencia, moeda, categorias, formas de pagamento, filtros e o
	 * que o app permite ou exige.
	 */
	public static class BandeiraConfiguracaoJson implements Serializable {

		private static final long serialVersionUID = 3957036291450813398L;

		private String id;
		private String corApp;
		private String siglaMoeda;
		private String urlSobre;
		private String urlMarketplace;
		/**
		 * These arrays have no setter. When the answer leaves one out it stays null rather than
		 * empty, so loops over categorias, tiposPagamento or filtros_solicitacao need a null check
		 * first.
		 */
		private CategoriaObj[] categorias;
		private TipoPagamentoObj[] tiposPagamento;
		/**
		 * The default payment type is a single object, separate from the tiposPagamento array, and
		 * it can be null on its own even when the array is filled.
		 */
		private TipoPagamentoObj tipoPagamentoDefault;
		private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
		/**
		 * Every flag below is a primitive boolean and defaults to false. Any flag missing from the
		 * answer therefore reads as off or not allowed, never as unknown.
		 */
		private boolean exibir_estimativa_corrida;
		private boolean exigir_endereco_desejado;
		private boolean permite_alterar_senha;
		private boolean estimativaPrefixada;
		private boolean exibeSerieVoucher;
		private boolean permiteSelecaoTaxista;
		private boolean permitirDinamicaProgramada;
		private boolean usar_geocode_nativo_gps;
		private boolean permitirCartaoApp;
		private boolean permitirCarteiraCreditos;
		private boolean permitirInformarObjetoPerdido;
		private boolean usarReskinSelecaoEnderecos;
		private boolean exibirMensagemDinamicaAtiva;
		private boolean permitidoAgendarCorrida;
		private boolean permitirMultidestinos;

		/**
		 * O id da bandeira.
		 */
		public String getId() {
			return id;
		}

		public String getCorApp() {
			return corApp;
		}

		public String getSiglaMoeda() {
			return siglaMoeda;
		}

		public String getUrlSobre() {
			return urlSobre;
		}

		public String getUrlMarketplace() {
			return urlMarketplace;
		}

		public CategoriaObj[] getCategorias() {
			return categorias;
		}

		public TipoPagamentoObj[] getTiposPagamento() {
			return tiposPagamento;
		}

		public TipoPagamentoObj getTipoPagamentoDefault() {
			return tipoPagamentoDefault;
		}

		public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
			return filtros_solicitacao;
		}

		public boolean getExibir_estimativa_corrida() {
			return exibir_estimativa_corrida;
		}

		public boolean getExigir_endereco_desejado() {
			return exigir_endereco_desejado;
		}

		public boolean getPermite_alterar_senha() {
			return permite_alterar_senha;
		}

		public boolean getEstimativaPrefixada() {
			return estimativaPrefixada;
		}

		public boolean getExibeSerieVoucher() {
			return exibeSerieVoucher;
		}

		public boolean getPermiteSelecaoTaxista() {
			return permiteSelecaoTaxista;
		}

		public boolean getPermitirDinamicaProgramada() {
			return permitirDinamicaProgramada;
		}

		public boolean getUsar_geocode_nativo_gps() {
			return usar_geocode_nativo_gps;
		}

		public boolean isPermitirCartaoApp() {
			return permitirCartaoApp;
		}

		public boolean isPermitirCarteiraCreditos() {
			return permitirCarteiraCreditos;
		}

		public boolean isPermitirInformarObjetoPerdido() {
			return permitirInformarObjetoPerdido;
		}

		public boolean isUsarReskinSelecaoEnderecos() {
			return usarReskinSelecaoEnderecos;
		}

		public boolean isExibirMensagemDinamicaAtiva() {
			return exibirMensagemDinamicaAtiva;
		}

		public boolean isPermitidoAgendarCorrida() {
			return permitidoAgendarCorrida;
		}

		public boolean getPermitirMultidestinos() {
			return permitirMultidestinos;
		}
	}
}
