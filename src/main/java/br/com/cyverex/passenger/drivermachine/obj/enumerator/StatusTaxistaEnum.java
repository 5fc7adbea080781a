/*
 * Lists a driver's account states with their one-letter codes and parses a code back into its
 * constant.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum StatusTaxistaEnum {

    ATIVO("A"),
    REJEITADO("R"),
    INATIVO("I"),
    SUSPENSO("S"),
    AGUARDANDO_ATIVACAO("G");

    private String status;

    StatusTaxistaEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Checks codes in declaration order: "A" gives ATIVO and "G" gives AGUARDANDO_ATIVACAO. Null
     * or any other code returns null.
     */
    public static StatusTaxistaEnum getEnumData(String status){

        if(ATIVO.getData().equals(status))
            return ATIVO;

        if(REJEITADO.getData().equals(status))
            return REJEITADO;

        if(INATIVO.getData().equals(status))
            return INATIVO;

        if(SUSPENSO.getData().equals(status))
            return SUSPENSO;

        if(AGUARDANDO_ATIVACAO.getData().equals(status))
            return AGUARDANDO_ATIVACAO;

        return null;
    }
}
