/*
 * Keeps the payment choice for the ride being requested as one cached instance, read once from a
 * Gson JSON string in private preferences and written back whole by salvar. carregar hands the
 * same object to every caller, so a setter changes what all screens see at once, but the stored
 * copy follows only after salvar. Every isX check goes through isTipo, so each gives false while
 * no payment type is chosen.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.cyverex.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TipoPagamentoObj;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Pagamento escolhido para a corrida: forma, cartao do app, cupom, desconto, dados do voucher e
 * uso do saldo da carteira. Guardado nas preferencias; todas as telas usam a mesma instancia.
 */
public class FormaPagamentoSetupObj implements Serializable {

	/**
	 * Used both as the preferences file name and as the key of the single JSON entry inside it.
	 */
	private static final String PREFS = "FormaPagamentoSetupObj";
	private static FormaPagamentoSetupObj instance;
	/**
	 * Application context the cached instance was read for; a different one forces a fresh read
	 * from preferences.
	 */
	private static Context instanceCtx;

	private TipoPagamentoObj tipoPagamento;
	private ClienteCartoesObj.CartaoObj cartao;
	private ResgatarCupomObj.ResgatarCupomJson cupom;
	private CategoriaObj.EstimativaPagamentoObj desconto;
	private String bandeira_voucher_id;
	private String bandeira_name;
	private String serie;
	private String numero;
	private boolean saldoCreditosHabilitado;

	public static synchronized FormaPagamentoSetupObj carregar(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		// Reads preferences only on the first call or when the application context differs; later
		// calls skip the read and return the cached object, unsaved changes included.
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			// With nothing stored, a new object is used with every field null and
			// saldoCreditosHabilitado false; nothing is written until salvar.
			instance = json != null ? new Gson().fromJson(json, FormaPagamentoSetupObj.class) : new FormaPagamentoSetupObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void salvar(Context ctx) {
		// The whole object, nested cartao, cupom and desconto included, is serialized on each
		// call; apply writes without waiting for the disk.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	/**
	 * Volta ao pagamento em branco (troca de cliente) e apaga a copia salva.
	 */
	public void apagar(Context ctx) {
		tipoPagamento = null;
		cartao = null;
		cupom = null;
		desconto = null;
		bandeira_voucher_id = bandeira_name = serie = numero = null;
		saldoCreditosHabilitado = false;
		// Removing the key as well as clearing the fields keeps memory and storage in step, so a
		// later fresh read also starts blank.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
	}

	private boolean isTipo(TipoPagamentoEnum tipo) {
		// Checks for null first, so with no type chosen every isX method returns false instead of
		// failing; the enum is matched through its data value.
		return tipoPagamento != null && tipoPagamento.isTipo(tipo.getData());
	}

	public boolean isETicket() {
		return isTipo(TipoPagamentoEnum.E_TICKET);
	}

	public boolean isVoucher() {
		return isTipo(TipoPagamentoEnum.VOUCHER);
	}

	public boolean isCredito() {
		return isTipo(TipoPagamentoEnum.CREDITO);
	}

	public boolean isDebito() {
		return isTipo(TipoPagamentoEnum.DEBITO);
	}

	public boolean isCartaoApp() {
		return isTipo(TipoPagamentoEnum.CARTAO_APP);
	}

	public TipoPagamentoObj getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public ClienteCartoesObj.CartaoObj getCartao() {
		return cartao;
	}

	public void setCartaoObj(ClienteCartoesObj.CartaoObj cartao) {
		this.cartao = cartao;
	}

	public ResgatarCupomObj.ResgatarCupomJson getCupom() {
		return cupom;
	}

	public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
		this.cupom = cupom;
	}

	public CategoriaObj.EstimativaPagamentoObj getDesconto() {
		return desconto;
	}

	public void setDesconto(CategoriaObj.EstimativaPagamentoObj desconto) {
		this.desconto = desconto;
	}

	public String getBandeira_voucher_id() {
		return bandeira_voucher_id;
	}

	public void setBandeira_voucher_id(String bandeira_voucher_id) {
		this.bandeira_voucher_id = bandeira_voucher_id;
	}

	public void setBandeira_name(String bandeira_name) {
		this.bandeira_name = bandeira_name;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public boolean isSaldoCreditosHabilitado() {
		return saldoCreditosHabilitado;
	}

	public void setSaldoCreditosHabilitado(boolean saldoCreditosHabilitado) {
		this.saldoCreditosHabilitado = saldoCreditosHabilitado;
	}
}
