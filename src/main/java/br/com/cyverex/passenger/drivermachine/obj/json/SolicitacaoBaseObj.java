/*
 * Builds the ride request body: the outer object holds user_id, versao and one SolicitacaoObj,
 * which carries the passenger, pickup, destination, stops, payment, estimate and optional schedule
 * fields. SolicitacaoObj is an inner (non-static) class, so each instance is created from an
 * existing SolicitacaoBaseObj and keeps a reference to it, while EnderecoParada is static and
 * stands alone. Stops enter only through setParadas, which converts a list of EnderecoObj into
 * EnderecoParada entries; the other fields are set one by one, and only estimativa_valor can be
 * read back.
 */
package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Base do pedido de corrida (imediata ou agendada): user_id, versao e a solicitacao, que vai
 * inteira como JSON no campo solicitacao.
 */
public class SolicitacaoBaseObj extends DefaultObj {

	/**
	 * Fixed serial id; altering it breaks deserialization of instances serialized earlier, and the
	 * same holds for the two nested ids.
	 */
	private static final long serialVersionUID = 5561683958418730311L;

	private String user_id;
	private String versao;
	/**
	 * Null until setSolicitacao is called; the setter stores the given object itself, so later
	 * changes to that object are seen here.
	 */
	private SolicitacaoObj solicitacao;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public SolicitacaoObj getSolicitacao() {
		return solicitacao;
	}

	/**
	 * Because the class is inner, an instance to pass here is made with an enclosing object, as
	 * base.new SolicitacaoObj(); that enclosing object need not be the one it is stored in.
	 */
	public void setSolicitacao(SolicitacaoObj solicitacao) {
		this.solicitacao = solicitacao;
	}

	/**
	 * Uma parada do trajeto, com os nomes de campo que a API espera.
	 */
	public static class EnderecoParada implements Serializable {

		private static final long serialVersionUID = -2577126468196437062L;

		/**
		 * Primitive doubles, so an unset stop position reads 0.0 rather than null, unlike the
		 * boxed pickup and destination coordinates in SolicitacaoObj.
		 */
		private double lat_parada;
		private double lng_parada;
		private String endereco_parada;
		private String bairro_parada;
		private String nome_cidade_parada;
		private String nome_uf_parada;
		private String apelido_endereco_parada;

		/**
		 * The stop class has setters only; once built, its fields cannot be read back through this
		 * class.
		 */
		public void setLat_parada(double lat_parada) {
			this.lat_parada = lat_parada;
		}

		public void setLng_parada(double lng_parada) {
			this.lng_parada = lng_parada;
		}

		public void setEndereco_parada(String endereco_parada) {
			this.endereco_parada = endereco_parada;
		}

		public void setBairro_parada(String bairro_parada) {
			this.bairro_parada = bairro_parada;
		}

		public void setNome_cidade_parada(String nome_cidade_parada) {
			this.nome_cidade_parada = nome_cidade_parada;
		}

		public void setNome_uf_parada(String nome_uf_parada) {
			this.nome_uf_parada = nome_uf_parada;
		}

		public void setApelido_endereco_parada(String apelido_endereco_parada) {
			this.apelido_endereco_parada = apelido_endereco_parada;
		}
	}

	/**
	 * Os dados da corrida pedida. data e hora so vem preenchidas num agendamento.
	 */
	public class SolicitacaoObj implements Serializable {

		private static final long serialVersionUID = 7038325613542093375L;

		private String cliente_id;
		private String nome_passageiro;
		private String telefone_passageiro;
		private String observacao;
		private String referenciaPartida;
		/**
		 * Primitive flags default to false, so a preference that is never set reads as not
		 * requested.
		 */
		private boolean motorista_mulher;
		private boolean aceita_animais;
		private boolean aceita_encomendas;
		/**
		 * The setter keeps the caller's map itself, so entries added to it later still show up
		 * here.
		 */
		private Map<String, Boolean> filtros_solicitacao;
		private String taxista_id;
		private String endereco_partida;
		private String apelido_endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private String nome_cidade_partida;
		private String nome_uf_partida;
		/**
		 * Boxed coordinates stay null until set, which keeps an unset point distinct from 0.0.
		 */
		private Double lat_partida;
		private Double lng_partida;
		private String cep_partida;
		private String endereco_partida_provider;
		private Double lat_desejado;
		private Double lng_desejado;
		private String endereco_desejado;
		private String apelido_endereco_desejado;
		private String bairro_desejado;
		private String nome_cidade_desejado;
		private String nome_uf_desejado;
		private String endereco_desejado_provider;
		/**
		 * Null until setParadas runs; after that it is never null, even for a null or empty list.
		 */
		private EnderecoParada[] paradas;
		private String tipo_pagamento;
		/**
		 * Ticket and voucher flags are independent booleans; nothing here stops both from being
		 * true or checks that the voucher fields below are filled.
		 */
		private boolean pedido_via_ticket;
		private boolean pedido_via_voucher;
		private String bandeira_voucher_pedido_id;
		private String serie_voucher_pedido;
		private String numero_voucher_pedido;
		private boolean aceita_cartao_credito;
		private boolean aceita_cartao_debito;
		private String cc_id;
		private boolean utilizarCarteiraCreditos;
		/**
		 * All estimates are Strings, kept as given with no parsing or formatting in this class.
		 */
		private String estimativa_valor;
		private String estimativa_valor_integral;
		private String estimativa_minutos;
		private String estimativa_km;
		/**
		 * Stored by reference like the filter map, so changing the caller's array later changes
		 * this one too.
		 */
		private String[] solicitacao_pendencias_ids;
		/**
		 * Boxed Integers, so an unset category or estimate stays null instead of 0.
		 */
		private Integer categoria_id;
		private Integer estimativa_id;
		/**
		 * Primitive float, so it is 0 when no discount is set; the value is stored as given, with
		 * no range check.
		 */
		private float percDesconto;
		private String codigo_cupom;
		/**
		 * Set independently, so nothing keeps data and hora both present or both absent.
		 */
		private String data;
		private String hora;

		/**
		 * As paradas na ordem da lista; null ou vazia manda nenhuma.
		 */
		public void setParadas(List<EnderecoObj> lista) {
			// The array is sized first, so a null list gives length 0 and the loop is skipped;
			// each call replaces the whole array instead of adding to it.
			paradas = new EnderecoParada[lista == null ? 0 : lista.size()];
			for (int i = 0; i < paradas.length; i++) {
				// Index i of the list becomes index i of the array, so stop order is kept: a list
				// of two addresses yields paradas[0] from the first and paradas[1] from the
				// second.
				EnderecoObj endereco = lista.get(i);
				EnderecoParada parada = new EnderecoParada();
				// Each element must be non-null, since its getters are called directly; a null
				// entry throws NullPointerException partway through, leaving paradas with the new
				// length but the later slots still null.
				parada.setLat_parada(endereco.getLat());
				parada.setLng_parada(endereco.getLng());
				// The street text comes from recuperarLogradouroComNumero, not from a raw field of
				// the address.
				parada.setEndereco_parada(endereco.recuperarLogradouroComNumero());
				parada.setBairro_parada(endereco.getBairro());
				parada.setNome_cidade_parada(endereco.getCidade());
				parada.setNome_uf_parada(endereco.getUf());
				parada.setApelido_endereco_parada(endereco.getApelido());
				paradas[i] = parada;
			}
		}

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public void setNome_passageiro(String nome_passageiro) {
			this.nome_passageiro = nome_passageiro;
		}

		public void setTelefone_passageiro(String telefone_passageiro) {
			this.telefone_passageiro = telefone_passageiro;
		}

		public void setObservacao(String observacao) {
			this.observacao = observacao;
		}

		public void setReferenciaPartida(String referenciaPartida) {
			this.referenciaPartida = referenciaPartida;
		}

		public void setMotorista_mulher(boolean motorista_mulher) {
			this.motorista_mulher = motorista_mulher;
		}

		public void setAceita_animais(boolean aceita_animais) {
			this.aceita_animais = aceita_animais;
		}

		public void setAceita_encomendas(boolean aceita_encomendas) {
			this.aceita_encomendas = aceita_encomendas;
		}

		public void setFiltros_solicitacao(Map<String, Boolean> filtros_solicitacao) {
			this.filtros_solicitacao = filtros_solicitacao;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setEndereco_partida(String endereco_partida) {
			this.endereco_partida = endereco_partida;
		}

		public void setApelido_endereco_partida(String apelido_endereco_partida) {
			this.apelido_endereco_partida = apelido_endereco_partida;
		}

		public void setComplemento_partida(String complemento_partida) {
			this.complemento_partida = complemento_partida;
		}

		public void setBairro_partida(String bairro_partida) {
			this.bairro_partida = bairro_partida;
		}

		public void setNome_cidade_partida(String nome_cidade_partida) {
			this.nome_cidade_partida = nome_cidade_partida;
		}

		public void setNome_uf_partida(String nome_uf_partida) {
			this.nome_uf_partida = nome_uf_partida;
		}

		public void setLat_partida(Double lat_partida) {
			this.lat_partida = lat_partida;
		}

		public void setLng_partida(Double lng_partida) {
			this.lng_partida = lng_partida;
		}

		public void setCep_partida(String cep_partida) {
			this.cep_partida = cep_partida;
		}

		public void setEndereco_partida_provider(String endereco_partida_provider) {
			this.endereco_partida_provider = endereco_partida_provider;
		}

		public void setLat_desejado(Double lat_desejado) {
			this.lat_desejado = lat_desejado;
		}

		public void setLng_desejado(Double lng_desejado) {
			this.lng_desejado = lng_desejado;
		}

		public void setEndereco_desejado(String endereco_desejado) {
			this.endereco_desejado = endereco_desejado;
		}

		public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
			this.apelido_endereco_desejado = apelido_endereco_desejado;
		}

		public void setBairro_desejado(String bairro_desejado) {
			this.bairro_desejado = bairro_desejado;
		}

		public void setNome_cidade_desejado(String nome_cidade_desejado) {
			this.nome_cidade_desejado = nome_cidade_desejado;
		}

		public void setNome_uf_desejado(String nome_uf_desejado) {
			this.nome_uf_desejado = nome_uf_desejado;
		}

		public void setEndereco_desejado_provider(String endereco_desejado_provider) {
			this.endereco_desejado_provider = endereco_desejado_provider;
		}

		public void setTipo_pagamento(String tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}

		public void setPedido_via_ticket(boolean pedido_via_ticket) {
			this.pedido_via_ticket = pedido_via_ticket;
		}

		public void setPedido_via_voucher(boolean pedido_via_voucher) {
			this.pedido_via_voucher = pedido_via_voucher;
		}

		public void setBandeira_voucher_pedido_id(String bandeira_voucher_pedido_id) {
			this.bandeira_voucher_pedido_id = bandeira_voucher_pedido_id;
		}

		public void setSerie_voucher_pedido(String serie_voucher_pedido) {
			this.serie_voucher_pedido = serie_voucher_pedido;
		}

		public void setNumero_voucher_pedido(String numero_voucher_pedido) {
			this.numero_voucher_pedido = numero_voucher_pedido;
		}

		public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
			this.aceita_cartao_credito = aceita_cartao_credito;
		}

		public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
			this.aceita_cartao_debito = aceita_cartao_debito;
		}

		public void setCc_id(String cc_id) {
			this.cc_id = cc_id;
		}

		public void setUtilizarCarteiraCreditos(boolean utilizarCarteiraCreditos) {
			this.utilizarCarteiraCreditos = utilizarCarteiraCreditos;
		}

		/**
		 * The only getter in SolicitacaoObj; every other field is write-only through this class.
		 */
		public String getEstimativa_valor() {
			return estimativa_valor;
		}

		public void setEstimativa_valor(String estimativa_valor) {
			this.estimativa_valor = estimativa_valor;
		}

		public void setEstimativa_valor_integral(String estimativa_valor_integral) {
			this.estimativa_valor_integral = estimativa_valor_integral;
		}

		public void setEstimativa_minutos(String estimativa_minutos) {
			this.estimativa_minutos = estimativa_minutos;
		}

		public void setEstimativa_km(String estimativa_km) {
			this.estimativa_km = estimativa_km;
		}

		public void setSolicitacao_pendencias_ids(String[] solicitacao_pendencias_ids) {
			this.solicitacao_pendencias_ids = solicitacao_pendencias_ids;
		}

		public void setCategoria_id(Integer categoria_id) {
			this.categoria_id = categoria_id;
		}

		public void setEstimativa_id(Integer estimativa_id) {
			this.estimativa_id = estimativa_id;
		}

		public void setPercDesconto(float percDesconto) {
			this.percDesconto = percDesconto;
		}

		public void setCodigo_cupom(String codigo_cupom) {
			this.codigo_cupom = codigo_cupom;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setHora(String hora) {
			this.hora = hora;
		}
	}
}
