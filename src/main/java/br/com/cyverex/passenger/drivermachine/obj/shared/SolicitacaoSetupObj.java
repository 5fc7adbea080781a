/*
 * Holds the ride already requested. solicitacao is replaced as a whole by setSolicitacao, and the
 * other fields are kept only by the app: the pickup address, the customer id, the request time,
 * the Pix code with its value and expiry, and the unread count. The instance is cached per
 * application context, read once from a Gson JSON string in private preferences and written whole
 * by salvar. Most getters are null-safe views of solicitacao and return null or false while no
 * ride is stored.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A corrida solicitada: a ultima resposta da API com os dados dela (solicitacao) e os dados que so
 * o app guarda (endereco de partida, Pix, conversas nao lidas). Guardada nas preferencias; todas as
 * telas usam a mesma instancia.
 */
public class SolicitacaoSetupObj implements Serializable {

	/**
	 * Used both as the preferences file name and as the key of the single JSON entry inside it.
	 */
	private static final String PREFS = "SolicitacaoSetupObj";
	private static SolicitacaoSetupObj instance;
	private static Context instanceCtx;

	/**
	 * Every derived getter below reads through this one field, so setting a new solicitacao
	 * changes all of their results together.
	 */
	private DetalhesCorridaClienteObj.DetalhesCorridaJson solicitacao;
	private EnderecoSolicitacaoSetupObj endereco;
	private String clienteID;
	private long timestampSolicitacao;
	/**
	 * Boxed so that null can mean no deadline. The setter takes a primitive long, so once a value
	 * is set only apagar brings it back to null.
	 */
	private Long momentoExpiracaoCodigoPix;
	private String codigoPixCopiaCola;
	private String valorPix;
	private int naoLidas;

	public static synchronized SolicitacaoSetupObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		// Reads preferences only on the first call or when the application context differs;
		// otherwise the cached object is returned with any unsaved changes.
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			// A stored JSON without endereco leaves that field null, and getEndereco covers that
			// case.
			instance = json != null ? new Gson().fromJson(json, SolicitacaoSetupObj.class) : new SolicitacaoSetupObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		// apply writes without waiting for the disk; the nested address is saved here too.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	/**
	 * Esquece a corrida: esvazia esta instancia e apaga a copia salva.
	 */
	public void apagar(Context ctx) {
		solicitacao = null;
		endereco = null;
		clienteID = null;
		timestampSolicitacao = 0;
		momentoExpiracaoCodigoPix = null;
		codigoPixCopiaCola = valorPix = null;
		naoLidas = 0;
		// Clearing the fields and removing the key together keeps memory and storage in step; a
		// later fresh read also comes back empty.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
	}

	public DetalhesCorridaClienteObj.DetalhesCorridaJson getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(DetalhesCorridaClienteObj.DetalhesCorridaJson solicitacao) {
		this.solicitacao = solicitacao;
	}

	public String getSolicitacaoID() {
		return solicitacao != null ? solicitacao.getId() : null;
	}

	public DetalhesCorridaClienteObj.Taxista getTaxista() {
		return solicitacao != null ? solicitacao.getTaxista() : null;
	}

	public String getTaxistaID() {
		return getTaxista() != null ? getTaxista().getId() : null;
	}

	public RegistroCorridaObj getRegistroCorrida() {
		return solicitacao != null ? solicitacao.getRegistroCorrida() : null;
	}

	public EnderecoObj getEndereco_partida() {
		if (solicitacao == null) {
			return null;
		}
		// Built from the flat partida fields. texto fills both endereco and logradouro and numero
		// stays null, so recuperarLogradouroComNumero returns that text unchanged.
		EnderecoObj partida = criarEndereco(solicitacao.getEndereco_partida(), solicitacao.getBairro_partida(), solicitacao.getNome_cidade_partida(),
				solicitacao.getNome_uf_partida(), solicitacao.getApelido_endereco_partida(), solicitacao.getLat_partida(), solicitacao.getLng_partida());
		// Only the pickup gets a complemento; getEndereco_desejado leaves it null.
		partida.setComplemento(solicitacao.getComplemento_partida());
		return partida;
	}

	/**
	 * O destino; sem destino informado, vem sem coordenadas (isValid false).
	 */
	public EnderecoObj getEndereco_desejado() {
		if (solicitacao == null) {
			return null;
		}
		return criarEndereco(solicitacao.getEndereco_desejado(), solicitacao.getBairro_desejado(), solicitacao.getNome_cidade_desejado(),
				solicitacao.getNome_uf_desejado(), solicitacao.getApelido_endereco_desejado(), solicitacao.getLat_desejado(), solicitacao.getLng_desejado());
	}

	/**
	 * Each call builds a new EnderecoObj with a new internal_id from its sequence, so two calls
	 * give objects that differ in id but are equal by equals, which compares only lat, lng and
	 * endereco.
	 */
	private static EnderecoObj criarEndereco(String texto, String bairro, String cidade, String uf, String apelido, Double lat, Double lng) {
		EnderecoObj endereco = new EnderecoObj();
		// Turns off the EnderecoObj default of true for novo.
		endereco.setNovo(false);
		endereco.setEndereco(texto);
		endereco.setLogradouro(texto);
		endereco.setBairro(bairro);
		endereco.setCidade(cidade);
		endereco.setUf(uf);
		endereco.setApelido(apelido);
		// Coordinates pass through as Double, so a missing one stays null and isValid is false;
		// 0,0 also counts as invalid.
		endereco.setLat(lat);
		endereco.setLng(lng);
		return endereco;
	}

	public SolicitacaoParadaObj[] getSolicitacaoParadas() {
		return solicitacao != null ? solicitacao.getSolicitacaoParadas() : null;
	}

	public String getTipo_pagamento() {
		return solicitacao != null ? solicitacao.getTipo_pagamento() : null;
	}

	public String getTipoPagamentoUrl() {
		return solicitacao != null ? solicitacao.getTipoPagamentoUrl() : null;
	}

	public String getEstimativa_valor() {
		return solicitacao != null ? solicitacao.getEstimativa_valor() : null;
	}

	public boolean isUtilizarCarteiraCreditos() {
		// A missing ride reads as false, the same as the flag being off.
		return solicitacao != null && solicitacao.isUtilizarCarteiraCreditos();
	}

	public boolean getPermite_alterar_destino() {
		return solicitacao != null && solicitacao.getPermite_alterar_destino();
	}

	public Boolean getTrajeto_alterado() {
		return solicitacao != null ? solicitacao.getTrajeto_alterado() : null;
	}

	public boolean isLigacaoViaIntegracao() {
		return solicitacao != null && solicitacao.isLigacaoViaIntegracao();
	}

	/**
	 * Nunca null: sem endereco guardado, comeca um vazio.
	 */
	public EnderecoSolicitacaoSetupObj getEndereco() {
		// Created lazily and kept in this field, so the object that
		// EnderecoSolicitacaoSetupObj.carregar returns is the same one salvar writes.
		if (endereco == null) {
			endereco = new EnderecoSolicitacaoSetupObj();
		}
		return endereco;
	}

	public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
		this.endereco = endereco;
	}

	public void setClienteID(String clienteID) {
		this.clienteID = clienteID;
	}

	public void setTimestampSolicitacao(long timestampSolicitacao) {
		this.timestampSolicitacao = timestampSolicitacao;
	}

	/**
	 * Hora (ms) em que o codigo Pix expira; null se nao ha prazo.
	 */
	public Long getMomentoExpiracaoCodigoPix() {
		return momentoExpiracaoCodigoPix;
	}

	public void setMomentoExpiracaoCodigoPix(long momentoExpiracaoCodigoPix) {
		this.momentoExpiracaoCodigoPix = momentoExpiracaoCodigoPix;
	}

	public String getCodigoPixCopiaCola() {
		return codigoPixCopiaCola;
	}

	public void setCodigoPixCopiaCola(String codigoPixCopiaCola) {
		this.codigoPixCopiaCola = codigoPixCopiaCola;
	}

	public String getValorPix() {
		return valorPix;
	}

	public void setValorPix(String valorPix) {
		this.valorPix = valorPix;
	}

	public int getNaoLidas() {
		return naoLidas;
	}

	public void setNaoLidas(int naoLidas) {
		this.naoLidas = naoLidas;
	}
}
