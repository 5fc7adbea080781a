package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.ChooseActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.cyverex.passenger.drivermachine.obj.json.LoginObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * O cliente e a configuracao da bandeira: a configuracao como veio da API (config), os dados do
 * cliente logado (cliente, com o token de sessao) e o que o app muda localmente. Guardado nas
 * preferencias; todas as telas usam a mesma instancia.
 */
public class ClienteSetupObj implements Serializable {

	private static final String PREFS = "ClienteSetupObj";
	private static ClienteSetupObj instance;
	private static Context instanceCtx;

	// Cores do app (colors.xml), com o tema e o nome de cada uma
	private static final int[] CORES = {
			R.color.piscina_theme_color_primary, R.color.acqua_theme_color_primary, R.color.cobalto_theme_color_primary,
			R.color.ardosia_theme_color_primary, R.color.petroleo_theme_color_primary, R.color.azul_theme_color_primary,
			R.color.executivo_theme_color_primary, R.color.turquesa_theme_color_primary, R.color.esmeralda_theme_color_primary,
			R.color.lima_theme_color_primary, R.color.natureza_theme_color_primary, R.color.verde_theme_color_primary,
			R.color.amazonia_theme_color_primary, R.color.nobre_theme_color_primary, R.color.amarelo_theme_color_primary,
			R.color.caramelo_theme_color_primary, R.color.ouro_theme_color_primary, R.color.laranja_theme_color_primary,
			R.color.lirio_theme_color_primary, R.color.outono_theme_color_primary, R.color.coral_theme_color_primary,
			R.color.salmao_theme_color_primary, R.color.rosa_theme_color_primary, R.color.lilas_theme_color_primary,
			R.color.violeta_theme_color_primary, R.color.roxo_theme_color_primary, R.color.magenta_theme_color_primary,
			R.color.carmesim_theme_color_primary, R.color.escarlate_theme_color_primary, R.color.vermelho_theme_color_primary,
			R.color.carmim_theme_color_primary, R.color.grena_theme_color_primary, R.color.chumbo_theme_color_primary,
			R.color.grafite_theme_color_primary, R.color.preto_theme_color_primary
	};
	private static final int[] TEMAS = {
			R.style.AppTheme_Piscina, R.style.AppTheme_Acqua, R.style.AppTheme_Cobalto, R.style.AppTheme_Ardosia,
			R.style.AppTheme_Petroleo, R.style.AppTheme_Azul, R.style.AppTheme_Executivo, R.style.AppTheme_Turquesa,
			R.style.AppTheme_Esmeralda, R.style.AppTheme_Lima, R.style.AppTheme_Natureza, R.style.AppTheme_Verde,
			R.style.AppTheme_Amazonia, R.style.AppTheme_Nobre, R.style.AppTheme_Amarelo, R.style.AppTheme_Caramelo,
			R.style.AppTheme_Ouro, R.style.AppTheme_Laranja, R.style.AppTheme_Lirio, R.style.AppTheme_Outono,
			R.style.AppTheme_Coral, R.style.AppTheme_Salmao, R.style.AppTheme_Rosa, R.style.AppTheme_Lilas,
			R.style.AppTheme_Violeta, R.style.AppTheme_Roxo, R.style.AppTheme_Magenta, R.style.AppTheme_Carmesim,
			R.style.AppTheme_Escarlate, R.style.AppTheme_Vermelho, R.style.AppTheme_Carmim, R.style.AppTheme_Grena,
			R.style.AppTheme_Chumbo, R.style.AppTheme_Grafite, R.style.AppTheme_Preto
	};
	private static final String[] NOMES_CORES = {
			"Piscina", "Acqua", "Cobalto", "Ardósia", "Petróleo", "Azul", "Executivo", "Turquesa",
			"Esmeralda", "Lima", "Natureza", "Verde", "Amazônia", "Nobre", "Amarelo", "Caramelo",
			"Ouro", "Laranja", "Lírio", "Outono", "Coral", "Salmão", "Rosa", "Lilás",
			"Violeta", "Roxo", "Magenta", "Carmesim", "Escarlate", "Vermelho", "Carmim", "Grená",
			"Chumbo", "Grafite", "Preto"
	};

	private BandeiraConfiguracaoObj.BandeiraConfiguracaoJson config = new BandeiraConfiguracaoObj.BandeiraConfiguracaoJson();
	private LoginObj.LoginJson cliente = new LoginObj.LoginJson();

	// Da configuracao, mas trocados pela estimativa ou pelas telas
	private String bandeiraConfiguracaoId;
	private CategoriaObj[] categorias;
	private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
	private String siglaMoeda;
	private boolean permitidoAgendarCorrida;
	private String corAppEscolhida;
	private boolean configBeforeLogin;
	private Double configLat, configLng;

	// Do cliente; o ultimo login fica depois do logout, para preencher a tela de login
	private String email;
	private String telefone;
	private String tipoLogin;
	private String senha;
	private String sessionToken;
	private Float saldoCreditos;
	private ArrayList<ListaEnderecosObj.EnderecoJson> meusEnderecos = new ArrayList<>();
	private boolean forceLogout;
	private String messageLogout;
	private String ultimoTipoPagamento;
	private Integer ultimaCategoriaId;

	public static synchronized ClienteSetupObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, ClienteSetupObj.class) : new ClienteSetupObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	/**
	 * Apaga tudo, configuracao e cliente (troca de ambiente).
	 */
	public void apagar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
		synchronized (ClienteSetupObj.class) {
			instance = new ClienteSetupObj();
		}
	}

	/**
	 * Sai da conta: esquece o cliente, a corrida, os cartoes e o historico, e volta ao inicio do
	 * app. A configuracao da bandeira e o ultimo login ficam.
	 */
	public static void doLogout(Context ctx) {
		ClienteSetupObj obj = carregar(ctx);
		obj.cliente = new LoginObj.LoginJson();
		obj.senha = obj.sessionToken = null;
		obj.saldoCreditos = null;
		obj.meusEnderecos = new ArrayList<>();
		obj.forceLogout = false;
		obj.messageLogout = null;
		obj.salvar(ctx);

		SolicitacaoSetupObj.carregar(ctx).apagar(ctx);
		NovaSolicitacaoSetupObj.carregar(ctx).limpar(ctx);
		FormaPagamentoSetupObj.carregar(ctx).apagar(ctx);
		ClienteCartoesObj.getInstance(ctx).setCartoes(null);
		ClienteHistoricoObj.getInstance(ctx).apagar(ctx);

		Intent intent = new Intent(ctx, ChooseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	public boolean isLogado() {
		return !Util.ehVazio(cliente.getId());
	}

	/**
	 * Guarda o cliente que voltou do login (ou de obterDadosCliente), com os cartoes e os
	 * enderecos favoritos.
	 */
	public void carregarFromLoginJson(Context ctx, LoginObj.LoginJson json) {
		cliente = json;
		// obterDadosCliente pode vir sem token: fica o do login
		if (!Util.ehVazio(json.getSessionToken())) {
			sessionToken = json.getSessionToken();
		}
		email = json.getEmail();
		telefone = json.getTelefone();
		tipoLogin = json.getTipoLogin();
		saldoCreditos = json.getSaldoCreditos();
		if (!Util.ehVazio(json.getBandeira_id())) {
			bandeiraConfiguracaoId = json.getBandeira_id();
		}
		meusEnderecos = json.getEnderecos() != null ? new ArrayList<>(Arrays.asList(json.getEnderecos())) : new ArrayList<>();
		ClienteCartoesObj.getInstance(ctx).setCartoes(json.getCartoes());
		salvar(ctx);
	}

	/**
	 * Guarda a configuracao da bandeira. Categorias, filtros, moeda e agendamento voltam aos da
	 * configuracao.
	 */
	public void carregarFromBandeiraConfiguracaoObj(Context ctx, BandeiraConfiguracaoObj obj) {
		if (obj.getResponse() == null) {
			return;
		}
		config = obj.getResponse();
		if (!Util.ehVazio(config.getId())) {
			bandeiraConfiguracaoId = config.getId();
		}
		categorias = config.getCategorias();
		filtros_solicitacao = config.getFiltros_solicitacao();
		siglaMoeda = config.getSiglaMoeda();
		permitidoAgendarCorrida = config.isPermitidoAgendarCorrida();
		salvar(ctx);
	}

	/**
	 * Categorias, filtros e moeda da ultima estimativa; o chamador salva.
	 */
	public void carregarFromEstimativaCategoriasObj(Context ctx, EstimativasCategoriasObj obj) {
		EstimativasCategoriasObj.EstimativasCategoriasJson estimativa = obj.getResponse();
		if (estimativa.getCategorias() != null) {
			categorias = estimativa.getCategorias();
		}
		if (estimativa.getFiltrosSolicitacao() != null) {
			filtros_solicitacao = estimativa.getFiltrosSolicitacao();
		}
		if (!Util.ehVazio(estimativa.getSiglaMoeda())) {
			siglaMoeda = estimativa.getSiglaMoeda();
		}
	}

	/**
	 * Lembra a forma de pagamento e a categoria da corrida solicitada, para a proxima.
	 */
	public void salvarDadosNova(Context ctx, String tipoPagamento, Integer categoriaId) {
		ultimoTipoPagamento = tipoPagamento;
		ultimaCategoriaId = categoriaId;
		salvar(ctx);
	}

	// ---------- Tema ----------

	/**
	 * A cor escolhida no app ou, sem ela, a da bandeira ("RRGGBB", com ou sem #).
	 */
	public String getCorApp() {
		return !Util.ehVazio(corAppEscolhida) ? corAppEscolhida : config.getCorApp();
	}

	public void setCorAppEscolhida(Context ctx, String cor) {
		corAppEscolhida = cor;
		salvar(ctx);
	}

	private static int indiceCor(Context ctx, String cor) {
		if (Util.ehVazio(cor)) {
			return -1;
		}
		String hex = cor.replace("#", "");
		for (int i = 0; i < CORES.length; i++) {
			if (String.format("%06x", ContextCompat.getColor(ctx, CORES[i]) & 0xFFFFFF).equalsIgnoreCase(hex)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * O tema da cor do app; cor desconhecida usa o AppTheme.
	 */
	public int getCorAppTheme(Context ctx) {
		int i = indiceCor(ctx, getCorApp());
		return i >= 0 ? TEMAS[i] : R.style.AppTheme;
	}

	/**
	 * O nome da cor ("Piscina"); cor desconhecida aparece como "#RRGGBB".
	 */
	public String getNomeCorApp(Context ctx, String cor) {
		int i = indiceCor(ctx, cor);
		return i >= 0 ? NOMES_CORES[i] : (cor == null ? "" : "#" + cor.replace("#", ""));
	}

	// ---------- Configuracao ----------

	public String getBandeiraConfiguracaoId() {
		return bandeiraConfiguracaoId;
	}

	public void setBandeiraConfiguracaoId(String bandeiraConfiguracaoId) {
		this.bandeiraConfiguracaoId = bandeiraConfiguracaoId;
	}

	public boolean isConfigBeforeLogin() {
		return configBeforeLogin;
	}

	public void setConfigBeforeLogin(boolean configBeforeLogin) {
		this.configBeforeLogin = configBeforeLogin;
	}

	/**
	 * Posicao do cliente quando a configuracao foi pedida (null se nao havia).
	 */
	public void setConfigPosition(GPSDataObj gps) {
		configLat = gps != null ? gps.getLatitude() : null;
		configLng = gps != null ? gps.getLongitude() : null;
	}

	public LatLng getConfigPosition() {
		return configLat != null && configLng != null ? new LatLng(configLat, configLng) : null;
	}

	public CategoriaObj[] getCategorias() {
		return categorias;
	}

	public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
		return filtros_solicitacao;
	}

	public String getSiglaMoeda() {
		return siglaMoeda;
	}

	public TipoPagamentoObj[] getTiposPagamento() {
		return config.getTiposPagamento();
	}

	/**
	 * A forma de pagamento do tipo dado, ou null.
	 */
	public TipoPagamentoObj getTipoPagamento(String tipo) {
		if (getTiposPagamento() != null) {
			for (TipoPagamentoObj tipoPagamento : getTiposPagamento()) {
				if (tipoPagamento.isTipo(tipo)) {
					return tipoPagamento;
				}
			}
		}
		return null;
	}

	/**
	 * A forma usada na ultima corrida, se ainda e aceita; senao a padrao da bandeira.
	 */
	public TipoPagamentoObj getTipoPagamentoDefault() {
		TipoPagamentoObj ultimo = getTipoPagamento(ultimoTipoPagamento);
		return ultimo != null ? ultimo : config.getTipoPagamentoDefault();
	}

	public boolean isPermitidoAgendarCorrida() {
		return permitidoAgendarCorrida;
	}

	public void setPermitidoAgendarCorrida(boolean permitidoAgendarCorrida) {
		this.permitidoAgendarCorrida = permitidoAgendarCorrida;
	}

	public String getUrlSobre() {
		return config.getUrlSobre();
	}

	public String getUrlMarketplace() {
		return config.getUrlMarketplace();
	}

	public boolean getExibir_estimativa_corrida() {
		return config.getExibir_estimativa_corrida();
	}

	public boolean getExigir_endereco_desejado() {
		return config.getExigir_endereco_desejado();
	}

	public boolean getPermite_alterar_senha() {
		return config.getPermite_alterar_senha();
	}

	public boolean getEstimativaPrefixada() {
		return config.getEstimativaPrefixada();
	}

	public boolean getExibeSerieVoucher() {
		return config.getExibeSerieVoucher();
	}

	public boolean getPermiteSelecaoTaxista() {
		return config.getPermiteSelecaoTaxista();
	}

	public boolean getPermitirDinamicaProgramada() {
		return config.getPermitirDinamicaProgramada();
	}

	public boolean getUsar_geocode_nativo_gps() {
		return config.getUsar_geocode_nativo_gps();
	}

	public boolean getPermitirMultidestinos() {
		return config.getPermitirMultidestinos();
	}

	public boolean isPermitirCartaoApp() {
		return config.isPermitirCartaoApp();
	}

	public boolean isPermitirCarteiraCreditos() {
		return config.isPermitirCarteiraCreditos();
	}

	public boolean isPermitirInformarObjetoPerdido() {
		return config.isPermitirInformarObjetoPerdido();
	}

	public boolean isUsarReskinSelecaoEnderecos() {
		return config.isUsarReskinSelecaoEnderecos();
	}

	public boolean isExibirMensagemDinamicaAtiva() {
		return config.isExibirMensagemDinamicaAtiva();
	}

	// ---------- Cliente ----------

	public String getClienteID() {
		return cliente.getId();
	}

	/**
	 * Token que a API deu no login; vai no cabecalho Session-Token.
	 */
	public String getSessionToken() {
		return sessionToken;
	}

	public String getNome() {
		return cliente.getNome();
	}

	public String getAvaliacaoMedia() {
		return cliente.getAvaliacaoMedia();
	}

	/**
	 * null sem cliente logado.
	 */
	public Boolean isClienteValidado() {
		return isLogado() ? cliente.isClienteValidado() : null;
	}

	public String getEmail() {
		return email;
	}

	public String getTelefone() {
		return telefone;
	}

	/**
	 * "T" telefone ou "E" e-mail.
	 */
	public String getTipoLogin() {
		return tipoLogin;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Float getSaldoCreditos() {
		return saldoCreditos;
	}

	public void setSaldoCreditos(Float saldoCreditos) {
		this.saldoCreditos = saldoCreditos;
	}

	/**
	 * Os enderecos favoritos; a lista pode ser alterada (e depois salva).
	 */
	public ArrayList<ListaEnderecosObj.EnderecoJson> getMeusEnderecos() {
		return meusEnderecos;
	}

	public boolean isForceLogout() {
		return forceLogout;
	}

	public void setForceLogout(boolean forceLogout) {
		this.forceLogout = forceLogout;
	}

	public String getMessageLogout() {
		return messageLogout;
	}

	public void setMessageLogout(String messageLogout) {
		this.messageLogout = messageLogout;
	}
}
