package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A corrida que o cliente esta montando: partida, paradas, categoria e opcionais. O ultimo
 * endereco de listaParadas e o destino. Guardada nas preferencias; todas as telas usam a mesma
 * instancia.
 */
public class NovaSolicitacaoSetupObj implements Serializable {

	private static final String PREFS = "NovaSolicitacaoSetupObj";
	private static NovaSolicitacaoSetupObj instance;
	private static Context instanceCtx;

	private EnderecoObj enderecoOrigem;
	private LinkedList<EnderecoObj> listaParadas = new LinkedList<>();
	private CategoriaObj categoriaObj;
	private String observacao;
	private String referenciaPartida;
	private String codigo_cupom;
	private float percDesconto;

	public static synchronized NovaSolicitacaoSetupObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, NovaSolicitacaoSetupObj.class) : new NovaSolicitacaoSetupObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	/**
	 * Apaga so a copia salva: a instancia em uso continua com os dados ate o proximo salvar.
	 */
	public void apagar(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
	}

	/**
	 * Esvazia a corrida, para o cliente montar outra, e apaga a copia salva.
	 */
	public void limpar(Context ctx) {
		enderecoOrigem = null;
		listaParadas = new LinkedList<>();
		categoriaObj = null;
		observacao = referenciaPartida = codigo_cupom = null;
		percDesconto = 0;
		apagar(ctx);
	}

	public EnderecoObj getEnderecoOrigem() {
		return enderecoOrigem;
	}

	public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
		this.enderecoOrigem = enderecoOrigem;
	}

	/**
	 * Paradas e, por ultimo, o destino.
	 */
	public LinkedList<EnderecoObj> getListaParadas() {
		return listaParadas;
	}

	/**
	 * A parada na posicao dada, ou null fora da lista.
	 */
	public EnderecoObj getParada(int posicao) {
		return posicao >= 0 && posicao < listaParadas.size() ? listaParadas.get(posicao) : null;
	}

	/**
	 * O ultimo endereco da lista, ou null sem nenhum.
	 */
	public EnderecoObj getEnderecoDestino() {
		return listaParadas.peekLast();
	}

	public CategoriaObj getCategoriaObj() {
		return categoriaObj;
	}

	public void setCategoriaObj(CategoriaObj categoriaObj) {
		this.categoriaObj = categoriaObj;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getReferenciaPartida() {
		return referenciaPartida;
	}

	public void setReferenciaPartida(String referenciaPartida) {
		this.referenciaPartida = referenciaPartida;
	}

	public void setCodigo_cupom(String codigo_cupom) {
		this.codigo_cupom = codigo_cupom;
	}

	public void setPercDesconto(float percDesconto) {
		this.percDesconto = percDesconto;
	}
}
