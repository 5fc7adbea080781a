package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Extrato da carteira de creditos, em paginas de qtd itens a partir de posicaoPartida.
 */
public class ObterExtratoCreditoObj extends DefaultObj {

	private int posicaoPartida;
	private ObterExtratoCreditoJson response;

	// pagina de 20 itens; uma pagina menor indica o fim do extrato
	private int qtd = 20;

	public int getQtd() {
		return qtd;
	}

	public int getPosicaoPartida() {
		return posicaoPartida;
	}

	public void setPosicaoPartida(int posicaoPartida) {
		this.posicaoPartida = posicaoPartida;
	}

	public ObterExtratoCreditoJson getResponse() {
		return response;
	}

	public static class ObterExtratoCreditoJson implements Serializable {

		private Float saldo;
		private ExtratoItem[] extrato;

		public Float getSaldo() {
			return saldo;
		}

		public ExtratoItem[] getExtrato() {
			return extrato;
		}
	}

	/**
	 * Um lancamento da carteira; tipo C credito, D debito.
	 */
	public static class ExtratoItem implements Serializable {

		private String data_hora;
		private String descricao;
		private Float valor;
		private String tipo;

		public String getData_hora() {
			return data_hora;
		}

		public String getDescricao() {
			return descricao;
		}

		public Float getValor() {
			return valor;
		}

		public String getTipo() {
			return tipo;
		}
	}
}
