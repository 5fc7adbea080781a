/*
 * Models one request and response for saving a favorite address. The caller fills user_id and an
 * endereco; after the call, response holds the stored address. MeuEnderecoObj carries the address
 * text, coordinates and a Cidade, and Cidade in turn holds a Uf. Uf has no setter, so its sigla is
 * only filled from parsed data. Cidade lets the city name be set but not the Uf.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Grava um endereco favorito do cliente. O endereco vai inteiro como JSON no campo endereco; sem
 * id e um endereco novo. A resposta traz o endereco gravado, com o id dado pela API.
 */
public class TratarEnderecoObj extends DefaultObj {

	private static final long serialVersionUID = 1860238418546733946L;

	private String user_id;
	private MeuEnderecoObj endereco;
	private MeuEnderecoObj response;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public MeuEnderecoObj getEndereco() {
		return endereco;
	}

	public void setEndereco(MeuEnderecoObj endereco) {
		this.endereco = endereco;
	}

	public MeuEnderecoObj getResponse() {
		return response;
	}

	/**
	 * This is an inner, non-static class, so code outside must create it through an enclosing
	 * TratarEnderecoObj instance, as in outer.new MeuEnderecoObj().
	 */
	public class MeuEnderecoObj implements Serializable {

		private static final long serialVersionUID = -8541239810533095264L;

		/**
		 * Nothing here copies response back into endereco. After saving, the id assigned by the
		 * API has to be read from getResponse().getId().
		 */
		private String id;
		private String apelido;
		private String endereco;
		private String bairro;
		private String cep;
		private String complemento;
		private String cliente_id;
		/**
		 * Boxed Double, so null means no coordinate was given. This differs from 0.0, which is a
		 * real point.
		 */
		private Double lat;
		private Double lng;
		private Cidade cidade;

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

		public void setCep(String cep) {
			this.cep = cep;
		}

		public String getComplemento() {
			return complemento;
		}

		public void setComplemento(String complemento) {
			this.complemento = complemento;
		}

		/**
		 * cliente_id has a setter but no getter. It is written when the request is built and never
		 * read back by this class.
		 */
		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public Double getLat() {
			return lat;
		}

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public Double getLng() {
			return lng;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}

		public Cidade getCidade() {
			return cidade;
		}

		public void setCidade(Cidade cidade) {
			this.cidade = cidade;
		}
	}

	/**
	 * Cidade de um endereco, com a UF; a mesma forma vem nos enderecos de outras respostas.
	 */
	public class Cidade implements Serializable {

		private static final long serialVersionUID = 3327719658741100962L;

		private String nome_cidade;
		private Uf uf;

		public String getNome_cidade() {
			return nome_cidade;
		}

		public void setNome_cidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}

		public Uf getUf() {
			return uf;
		}
	}

	/**
	 * Unlike the other nested types, Uf is static. It can be created or parsed without an
	 * enclosing TratarEnderecoObj.
	 */
	public static class Uf implements Serializable {

		private static final long serialVersionUID = -5044711436209373018L;

		private String sigla;

		public String getSigla() {
			return sigla;
		}
	}
}
