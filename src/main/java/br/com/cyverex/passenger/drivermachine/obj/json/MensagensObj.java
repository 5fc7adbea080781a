package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Conversa com o motorista numa corrida. Vai solicitacao_id e, ao enviar, a mensagem; volta a
 * conversa inteira, da mais antiga para a mais nova.
 */
public class MensagensObj extends DefaultObj {

	private String solicitacao_id;
	private String mensagem;
	private MensagemJson[] response;

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public MensagemJson[] getResponse() {
		return response;
	}

	/**
	 * Uma mensagem; remetente "P" passageiro, "T" motorista.
	 */
	public static class MensagemJson implements Serializable {

		private String remetente;
		private String mensagem;
		private String data_hora;

		public boolean isDoPassageiro() {
			return "P".equals(remetente);
		}

		public String getMensagem() {
			return mensagem;
		}

		public String getData_hora() {
			return data_hora;
		}
	}
}
