package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import br.com.cyverex.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.cyverex.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.ExcluirEnderecoService;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Enderecos favoritos do cliente ("meus enderecos"), guardados no ClienteSetupObj. Um endereco e
 * favorito quando fica a ate RAIO_METROS de um deles.
 */
public class EnderecoUtil {

	private static final float RAIO_METROS = 10;

	/**
	 * Sem endereco ou sem coordenadas validas.
	 */
	public static boolean ehVazio(EnderecoObj endereco) {
		return endereco == null || !endereco.isValid();
	}

	/**
	 * Os favoritos a mais de distanciaMinima metros da origem (todos, sem origem).
	 */
	public static ListaEnderecosObj.EnderecoJson[] getMeusEnderecosDesejados(Context ctx, LatLng origem, double distanciaMinima) {
		List<ListaEnderecosObj.EnderecoJson> desejados = new ArrayList<>();
		for (ListaEnderecosObj.EnderecoJson favorito : ClienteSetupObj.carregar(ctx).getMeusEnderecos()) {
			if (origem == null || distancia(favorito, origem.latitude, origem.longitude) > distanciaMinima) {
				desejados.add(favorito);
			}
		}
		return desejados.toArray(new ListaEnderecosObj.EnderecoJson[0]);
	}

	/**
	 * O favorito nessa posicao, ou null.
	 */
	public static ListaEnderecosObj.EnderecoJson getFavoritoPeloLatLng(Context ctx, double lat, double lng) {
		for (ListaEnderecosObj.EnderecoJson favorito : ClienteSetupObj.carregar(ctx).getMeusEnderecos()) {
			if (distancia(favorito, lat, lng) <= RAIO_METROS) {
				return favorito;
			}
		}
		return null;
	}

	/**
	 * "id#apelido" do favorito nessa posicao (sem apelido, o texto do endereco); "" se nao for
	 * favorito.
	 */
	public static String isMeuEndereco(Context ctx, EnderecoObj endereco) {
		if (endereco == null || endereco.getLatLng() == null) {
			return "";
		}
		ListaEnderecosObj.EnderecoJson favorito = getFavoritoPeloLatLng(ctx, endereco.getLat(), endereco.getLng());
		if (favorito == null) {
			return "";
		}
		return favorito.getId() + "#" + (Util.ehVazio(favorito.getApelido()) ? favorito.getEndereco() : favorito.getApelido());
	}

	/**
	 * Atualiza a lista com o endereco que a API acabou de gravar (novo, ou alterado pelo id).
	 */
	public static void atualizarListaEnderecos(Context ctx, TratarEnderecoObj.MeuEnderecoObj endereco, boolean inserido) {
		// Os dois objetos usam os mesmos nomes de campo
		Gson gson = new Gson();
		ListaEnderecosObj.EnderecoJson favorito = gson.fromJson(gson.toJson(endereco), ListaEnderecosObj.EnderecoJson.class);
		if (Util.ehVazio(favorito.getNomeCidade()) && endereco.getCidade() != null) {
			favorito.setNomeCidade(endereco.getCidade().getNome_cidade());
		}
		ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
		if (!inserido) {
			remover(cliente, favorito.getId());
		}
		cliente.getMeusEnderecos().add(favorito);
		cliente.salvar(ctx);
	}

	/**
	 * Exclui na API o favorito nessa posicao e, se deu certo, da lista. O callback recebe true so
	 * quando excluiu, sempre na thread principal.
	 */
	public static void excluirEnderecoFavorito(final Context ctx, EnderecoObj endereco, final ISimpleCallback<Boolean> callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		String id = isMeuEndereco(ctx, endereco);
		if (Util.ehVazio(id)) {
			handler.post(() -> callback.callback(false));
			return;
		}
		final String idEndereco = id.split("#")[0];
		ExcluirEnderecoService service = new ExcluirEnderecoService(ctx, (mensagem, resposta) -> handler.post(() -> {
			boolean excluido = resposta != null && ((ExcluirEnderecoObj) resposta).isSuccess();
			if (excluido) {
				ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
				remover(cliente, idEndereco);
				cliente.salvar(ctx);
			}
			callback.callback(excluido);
		}));
		ClienteSetupObj cliente = ClienteSetupObj.carregar(ctx);
		if (!service.enviar(new ExcluirEnderecoObj(FcmConfigObj.carregar(ctx).getToken(), cliente.getClienteID(), idEndereco))) {
			handler.post(() -> callback.callback(false));
		}
	}

	/**
	 * Monta o EnderecoObj de um endereco da lista. Com buscarPeloGeocoder, o texto do endereco vem
	 * do geocoder pelas coordenadas (o apelido fica). null quando nao ha coordenadas.
	 */
	public static void obterEnderecoPelosDados(Context ctx, DadosEnderecoObj dados, boolean buscarPeloGeocoder, final ISimpleCallback<EnderecoObj> callback) {
		ListaEnderecosObj.EnderecoJson json = dados.getEnderecoCompleto();
		if (json == null || (json.getLat() == 0 && json.getLng() == 0)) {
			callback.callback(null);
			return;
		}
		final EnderecoObj endereco = new EnderecoObj();
		endereco.setApelido(json.getApelido());
		endereco.setBairro(json.getBairro());
		endereco.setCep(json.getCep());
		endereco.setComplemento(json.getComplemento());
		endereco.setLogradouro(Util.retirarNumeroEndereco(json.getEndereco()));
		endereco.setNumero(Util.retornarNumeroEndereco(json.getEndereco()));
		endereco.setEndereco(json.getEnderecoMaiorParaVisualizar());
		endereco.setLat(json.getLat());
		endereco.setLng(json.getLng());
		endereco.setProvider("favorito");
		if (!Util.ehVazio(json.getNomeCidade()) || json.getCidade() == null) {
			endereco.setCidade(json.getNomeCidade());
			endereco.setUf(json.getNomeUf());
		} else {
			endereco.setCidade(json.getCidade().getNome_cidade());
			endereco.setUf(json.getCidade().getUf() != null ? json.getCidade().getUf().getSigla() : null);
		}
		if (!buscarPeloGeocoder) {
			callback.callback(endereco);
			return;
		}
		LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, json.getLat(), json.getLng(), true, 1, encontrado -> {
			encontrado.setApelido(endereco.getApelido());
			callback.callback(encontrado);
		});
	}

	private static void remover(ClienteSetupObj cliente, String id) {
		List<ListaEnderecosObj.EnderecoJson> favoritos = cliente.getMeusEnderecos();
		for (int i = favoritos.size() - 1; i >= 0; i--) {
			if (id != null && id.equals(favoritos.get(i).getId())) {
				favoritos.remove(i);
			}
		}
	}

	private static float distancia(ListaEnderecosObj.EnderecoJson favorito, double lat, double lng) {
		float[] resultado = new float[1];
		Location.distanceBetween(favorito.getLat(), favorito.getLng(), lat, lng, resultado);
		return resultado[0];
	}
}
