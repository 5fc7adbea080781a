/*
 * Defines EnderecoJson, a saved address whose display helpers join street, district, city and
 * state into one line while skipping blank parts. getEnderecoMaiorParaVisualizar builds on
 * getEnderecoParaVisualizar, so any change to the shorter form also changes the longer one.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Enderecos favoritos do cliente.
 */
public class ListaEnderecosObj extends DefaultObj {

	private static final long serialVersionUID = -2735009526893437701L;

	/**
	 * Um endereco favorito. A cidade vem em nomeCidade/nomeUf ou, sem eles, no objeto cidade.
	 */
	public static class EnderecoJson implements Serializable {

		private static final long serialVersionUID = 6050262208471925310L;

		private String id;
		private String apelido;
		private String endereco;
		private String bairro;
		private String cep;
		private String complemento;
		private String nomeCidade;
		private String nomeUf;
		private TratarEnderecoObj.Cidade cidade;
		/**
		 * Primitive doubles default to 0.0 when absent, which cannot be told apart from a real
		 * zero coordinate.
		 */
		private double lat;
		private double lng;

		/**
		 * "Rua A, 10 - Centro, Cidade", sem as partes vazias.
		 */
		public String getEnderecoParaVisualizar() {
			// Only the street is taken as is; bairro and the city name pass through vazio, so
			// blank ones are dropped.
			String texto = endereco == null ? "" : endereco;
			if (!vazio(bairro)) texto += (texto.isEmpty() ? "" : " - ") + bairro;
			// Example: with nomeCidade "  ", cidade named Campinas, bairro Centro and endereco
			// null, the result is "Centro, Campinas".
			String nome = !vazio(nomeCidade) ? nomeCidade : cidade != null ? cidade.getNome_cidade() : null;
			// A separator is added only when text already exists, so no result starts with a comma
			// or a dash.
			if (!vazio(nome)) texto += (texto.isEmpty() ? "" : ", ") + nome;
			return texto;
		}

		/**
		 * Como getEnderecoParaVisualizar, com a UF no fim ("... - SP").
		 */
		public String getEnderecoMaiorParaVisualizar() {
			// The sigla is taken from cidade's Uf only when cidade and its Uf are both non-null,
			// so each step of the chain is guarded.
			String uf = !vazio(nomeUf) ? nomeUf : cidade != null && cidade.getUf() != null ? cidade.getUf().getSigla() : null;
			String texto = getEnderecoParaVisualizar();
			// With every other part empty and uf "SP", the result is just "SP".
			return vazio(uf) ? texto : texto + (texto.isEmpty() ? "" : " - ") + uf;
		}

		private static boolean vazio(String s) {
			// A whitespace-only string counts as empty because of trim.
			return s == null || s.trim().isEmpty();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getApelido() {
			return apelido;
		}

		public void setApelido(String apelido) {
			this.apelido = apelido;
		}

		public String getEndereco() {
			return endereco;
		}

		public void setEndereco(String endereco) {
			this.endereco = endereco;
		}

		public String getBairro() {
			return bairro;
		}

		public void setBairro(String bairro) {
			this.bairro = bairro;
		}

		public String getCep() {
			return cep;
		}

		public String getComplemento() {
			return complemento;
		}

		public String getNomeCidade() {
			return nomeCidade;
		}

		public void setNomeCidade(String nomeCidade) {
			this.nomeCidade = nomeCidade;
		}

		public String getNomeUf() {
			return nomeUf;
		}

		public void setNomeUf(String nomeUf) {
			this.nomeUf = nomeUf;
		}

		public TratarEnderecoObj.Cidade getCidade() {
			return cidade;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}
}
