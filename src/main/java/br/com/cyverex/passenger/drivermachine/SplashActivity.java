package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cyverex.passenger.drivermachine.obj.json.EnvironmentResponseObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.cyverex.passenger.drivermachine.util.EnvironmentUtil;
import br.com.cyverex.passenger.drivermachine.util.ManagerUtil;
import br.com.cyverex.passenger.drivermachine.util.RefreshDataUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

/**
 * Abertura do app, aberta pela ChooseActivity. Oferece a troca de ambiente nos builds que
 * permitem, carrega a configuracao da bandeira, atualiza os dados do passageiro logado e abre a
 * tela principal (logado) ou o login.
 */
public class SplashActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ((TextView) findViewById(R.id.txtVersao)).setText(EnvironmentUtil.getAppVersionFormated(this));

        if (EnvironmentUtil.permiteAlterarAmbiente(this)) {
            // A lista chega numa thread do OkHttp; null quando nao foi possivel obte-la
            EnvironmentUtil.loadEnvironmentsList(this, (msg, obj) ->
                    handler.post(() -> escolherAmbiente((EnvironmentResponseObj) obj)));
        } else {
            carregarConfiguracao();
        }
    }

    private void escolherAmbiente(EnvironmentResponseObj ambientes) {
        if (isFinishing()) return;
        if (ambientes == null || Util.ehVazio(ambientes.getBandeiras())) {
            carregarConfiguracao();
            return;
        }
        final EnvironmentResponseObj.EnvironmentBandeira[] bandeiras = ambientes.getBandeiras();
        String[] nomes = new String[bandeiras.length];
        for (int i = 0; i < bandeiras.length; i++) {
            nomes[i] = bandeiras[i].getNome();
        }
        new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm)
                .setTitle(R.string.escolher_ambiente)
                .setCancelable(false)
                .setItems(nomes, (dialog, which) -> {
                    // Mantem a URL e troca a App-Key; login e corrida do ambiente anterior sao apagados
                    EnvironmentUtil.setEnvironment(this, EnvironmentUtil.getEnvironmentUrl(this), bandeiras[which]);
                    carregarConfiguracao();
                })
                .setNegativeButton(R.string.manter_ambiente, (dialog, which) -> carregarConfiguracao())
                .show();
    }

    private void carregarConfiguracao() {
        // Sem conexao o servico nao envia nada nem responde
        if (!ManagerUtil.isDeviceOnline(this)) {
            erroConfiguracao(getString(R.string.deviceNotOnline));
            return;
        }
        RefreshDataUtil.refreshConfigData(this, false, (message, success) -> {
            if (isFinishing()) return;
            if (!success) {
                erroConfiguracao(getString(R.string.erro_carregar_configuracao));
            } else if (ClienteSetupObj.carregar(this).isLogado() && ManagerUtil.isDeviceOnline(this)) {
                // Se a atualizacao falhar, seguem os dados salvos no aparelho
                RefreshDataUtil.refreshDadosCliente(this, false, (msg, ok) -> abrirProximaTela());
            } else {
                abrirProximaTela();
            }
        });
    }

    private void erroConfiguracao(String mensagem) {
        Util.showMessage(this, mensagem, 0, getString(R.string.aviso), false,
                getString(R.string.tentarNovamente), (msg, obj) -> carregarConfiguracao(),
                getString(R.string.sair), (msg, obj) -> finish());
    }

    private void abrirProximaTela() {
        if (isFinishing()) return;
        boolean logado = ClienteSetupObj.carregar(this).isLogado();
        startActivity(new Intent(this, logado ? MainPassageiroActivity.class : LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
