/*
 * Address copy that carries an editavel flag. The constructor copies the fields of the given
 * EnderecoObj through copyDataFrom and records whether the address may be edited. Callers can
 * change the flag later through setEditavel.
 */
package br.com.cyverex.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class SolicitacaoEnderecoObj extends EnderecoObj implements Serializable {

    private static final long serialVersionUID = -8246621039486547135L;

    private boolean editavel = false;

    public SolicitacaoEnderecoObj(EnderecoObj enderecoObj, boolean editavel){
        copyDataFrom(enderecoObj);
        this.editavel = editavel;
    }

    public boolean isEditavel() {
        return editavel;
    }

    public void setEditavel(boolean editavel) {
        this.editavel = editavel;
    }
}
