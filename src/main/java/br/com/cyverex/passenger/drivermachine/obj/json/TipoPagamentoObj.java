package br.com.cyverex.passenger.drivermachine.obj.json;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

import java.io.Serializable;

/**
 * Uma forma de pagamento aceita (tipo D dinheiro, C cartao, A cartao no app, I Pix...).
 * maiorDesconto e a estimativa com o maior desconto que a forma oferece, ou null.
 */
public class TipoPagamentoObj implements Serializable {

	private static final long serialVersionUID = -1107434212263416728L;

	private String tipo;
	private String nome;
	private String urlIcone;
	private boolean permitirPagamentoCreditos;
	private CategoriaObj.EstimativaPagamentoObj maiorDesconto;

	/**
	 * "Saldo + nome": a forma de pagamento junto com o saldo da carteira.
	 */
	public static String formatarPagamentoComSaldo(Context ctx, String nomePagamento) {
		String saldo = ctx.getString(R.string.saldo);
		return nomePagamento == null || nomePagamento.isEmpty() ? saldo : saldo + " + " + nomePagamento;
	}

	public boolean isTipo(String tipo) {
		return this.tipo != null && this.tipo.equals(tipo);
	}

	public boolean hasDesconto() {
		return maiorDesconto != null && maiorDesconto.getPercDesconto() != null && maiorDesconto.getPercDesconto() > 0;
	}

	/**
	 * Mesma forma de pagamento quando o tipo e igual.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TipoPagamentoObj && tipo != null && tipo.equals(((TipoPagamentoObj) o).tipo);
	}

	@Override
	public int hashCode() {
		return tipo == null ? 0 : tipo.hashCode();
	}

	public String getTipo() {
		return tipo;
	}

	public String getNome() {
		return nome;
	}

	public String getUrlIcone() {
		return urlIcone;
	}

	public boolean isPermitirPagamentoCreditos() {
		return permitirPagamentoCreditos;
	}

	public CategoriaObj.EstimativaPagamentoObj getMaiorDesconto() {
		return maiorDesconto;
	}
}
