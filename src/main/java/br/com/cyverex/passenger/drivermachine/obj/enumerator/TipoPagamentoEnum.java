/*
 * Maps each payment type to a one-letter code and a string resource id, and turns a code received
 * as a plain string back into a localized label through a Context. The enum constants are the only
 * state, and getNomeForTipoPag reads them without changing them.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

public enum TipoPagamentoEnum {

	DINHEIRO(R.string.aceitaDinheiro, "D"),
	DEBITO(R.string.aceitaCartaoDebito, "B"),
	CREDITO(R.string.aceitaCartaoCredito, "C"),
	E_TICKET(R.string.ticket, "T"),
	VOUCHER(R.string.voucher, "V"),
	CARTAO_APP(R.string.cartao_app, "A"),
	FATURADO(R.string.faturado, "F"),
	PICPAY(R.string.picpay, "P"),
	PIX_PRESENCIAL(R.string.pix, "X"),
	PIX_AUTOMATICO(R.string.pix, "I"),
	WHATSAPP(R.string.whatsapp, "H"),
	CARTEIRA_CREDITO(R.string.carteira, "R");

	/**
	 * Holds an Android string resource id, not the text itself; callers resolve it with
	 * Context.getString.
	 */
	private int nome;

	/**
	 * One-letter code for the type, and no two constants share one, so a lookup by code finds at
	 * most one entry.
	 */
	private String tipoPag;

	TipoPagamentoEnum(int pNome, String pTipoPag) {
		this.nome = pNome;
		this.tipoPag = pTipoPag;
	}

	public int getNome() {
		return nome;
	}

	public String getData() {
		return tipoPag;
	}

	/**
	 * Compares the code case-sensitively against the constants in declaration order and returns
	 * the first match's label, so "C" yields the credit card text while "c" or an unknown "Z"
	 * comes back unchanged; a null code matches nothing and returns null.
	 */
	public static String getNomeForTipoPag(Context context, String tipoPag) {
		if (TipoPagamentoEnum.DINHEIRO.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.DINHEIRO.getNome());
		} else if (TipoPagamentoEnum.DEBITO.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.DEBITO.getNome());
		} else if (TipoPagamentoEnum.CREDITO.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.CREDITO.getNome());
		} else if (TipoPagamentoEnum.E_TICKET.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.E_TICKET.getNome());
		} else if (TipoPagamentoEnum.VOUCHER.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.VOUCHER.getNome());
		} else if (TipoPagamentoEnum.CARTAO_APP.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.CARTAO_APP.getNome());
		} else if (TipoPagamentoEnum.FATURADO.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.FATURADO.getNome());
		} else if (TipoPagamentoEnum.PICPAY.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.PICPAY.getNome());
		} else if (TipoPagamentoEnum.PIX_PRESENCIAL.getData().equals(tipoPag) || TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.PIX_PRESENCIAL.getNome());
		} else if (TipoPagamentoEnum.WHATSAPP.getData().equals(tipoPag)) {
			return context.getString(TipoPagamentoEnum.WHATSAPP.getNome());
		}else if (TipoPagamentoEnum.CARTEIRA_CREDITO.getData().equals(tipoPag)){
			return context.getString(TipoPagamentoEnum.CARTEIRA_CREDITO.getNome());
		}
		return tipoPag;
	}
}
