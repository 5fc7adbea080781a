/*
 * Registers a payment card at cartao/cadastrar20. enviar takes a CadastroCartaoObj holding the
 * card and holder data, prepareToSend copies its eight fields into form parameters, and
 * prepareToReceive parses the reply into the same type, replacing the stored request. It takes a
 * BaseCallback rather than an ICallback and shows a progress indicator while the call runs.
 */
package br.com.cyverex.passenger.drivermachine.servico;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.DefaultObj;
import br.com.cyverex.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.BaseCallback;
import br.com.cyverex.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CadastrarCartaoService extends CoreCommJ {

    private static final String URL_CADASTRAR_CARTAO = "cartao/cadastrar20";
    private static final String USER_ID = "user_id";
    private static final String NUMERO_CARTAO = "numero_cartao";
    private static final String NOME_PORTADOR = "nome_portador";
    private static final String CPF_PORTADOR = "cpf_portador";
    private static final String MES_EXPIRACAO = "mes_expiracao";
    private static final String ANO_EXPIRACAO = "ano_expiracao";
    private static final String CODIGO_VERIFICACAO = "codigo_verificacao";
    private static final String CLIENTE_ID = "cliente_id";
    /**
     * Holds the card request between enviar and prepareToSend, and afterwards the parsed reply.
     */
    private CadastroCartaoObj objeto;

    public CadastrarCartaoService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_CADASTRAR_CARTAO, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String retorno) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(retorno, CadastroCartaoObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> paramList = new HashMap<String, Object>();
        addParam(paramList, USER_ID, this.objeto.getUser_id());
        addParam(paramList, NUMERO_CARTAO, this.objeto.getNumero_cartao());
        addParam(paramList, NOME_PORTADOR, this.objeto.getNome_portador());
        addParam(paramList, MES_EXPIRACAO, this.objeto.getMes_expiracao());
        addParam(paramList, ANO_EXPIRACAO, this.objeto.getAno_expiracao());
        addParam(paramList, CODIGO_VERIFICACAO, this.objeto.getCodigo_verificacao());
        addParam(paramList, CLIENTE_ID, this.objeto.getCliente_id());
        // The holder's CPF is read through getCpfPortador and sent under cpf_portador.
        addParam(paramList, CPF_PORTADOR, this.objeto.getCpfPortador());

        return paramList;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The stored object supplies every card field in prepareToSend, so this assignment must
        // come before super.enviar().
        this.objeto = (CadastroCartaoObj) objeto;
        return super.enviar();
    }

}
