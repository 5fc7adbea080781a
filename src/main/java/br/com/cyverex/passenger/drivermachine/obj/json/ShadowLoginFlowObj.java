package br.com.cyverex.passenger.drivermachine.obj.json;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;

/**
 * Fluxo de login criado pelo servico de identidade.
 */
public class ShadowLoginFlowObj extends DefaultObj {

}
