/*
 * Shared single-slot cache holding the bytes of one photo tagged with a taxista_id. getFoto
 * returns the bytes only when the requested id matches the stored one, and returns null otherwise.
 * apagar stores null bytes with id 0, so any later lookup returns null until setFoto runs again.
 */
package br.com.cyverex.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class FotoClienteBufferObj implements Serializable {

    private static final long serialVersionUID = -8092187617487123005L;

    private static FotoClienteBufferObj instance;

    private byte[] foto;
    private int taxista_id;

    public void apagar(){
        setFoto(null, 0);
    }

    public static FotoClienteBufferObj getInstance(){
        if(instance == null){
            instance = new FotoClienteBufferObj();
        }

        return instance;
    }

    public byte[] getFoto(int taxista_id){
        if(this.taxista_id != taxista_id){
            return null;
        }

        return foto;
    }

    public void setFoto(byte[] foto, int taxista_id) {
        this.foto = foto;
        this.taxista_id = taxista_id;
    }
}
