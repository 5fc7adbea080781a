package br.com.cyverex.passenger.drivermachine.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dados da tela de passos em modal cheio: titulo, os passos numerados e os textos dos dois botoes.
 */
public class PassosModalObj implements Serializable {

	private static final long serialVersionUID = -5398196473431529071L;

	private String titulo;
	private String acaoPositivaTitulo;
	private String acaoNegativaTitulo;
	private final ArrayList<Passo> passos = new ArrayList<>();

	/**
	 * O subtitulo pode ser null: o passo fica so com o titulo.
	 */
	public void addPasso(String titulo, String subtitulo) {
		passos.add(new Passo(titulo, subtitulo));
	}

	public ArrayList<Passo> getPassos() {
		return passos;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getAcaoPositivaTitulo() {
		return acaoPositivaTitulo;
	}

	public void setAcaoPositivaTitulo(String acaoPositivaTitulo) {
		this.acaoPositivaTitulo = acaoPositivaTitulo;
	}

	public String getAcaoNegativaTitulo() {
		return acaoNegativaTitulo;
	}

	public void setAcaoNegativaTitulo(String acaoNegativaTitulo) {
		this.acaoNegativaTitulo = acaoNegativaTitulo;
	}

	public static class Passo implements Serializable {

		private static final long serialVersionUID = 1626370214478013318L;

		private final String titulo;
		private final String subtitulo;

		public Passo(String titulo, String subtitulo) {
			this.titulo = titulo;
			this.subtitulo = subtitulo;
		}

		public String getTitulo() {
			return titulo;
		}

		public String getSubtitulo() {
			return subtitulo;
		}
	}
}
