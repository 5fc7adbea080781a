/*
 * Builds an account screen from the stored client setup and wires four tappable rows: personal
 * data, password change, terms of use and account deletion. Three of the rows open their screen
 * with a fade transition. The terms row instead sends a request carrying the client's bandeira
 * configuration id and client id, then opens the returned terms on success or an error modal
 * otherwise. The password row and its divider are hidden when the setup disallows password
 * changes, and CheckApp's running flag is set on resume and cleared on pause.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.FooterControllerActivity;
import br.com.cyverex.passenger.drivermachine.MensagemErroModalActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.cyverex.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.CheckApp;

import java.io.Serializable;

public class MeusDadosActivity extends FooterControllerActivity {

    /**
     * Loaded in inicializarView and read later by the terms click handler, so that handler depends
     * on inicializarView having run first.
     */
    private ClienteSetupObj cliObj;
    private View layDadosPessoais, layAlterarSenha, layTermosDeUso, layDeletarConta;
    private Button btnBackHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.minha_conta);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the flag is true only while this screen is in the
        // foreground.
        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

    @Override
    protected void doMainButtonPressed() {
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        // With CLEAR_TOP, if the main screen is already in the back stack, the activities above it
        // are finished instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void inicializarView() {
        super.inicializarView();

        // Read before any listener is attached so that the password check below and the terms
        // request both see the current setup.
        cliObj = ClienteSetupObj.carregar(this);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.meus_dados);
        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layDadosPessoais = findViewById(R.id.layDadosPessoais);
        layDadosPessoais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it;
                it = new Intent(MeusDadosActivity.this, AlterarDadosPessoaisActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layAlterarSenha = findViewById(R.id.layAlterarSenha);
        layAlterarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it;
                it = new Intent(MeusDadosActivity.this, AlterarSenhaActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // Hiding divider_one together with the row avoids an empty separator. The row's listener
        // stays attached but cannot be tapped while the row is GONE.
        if (!cliObj.getPermite_alterar_senha()) {
            setVisibility(false, layAlterarSenha, findViewById(R.id.divider_one));
        }

        layTermosDeUso = findViewById(R.id.layTermosDeUso);
        layTermosDeUso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterTermoAtualService serv = new ObterTermoAtualService(MeusDadosActivity.this, new ICallback() {
                    @Override
                    public void callback(String errorMessage, Serializable jsonResponse) {
                        // A null response and a response whose isSuccess is false both lead to the
                        // generic error modal. errorMessage is never shown to the user.
                        ObterTermoAtualObj retornoJson = null;
                        boolean success = false;
                        if(jsonResponse != null){
                            retornoJson = (ObterTermoAtualObj) jsonResponse;
                            success = retornoJson.isSuccess();
                        }

                        if(success){
                            TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MeusDadosActivity.this,
                                    retornoJson.getResponse(), true, false, false);
                        }else {
                            MensagemErroModalActivity.irParaTela(MeusDadosActivity.this, R.string.termos_de_uso_titulo,
                                    R.string.algoDeuErrado, R.string.legal_indisponivel,false,true);
                        }
                    }
                });

                // The request object is filled only after the service exists, and enviar sends it
                // with the callback above waiting for the reply.
                ObterTermoAtualObj requestObj = new ObterTermoAtualObj();
                requestObj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
                requestObj.setCliente_id(cliObj.getClienteID());

                serv.enviar(requestObj);
            }
        });

        layDeletarConta = findViewById(R.id.layDeletarConta);
        layDeletarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeusDadosActivity.this, DeletarContaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
    }

    /**
     * Passing false gives GONE, which removes the views from layout; passing true restores
     * VISIBLE. Every view passed in is changed the same way.
     */
    private void setVisibility(boolean visible, View... viewArray){
        for(View v:viewArray){
            v.setVisibility(visible ? View.VISIBLE:View.GONE);
        }
    }
}
