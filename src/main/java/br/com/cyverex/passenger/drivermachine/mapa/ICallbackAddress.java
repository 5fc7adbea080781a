package br.com.cyverex.passenger.drivermachine.mapa;

import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;

/**
 * Resposta da busca de endereco por coordenadas.
 */
public interface ICallbackAddress {

	void callback(EnderecoObj endereco);
}
