package br.com.cyverex.passenger.drivermachine.obj;

import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import java.io.Serializable;

/**
 * Uma parada de uma corrida, como a API devolve nos detalhes da solicitacao. Os campos de
 * endereco tem os mesmos nomes dos enviados em solicitacaoParada; status_parada "S" indica parada
 * ja feita.
 */
public class SolicitacaoParadaObj implements Serializable {

	private static final long serialVersionUID = -1474563958930163946L;

	private String status_parada;
	private Double lat_parada;
	private Double lng_parada;
	private String endereco_parada;
	private String bairro_parada;
	private String nome_cidade_parada;
	private String nome_uf_parada;
	private String apelido_endereco_parada;

	public String getStatus_parada() {
		return status_parada;
	}

	/**
	 * Um EnderecoObj novo, do tipo parada, com os dados desta parada.
	 */
	public EnderecoObj getEnderecoParadaObj() {
		EnderecoObj endereco = new EnderecoObj();
		endereco.setTipoEnderecoParada();
		endereco.setNovo(false);
		endereco.setEndereco(endereco_parada);
		endereco.setLogradouro(endereco_parada);
		endereco.setBairro(bairro_parada);
		endereco.setCidade(nome_cidade_parada);
		endereco.setUf(nome_uf_parada);
		endereco.setApelido(apelido_endereco_parada);
		endereco.setLat(lat_parada);
		endereco.setLng(lng_parada);
		return endereco;
	}

	public String getDisplayNameResumido() {
		return getEnderecoParadaObj().getDisplayNameResumido();
	}
}
