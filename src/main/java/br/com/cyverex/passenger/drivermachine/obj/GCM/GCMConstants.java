/*
 * Holds the short key names and code strings used to read push notification payloads, plus checks
 * that classify a PushPayloadObj by its push type without failing on null input. The status codes
 * are not literals: they are read from StatusSolicitacaoEnum's getData() when the class
 * initializes, so they stay in step with that enum. Each is* method compares one fixed push-type
 * code against getPushType() and returns false for a null notification.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

import br.com.cyverex.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

public class GCMConstants {
    /**
     * Most payload keys are abbreviated codes of one to three letters; only id, message and
     * expiration are spelled out.
     */
    public static final String GCM_FIELD_ID = "id";
    public static final String GCM_FIELD_SOLICITACAO_ID = "sid";
    public static final String GCM_FIELD_CONVERSA_ID = "cid";
    public static final String GCM_FIELD_NAO_LIDAS = "nl";
    public static final String GCM_FIELD_MESSAGE = "message";
    public static final String GCM_FIELD_MSG_SEQUENCIAL = "sq";
    public static final String GCM_FIELD_TIPO_PUSH = "pid";
    public static final String GCM_FIELD_DATETIME = "dt";
    public static final String GCM_FIELD_TIPO_FINALIZACAO = "tf";
    public static final String GCM_FIELD_REGISTRO_CORRIDA = "re";
    public static final String GCM_FIELD_STATUS_SOLICITACAO = "st";
    public static final String GCM_FIELD_TIPO_EVENTO = "tp";
    public static final String GCM_FIELD_EXPIRATION_DATE = "expiration";
    public static final String GCM_FIELD_TICKET_STATUS = "stk";
    public static final String GCM_FIELD_LATITUDE = "lat";
    public static final String GCM_FIELD_LONGITUDE = "lng";
    public static final String GCM_FIELD_DISTANCE_KM = "dkm";

    //TIPO EVENTO
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS = "1";
    /**
     * Event type codes are small numeric strings that separate status changes, ride records and
     * taxi position updates.
     */
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_REGISTRO_CORRIDA = "2";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_POSICAO_TAXI = "3";

    //STATUS da Solicitacao
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE = StatusSolicitacaoEnum.DISTRIBUINDO.getData();
    /**
     * The current pending constant takes DISTRIBUINDO's data, while the _OLD one keeps the
     * PENDENTE enum value, so both old and new pending codes stay available.
     */
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE_OLD = StatusSolicitacaoEnum.PENDENTE.getData();
    public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();
    public static final String GCM_STATUS_SOLICITACAO_ACEITO = StatusSolicitacaoEnum.ACEITO.getData();

    public static final String GCM_STATUS_SOLICITACAO_EM_ANDAMENTO = StatusSolicitacaoEnum.EM_ANDAMENTO.getData();
    public static final String GCM_STATUS_SOLICITACAO_FINALIZADO = StatusSolicitacaoEnum.FINALIZADO.getData();
    public static final String GCM_STATUS_SOLICITACAO_NAO_ATENDIDO =  StatusSolicitacaoEnum.NAO_ATENDIDO.getData();
    public static final String GCM_STATUS_SOLICITACAO_CANCELADO =  StatusSolicitacaoEnum.CANCELADO.getData();



    //TIPO PUSH
    public static final String PUSH_TYPE_MENSAGEM_NOVA = "211";
    /**
     * Push type codes are digit strings compared with String.equals in the checks below, so a
     * payload must carry exactly the same text to match.
     */
    public static final String PUSH_TYPE_AUTORIZACAO = "29";
    public static final String PUSH_TYPE_MENSAGEM_NOVA_SOLICITACAO_FINALIZADA = "212";
    public static final String PUSH_TYPE_NOTIFICAR_ACEITE = "213";
    public static final String PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA = "214";
    public static final String PUSH_TYPE_FCM_PING = "31";
    public static final String PUSH_TYPE_LOGOUT = "32";
    /**
     * Being private, this code is reachable from other classes only through isLogSolicitacaoPush.
     */
    private static final String PUSH_TYPE_LOG_SOLICITACAO = "220";

    /**
     * Calling equals on the constant, not on getPushType(), means a null push type gives false
     * instead of throwing. Every predicate below follows the same pattern.
     */
    public static boolean isFcmPing(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_FCM_PING.equals(notification.getPushType());
    }

    public static boolean isMensagemNova(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_MENSAGEM_NOVA.equals(notification.getPushType());
    }

    public static boolean isLogout(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_LOGOUT.equals(notification.getPushType());
    }

    public static boolean isLogSolicitacaoPush(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_LOG_SOLICITACAO.equals(notification.getPushType());
    }

    public static boolean isAvisoValorSolicitacaoProgramada(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA.equals(notification.getPushType());
    }

    /**
     * Example: a payload whose push type is "213" makes this return true, and every other check in
     * this class returns false because all the codes differ.
     */
    public static boolean isNotificarAceite(PushPayloadObj notification) {
        if(notification == null) return false;
        return PUSH_TYPE_NOTIFICAR_ACEITE.equals(notification.getPushType());
    }
}
