/*
 * Lists the one-letter ride milestones a driver records. It also works out which milestone comes
 * next from the last RegistroCorridaObj held in the setup.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import br.com.cyverex.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

public enum RegistroCorridaEnum {

    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    SAIDA_PASSAGEIRO("S"),
    ARREDORES_DO_LOCAL("A");

    private String registro;

    RegistroCorridaEnum(String registro) {
        this.registro = registro;
    }

    public String getData() {
        return registro;
    }

    /**
     * Steps through C, then E, then S. No record, or one that Util.ehVazio reports empty, gives
     * "C"; "C" gives "E"; "E" gives "S". A last record of "S", "A" or any other code returns null,
     * so "A" is never produced by this sequence.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj pSetupObj){

        String result = null;
        RegistroCorridaObj registroCorrida = pSetupObj.getRegistroCorrida();

        if(registroCorrida == null || Util.ehVazio(registroCorrida.getRegistro())){
            result = CHEGADA_AO_LOCAL.getData();

        }else if(CHEGADA_AO_LOCAL.getData().equals(registroCorrida.getRegistro())){
            result = TAXI_MARCA_PASSAGEIRO_ENTROU.getData();

        }else if(TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro())){
            result = SAIDA_PASSAGEIRO.getData();

        }

        return result;
    }

}
