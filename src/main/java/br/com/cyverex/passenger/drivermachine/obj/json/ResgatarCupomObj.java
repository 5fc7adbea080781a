package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Resgate de um cupom de desconto. A resposta traz o cupom e as formas de pagamento em que vale.
 */
public class ResgatarCupomObj extends DefaultObj {

	private static final long serialVersionUID = 2790931148106254640L;

	private String user_id;
	private String codigoCupom;
	private ResgatarCupomJson response;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCodigoCupom() {
		return codigoCupom;
	}

	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}

	public ResgatarCupomJson getResponse() {
		return response;
	}

	public static class ResgatarCupomJson implements Serializable {

		private static final long serialVersionUID = -5412250917326408471L;

		private String codigo;
		private String descricao;
		private TipoPagamentoObj[] tipos_pagamento;

		/**
		 * O cupom vale para a forma de pagamento (comparada pelo tipo).
		 */
		public boolean possuiTipoPagamento(TipoPagamentoObj tipoPagamento) {
			if (tipos_pagamento != null && tipoPagamento != null) {
				for (TipoPagamentoObj tipo : tipos_pagamento) {
					if (tipoPagamento.equals(tipo)) {
						return true;
					}
				}
			}
			return false;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}

		public TipoPagamentoObj[] getTipos_pagamento() {
			return tipos_pagamento;
		}
	}
}
