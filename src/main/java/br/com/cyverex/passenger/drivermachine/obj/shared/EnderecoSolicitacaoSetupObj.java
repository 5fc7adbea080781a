/*
 * Holds the pickup address fields of the requested ride. It has no storage of its own: it lives
 * inside SolicitacaoSetupObj and is reached through its getEndereco, so its fields reach
 * preferences only when that object is saved.
 */
package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;

import java.io.Serializable;

/**
 * Endereco de partida da corrida solicitada. Fica dentro do SolicitacaoSetupObj e e salvo junto
 * com ele.
 */
public class EnderecoSolicitacaoSetupObj implements Serializable {

	private String endereco;
	private String complemento;
	private String bairro;
	private String cidade;
	private String cep;
	private String apelido;
	private Double lat;
	private Double lng;

	/**
	 * O endereco da corrida guardada.
	 */
	public static EnderecoSolicitacaoSetupObj carregar(Context ctx) {
		// Goes through the shared SolicitacaoSetupObj instance, whose getEndereco creates an empty
		// address when none is stored, so this never returns null.
		return SolicitacaoSetupObj.carregar(ctx).getEndereco();
	}

	/**
	 * Clears the fields in memory only, and ctx is not used; the stored JSON keeps the old values
	 * until SolicitacaoSetupObj.salvar runs.
	 */
	public void apagar(Context ctx) {
		endereco = complemento = bairro = cidade = cep = apelido = null;
		lat = lng = null;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
