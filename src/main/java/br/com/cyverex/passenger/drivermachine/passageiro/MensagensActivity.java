/*
 * Shows and sends the chat messages of one ride. onCreate resolves the ride id, preferring the
 * intent extra over the stored current ride, and hides the input when neither exists. onResume
 * registers for notifications and loads the conversation. Loading and sending both go through
 * MensagensService, and each reply redraws the whole list in exibirMensagens, which also resets
 * the stored unread count when the chat belongs to the current ride.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.cyverex.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.cyverex.passenger.drivermachine.obj.GCM.MessageController;
import br.com.cyverex.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.json.MensagensObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.servico.MensagensService;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Conversa com o motorista: da corrida do extra (o id vem na chave com o nome do pacote) ou da
 * corrida em andamento. Mensagem nova chega por push (211) ou pela consulta da corrida, que traz as
 * nao lidas; as duas recarregam a conversa enquanto a tela esta aberta.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

    /**
     * Texto que ja vem escrito na caixa de mensagem, pronto para enviar.
     */
    public static final String INTENT_MSG_AUTOMATICA = "INTENT_MSG_AUTOMATICA";
    /**
     * Callers opening a specific ride's chat must put its id under this same key.
     */
    private static final String EXTRA_SOLICITACAO_ID = "br.com.cyverex.passenger.drivermachine";

    /**
     * When this is null or empty, the screen shows the no-ride text and carregarMensagens does
     * nothing.
     */
    private String solicitacaoId;
    private LinearLayout layMensagens;
    private ScrollView scrollMensagens;
    private TextView txtSemMensagens;
    private EditText edtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.conversas);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        layMensagens = findViewById(R.id.layMensagens);
        scrollMensagens = findViewById(R.id.scrollMensagens);
        txtSemMensagens = findViewById(R.id.txtSemMensagens);
        edtMensagem = findViewById(R.id.edtMensagem);
        Button btnEnviar = findViewById(R.id.btnEnviar);
        StyleUtil.drawThemeColoredButton(this, btnEnviar);
        btnEnviar.setOnClickListener(v -> enviarMensagem());

        solicitacaoId = getIntent().getStringExtra(EXTRA_SOLICITACAO_ID);
        if (Util.ehVazio(solicitacaoId)) {
            solicitacaoId = SolicitacaoSetupObj.carregar(this).getSolicitacaoID();
        }
        if (Util.ehVazio(solicitacaoId)) {
            txtSemMensagens.setText(Util.getStringSubstituida(this, R.string.mensagens_sem_corrida));
            txtSemMensagens.setVisibility(View.VISIBLE);
            findViewById(R.id.layEnviar).setVisibility(View.GONE);
            // Returning here also skips the prefilled text, since there is no ride to send it to.
            return;
        }
        String msgAutomatica = getIntent().getStringExtra(INTENT_MSG_AUTOMATICA);
        if (msgAutomatica != null) {
            edtMensagem.setText(msgAutomatica);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while in the foreground; reloading on each resume picks
        // up messages that arrived in the meantime.
        MessageController.getInstance(this).addClientReceiver(this);
        carregarMensagens();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageController.getInstance(this).removeClientReceiver(this);
    }

    private MensagensObj pedido() {
        MensagensObj obj = new MensagensObj();
        obj.setSolicitacao_id(solicitacaoId);
        return obj;
    }

    private void carregarMensagens() {
        if (!Util.ehVazio(solicitacaoId)) {
            // A failed load is ignored: exibirMensagens returns false and the previous list stays
            // on screen.
            new MensagensService(this, (msg, obj) -> exibirMensagens(obj), false).enviar(pedido());
        }
    }

    private void enviarMensagem() {
        // Whitespace-only input trims to empty and is dropped by the check below.
        String texto = Util.getSafeString(edtMensagem.getText()).trim();
        // Mensagem vazia nao e enviada
        if (texto.isEmpty()) {
            return;
        }
        Util.hideKeyboard(edtMensagem);
        MensagensObj obj = pedido();
        obj.setMensagem(texto);
        MensagensService service = new MensagensService(this, (msg, resposta) -> {
            // The box is cleared only when the reply carried the conversation, so a failed send
            // keeps the text for another try.
            if (exibirMensagens(resposta)) {
                edtMensagem.setText("");
            }
        }, true);
        // When enviar returns false the request did not go out, and the internet warning is shown
        // instead.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    /**
     * Redesenha a conversa; false quando a resposta nao trouxe as mensagens.
     */
    private boolean exibirMensagens(Serializable resposta) {
        if (!(resposta instanceof MensagensObj) || !((MensagensObj) resposta).isSuccess()
                || ((MensagensObj) resposta).getResponse() == null || isFinishing()) {
            return false;
        }
        MensagensObj.MensagemJson[] mensagens = ((MensagensObj) resposta).getResponse();
        // Density is truncated to an int. For example, 2.75 becomes 2, so the 12dp horizontal
        // padding becomes 24px.
        int dp = (int) getResources().getDisplayMetrics().density;
        // Each reply rebuilds the list from scratch: all views are removed and added again in
        // server order.
        layMensagens.removeAllViews();
        for (MensagensObj.MensagemJson mensagem : mensagens) {
            TextView txt = new TextView(this);
            txt.setText(mensagem.getMensagem() + "\n" + Util.getDataFormatada(mensagem.getData_hora()));
            txt.setTextColor(ContextCompat.getColor(this, R.color.white));
            txt.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
            // As do passageiro a direita, na cor do app; as do motorista a esquerda, em cinza
            txt.setBackgroundResource(mensagem.isDoPassageiro() ? R.drawable.bg_fundo_arredondado_5dp_colored : R.drawable.bg_fundo_arredondado_5dp_cinza);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = mensagem.isDoPassageiro() ? Gravity.END : Gravity.START;
            params.topMargin = 8 * dp;
            layMensagens.addView(txt, params);
        }
        txtSemMensagens.setVisibility(mensagens.length == 0 ? View.VISIBLE : View.GONE);
        // Posted so the scroll runs after the new views are laid out, leaving the newest message
        // in view.
        scrollMensagens.post(() -> scrollMensagens.fullScroll(View.FOCUS_DOWN));

        // Ao listar, o servidor marca as mensagens como lidas
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        // Only the stored current ride's counter is reset; viewing an older ride's chat leaves it
        // unchanged.
        if (solicitacaoId.equals(solObj.getSolicitacaoID())) {
            solObj.setNaoLidas(0);
            solObj.salvar(this);
        }
        return true;
    }

    /**
     * Push de mensagem nova desta corrida: recarrega e o trata (sem notificacao). A consulta da
     * corrida com mensagens nao lidas tambem recarrega.
     */
    @Override
    public boolean notificationCallback(Object notification) {
        boolean mensagemNova = false, naoLidas = false;
        if (notification instanceof PushPayloadObj && GCMConstants.isMensagemNova((PushPayloadObj) notification)) {
            String id = ((PushPayloadObj) notification).getSolicitacaoId();
            // A push without a ride id is taken as belonging to this chat. A push for another ride
            // returns false and goes to the notification.
            mensagemNova = solicitacaoId != null && (Util.ehVazio(id) || id.equals(solicitacaoId));
        } else if (notification instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = ((DetalhesCorridaClienteObj) notification).getResponse();
            // A ride lookup reloads the chat only when it reports unread messages for this same
            // ride, and it still returns false.
            naoLidas = corrida != null && corrida.getConversa_nao_lidas() > 0 && solicitacaoId != null && solicitacaoId.equals(corrida.getId());
        }
        if (mensagemNova || naoLidas) {
            carregarMensagens();
        }
        return mensagemNova;
    }
}
