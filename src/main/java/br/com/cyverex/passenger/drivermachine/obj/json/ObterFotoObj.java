package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Pedido da foto de um id; a resposta e a imagem ou um JSON de erro.
 */
public class ObterFotoObj extends DefaultObj {

	private String user_id;
	private String id;
	private byte[] imageBytes;

	public String getUser_id() {
		return user_id;
	}

	public String getId() {
		return id;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
