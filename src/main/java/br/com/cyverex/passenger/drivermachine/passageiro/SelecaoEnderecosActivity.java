package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;

/**
 * A escolha de endereços da versão nova das telas (ClienteSetupObj.isUsarReskinSelecaoEnderecos).
 * Reaberta pela tela de categorias devolve RESULT_OK com os endereços gravados; para editar a
 * partida ("intent_editar_partida") já abre a busca da partida.
 */
public class SelecaoEnderecosActivity extends ChamarTaxiActivity {

    public static final String INTENT_REABERTA_FROM_TELA_CATEGORIAS = "INTENT_REABERTA_FROM_TELA_CATEGORIAS";
    private static final String INTENT_EDITAR_PARTIDA = "intent_editar_partida";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra(INTENT_EDITAR_PARTIDA, false)) {
            buscarEndereco(-1);
        }
    }
}
