package br.com.cyverex.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.location.Location;

import br.com.cyverex.passenger.drivermachine.obj.rota.json.LatLongObj;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Enderecos das ultimas corridas do cliente (partidas e destinos), do mais recente ao mais antigo.
 * Servem para achar o endereco de uma posicao sem consultar o geocoder. Guardado nas preferencias;
 * todas as telas usam a mesma instancia.
 */
public class ClienteHistoricoObj implements Serializable {

	private static final String PREFS = "ClienteHistoricoObj";
	// Ate 20 enderecos por lista; um ponto a ate 30 metros conta como o mesmo endereco
	private static final int MAXIMO = 20;
	private static final float RAIO_METROS = 30;

	private static ClienteHistoricoObj instance;
	private static Context instanceCtx;

	private ArrayList<HistoricoEndereco> partidas = new ArrayList<>();
	private ArrayList<HistoricoEndereco> desejados = new ArrayList<>();

	public static synchronized ClienteHistoricoObj getInstance(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instanceCtx != appCtx) {
			String json = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
			instance = json != null ? new Gson().fromJson(json, ClienteHistoricoObj.class) : new ClienteHistoricoObj();
			instanceCtx = appCtx;
		}
		return instance;
	}

	public void addHistoricoPartida(Context ctx, double lat, double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
		adicionar(ctx, partidas, new HistoricoEndereco(lat, lng, endereco, bairro, cidade, uf, apelido));
	}

	public void addHistoricoDesejado(Context ctx, double lat, double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
		adicionar(ctx, desejados, new HistoricoEndereco(lat, lng, endereco, bairro, cidade, uf, apelido));
	}

	/**
	 * O novo vai para o inicio; um igual (mesmo lugar) que ja estava sai da lista.
	 */
	private void adicionar(Context ctx, ArrayList<HistoricoEndereco> lista, HistoricoEndereco novo) {
		for (int i = lista.size() - 1; i >= 0; i--) {
			if (lista.get(i).distancia(novo.lat, novo.lng) <= RAIO_METROS) {
				lista.remove(i);
			}
		}
		lista.add(0, novo);
		while (lista.size() > MAXIMO) {
			lista.remove(lista.size() - 1);
		}
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, new Gson().toJson(this)).apply();
	}

	/**
	 * O endereco do historico mais perto da posicao, a ate RAIO_METROS; senao null.
	 */
	public ArrayList<HistoricoEndereco> getDesejados() {
		return desejados;
	}

	public HistoricoEndereco getEnderecoFromLatLngObj(LatLongObj posicao) {
		HistoricoEndereco maisPerto = null;
		float menor = RAIO_METROS;
		ArrayList<HistoricoEndereco> todos = new ArrayList<>(partidas);
		todos.addAll(desejados);
		for (HistoricoEndereco endereco : todos) {
			float distancia = endereco.distancia(posicao.getLat(), posicao.getLng());
			if (distancia <= menor) {
				menor = distancia;
				maisPerto = endereco;
			}
		}
		return maisPerto;
	}

	/**
	 * Apaga o historico (troca de cliente).
	 */
	public void apagar(Context ctx) {
		partidas.clear();
		desejados.clear();
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFS).apply();
	}

	public static class HistoricoEndereco implements Serializable {

		private double lat;
		private double lng;
		private String endereco;
		private String bairro;
		private String nome_cidade;
		private String nome_uf;
		private String apelido;

		HistoricoEndereco(double lat, double lng, String endereco, String bairro, String nome_cidade, String nome_uf, String apelido) {
			this.lat = lat;
			this.lng = lng;
			this.endereco = endereco;
			this.bairro = bairro;
			this.nome_cidade = nome_cidade;
			this.nome_uf = nome_uf;
			this.apelido = apelido;
		}

		float distancia(double outraLat, double outraLng) {
			float[] resultado = new float[1];
			Location.distanceBetween(lat, lng, outraLat, outraLng, resultado);
			return resultado[0];
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public String getEndereco() {
			return endereco;
		}

		public String getBairro() {
			return bairro;
		}

		public String getNome_cidade() {
			return nome_cidade;
		}

		public String getNome_uf() {
			return nome_uf;
		}

		public String getApelido() {
			return apelido;
		}
	}
}
