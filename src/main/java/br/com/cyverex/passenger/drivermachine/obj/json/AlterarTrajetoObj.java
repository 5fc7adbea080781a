/*
 * Builds a route-change payload: the outer object holds user_id and cliente_id and owns one
 * AlterarTrajetoSolicitacao, created in its constructor, into which setSolicitacaoId,
 * setEnderecoDesejado and setEnderecoParadas copy values. Addresses arrive as EnderecoObj and are
 * flattened field by field into the nested object's flat names, with stops becoming
 * SolicitacaoBaseObj.EnderecoParada entries. The setters can be called in any order because each
 * writes its own fields.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

public class AlterarTrajetoObj extends DefaultObj {

	private String user_id;
	private String cliente_id;
	private AlterarTrajetoSolicitacao solicitacao;

	/**
	 * The nested object must be created here because its constructor is private and the setters
	 * below use it without a null check.
	 */
	public AlterarTrajetoObj() {
		this.solicitacao = new AlterarTrajetoSolicitacao();
	}

	public void setSolicitacaoId(String id) {
		this.solicitacao.setSolicitacao_id(id);
	}

	/**
	 * Keeps stop order, so a two-element array yields EnderecoParada entries at indexes 0 and 1,
	 * with street text from recuperarLogradouroComNumero. A null or empty array stores an empty
	 * array rather than null, so readers can iterate without checking; the elements themselves
	 * must be non-null.
	 */
	public void setEnderecoParadas(EnderecoObj[] paradas) {
		if (paradas != null && paradas.length > 0) {
			SolicitacaoBaseObj.EnderecoParada[] arryParada = new SolicitacaoBaseObj.EnderecoParada[paradas.length];
			for (int i=0; i < paradas.length; i++) {
				SolicitacaoBaseObj.EnderecoParada enderecoGoogle = new SolicitacaoBaseObj.EnderecoParada();
				enderecoGoogle.setLat_parada(paradas[i].getLat());
				enderecoGoogle.setLng_parada(paradas[i].getLng());
				enderecoGoogle.setApelido_endereco_parada(paradas[i].getApelido());
				enderecoGoogle.setEndereco_parada(paradas[i].recuperarLogradouroComNumero());
				enderecoGoogle.setBairro_parada(paradas[i].getBairro());
				enderecoGoogle.setNome_cidade_parada(paradas[i].getCidade());
				enderecoGoogle.setNome_uf_parada(paradas[i].getUf());
				arryParada[i] = enderecoGoogle;
			}
			this.solicitacao.setSolicitacaoParada(arryParada);
		}else{
			this.solicitacao.setSolicitacaoParada(new SolicitacaoBaseObj.EnderecoParada[0]);
		}
	}

	/**
	 * A null address is ignored, which leaves any destination already set in place rather than
	 * clearing it.
	 */
	public void setEnderecoDesejado(EnderecoObj enderecoDesejado) {
		if (enderecoDesejado != null) {
			this.solicitacao.setLat_desejado(enderecoDesejado.getLat());
			this.solicitacao.setLng_desejado(enderecoDesejado.getLng());
			this.solicitacao.setApelido_endereco_desejado(enderecoDesejado.getApelido());
			this.solicitacao.setEndereco_desejado(enderecoDesejado.recuperarLogradouroComNumero());
			this.solicitacao.setBairro_desejado(enderecoDesejado.getBairro());
			this.solicitacao.setNome_cidade_desejado(enderecoDesejado.getCidade());
			this.solicitacao.setNome_uf_desejado(enderecoDesejado.getUf());
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		this.user_id = userId;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String clienteId) {
		this.cliente_id = clienteId;
	}

	/**
	 * Returns the live nested instance, not a copy, so changes made through it affect this
	 * payload.
	 */
	public AlterarTrajetoSolicitacao getSolicitacao() {
		return solicitacao;
	}

	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing AlterarTrajetoObj; with
	 * the private constructor, only that outer class can create one.
	 */
	public class AlterarTrajetoSolicitacao {

		/**
		 * Read and written through getSolicitacao_id and setSolicitacao_id, although the field
		 * itself is named id.
		 */
		private String id;
		private Double lat_desejado;
		private Double lng_desejado;
		private String bairro_desejado;
		private String endereco_desejado;
		private String nome_cidade_desejado;
		private String nome_uf_desejado;
		private String apelido_endereco_desejado;
		private SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada;

		private AlterarTrajetoSolicitacao() {
		}

		public Double getLat_desejado() {
			return lat_desejado;
		}

		public void setLat_desejado(Double latDesejado) {
			this.lat_desejado = latDesejado;
		}

		public Double getLng_desejado() {
			return lng_desejado;
		}

		public void setLng_desejado(Double lngDesejado) {
			this.lng_desejado = lngDesejado;
		}

		public String getBairro_desejado() {
			return bairro_desejado;
		}

		public void setBairro_desejado(String bairroDesejado) {
			this.bairro_desejado = bairroDesejado;
		}

		public String getEndereco_desejado() {
			return endereco_desejado;
		}

		public void setEndereco_desejado(String enderecoDesejado) {
			this.endereco_desejado = enderecoDesejado;
		}

		public String getNome_cidade_desejado() {
			return nome_cidade_desejado;
		}

		public void setNome_cidade_desejado(String nomeCidadeDesejado) {
			this.nome_cidade_desejado = nomeCidadeDesejado;
		}

		public String getNome_uf_desejado() {
			return nome_uf_desejado;
		}

		public void setNome_uf_desejado(String nomeUfDesejado) {
			this.nome_uf_desejado = nomeUfDesejado;
		}

		public String getApelido_endereco_desejado() {
			return apelido_endereco_desejado;
		}

		public void setApelido_endereco_desejado(String apelidoEnderecoDesejado) {
			this.apelido_endereco_desejado = apelidoEnderecoDesejado;
		}

		public SolicitacaoBaseObj.EnderecoParada[] getSolicitacaoParada() {
			return solicitacaoParada;
		}

		public void setSolicitacaoParada(SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada) {
			this.solicitacaoParada = solicitacaoParada;
		}

		public String getSolicitacao_id() {
			return id;
		}

		public void setSolicitacao_id(String id) {
			this.id = id;
		}
	}
}
