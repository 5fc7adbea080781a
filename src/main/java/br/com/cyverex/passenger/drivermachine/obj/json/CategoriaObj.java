package br.com.cyverex.passenger.drivermachine.obj.json;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Uma categoria de veiculo. estimativaPagamentos guarda, por tipo de pagamento, as estimativas
 * de valor para cada percentual de desconto oferecido.
 */
public class CategoriaObj implements Serializable {

	private static final long serialVersionUID = 6401263190824931737L;

	private String id;
	private String nome;
	private String descricao;
	private String descricaoLonga;
	private String maximoPassageiros;
	private String urlIcone;
	private HashMap<String, EstimativaPagamentoObj[]> estimativaPagamentos;
	private boolean permitirSolicitacaoImediata;
	private boolean permitirSolicitacaoProgramada;
	private boolean dinamicaAreaAtiva;
	private Float estimativaOriginal;

	/**
	 * As estimativas do tipo de pagamento, ou null se nao houver.
	 */
	public EstimativaPagamentoObj[] getEstimativaPagamentos(String tipoPagamento) {
		return estimativaPagamentos == null ? null : estimativaPagamentos.get(tipoPagamento);
	}

	public void setEstimativaPagamentos(HashMap<String, EstimativaPagamentoObj[]> estimativaPagamentos) {
		this.estimativaPagamentos = estimativaPagamentos;
	}

	/**
	 * O valor estimado do tipo de pagamento com o desconto dado (null vale 0), ou null.
	 */
	public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto) {
		return getValorEstimativaPagamento(tipoPagamento, percDesconto, false);
	}

	/**
	 * Como o de dois argumentos; sem estimativa para esse desconto, usarOriginal devolve a
	 * estimativaOriginal em vez de null.
	 */
	public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto, boolean usarOriginal) {
		float desconto = percDesconto == null ? 0 : percDesconto;
		EstimativaPagamentoObj[] estimativas = getEstimativaPagamentos(tipoPagamento);
		if (estimativas != null) {
			for (EstimativaPagamentoObj estimativa : estimativas) {
				if (estimativa != null && estimativa.getPercDesconto() != null && estimativa.getPercDesconto() == desconto) {
					return estimativa.getValorEstimativa();
				}
			}
		}
		return usarOriginal ? estimativaOriginal : null;
	}

	/**
	 * O valor estimado com o maior desconto do tipo de pagamento, ou null.
	 */
	public Float getValorEstimativaMaiorDesconto(String tipoPagamento) {
		EstimativaPagamentoObj maior = null;
		EstimativaPagamentoObj[] estimativas = getEstimativaPagamentos(tipoPagamento);
		if (estimativas != null) {
			for (EstimativaPagamentoObj estimativa : estimativas) {
				if (estimativa != null && estimativa.getPercDesconto() != null
						&& (maior == null || estimativa.getPercDesconto() > maior.getPercDesconto())) {
					maior = estimativa;
				}
			}
		}
		return maior == null ? null : maior.getValorEstimativa();
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDescricaoLonga() {
		return descricaoLonga;
	}

	public String getMaximoPassageiros() {
		return maximoPassageiros;
	}

	public String getUrlIcone() {
		return urlIcone;
	}

	public boolean isPermitirSolicitacaoImediata() {
		return permitirSolicitacaoImediata;
	}

	public boolean isPermitirSolicitacaoProgramada() {
		return permitirSolicitacaoProgramada;
	}

	public boolean isDinamicaAreaAtiva() {
		return dinamicaAreaAtiva;
	}

	public void setDinamicaAreaAtiva(boolean dinamicaAreaAtiva) {
		this.dinamicaAreaAtiva = dinamicaAreaAtiva;
	}

	public Float getEstimativaOriginal() {
		return estimativaOriginal;
	}

	public void setEstimativaOriginal(Float estimativaOriginal) {
		this.estimativaOriginal = estimativaOriginal;
	}

	/**
	 * Estimativa de um tipo de pagamento para um percentual de desconto.
	 */
	public static class EstimativaPagamentoObj implements Serializable {

		private static final long serialVersionUID = -3960818405224585519L;

		private Float percDesconto;
		private Float valorEstimativa;
		private Integer qtdMotoristas;

		public Float getPercDesconto() {
			return percDesconto;
		}

		public Float getValorEstimativa() {
			return valorEstimativa;
		}

		public Integer getQtdMotoristas() {
			return qtdMotoristas;
		}
	}
}
