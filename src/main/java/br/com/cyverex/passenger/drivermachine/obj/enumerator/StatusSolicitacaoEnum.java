/*
 * Maps each ride request state to its one-letter code and answers state questions about the
 * request held in a SolicitacaoSetupObj. Every predicate reads
 * getSolicitacao().getStatusSolicitacao().getStatus() and compares the result with constant codes.
 * The Context overloads load the setup through SolicitacaoSetupObj.carregar on every call, while
 * the SolicitacaoSetupObj overloads reuse an object the caller already holds. Except in
 * isAguardandoPagamento, which checks for null explicitly, a null anywhere in that getter chain is
 * caught and reported as false. A missing request therefore reads as being in no state at all.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {

    /**
     * Codes are what getData returns and what getEnumData and the predicates compare against, so
     * each must stay unique. If two constants shared a code, getEnumData would only ever return
     * the one declared first.
     */
    PENDENTE("P"),

    DISTRIBUINDO("D"),

    /**
     * This code L is in neither the active set of isSolicitacaoAtiva nor the inactive set of
     * isInativa, so both of them return false for a request in this state.
     */
    AGUARDANDO_LIBERACAO("L"),

    AGUARDANDO_PAGAMENTO("R"),

    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C"),
    EM_ESPERA("S");

    private String status;

    StatusSolicitacaoEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }


    /**
     * Tests codes in declaration order and returns the first match. Null, an empty string or an
     * unknown code such as "X" yields null.
     */
    public static StatusSolicitacaoEnum getEnumData(String status) {

        if (PENDENTE.getData().equals(status))
            return PENDENTE;

        if (DISTRIBUINDO.getData().equals(status))
            return DISTRIBUINDO;

        if (AGUARDANDO_LIBERACAO.getData().equals(status))
            return AGUARDANDO_LIBERACAO;

        if (AGUARDANDO_PAGAMENTO.getData().equals(status))
            return AGUARDANDO_PAGAMENTO;

        if (AGUARDANDO_ACEITE.getData().equals(status))
            return AGUARDANDO_ACEITE;

        if (ACEITO.getData().equals(status))
            return ACEITO;

        if (EM_ANDAMENTO.getData().equals(status))
            return EM_ANDAMENTO;

        if (FINALIZADO.getData().equals(status))
            return FINALIZADO;

        if (NAO_ATENDIDO.getData().equals(status))
            return NAO_ATENDIDO;

        if (CANCELADO.getData().equals(status))
            return CANCELADO;

        if (EM_ESPERA.getData().equals(status))
            return EM_ESPERA;

        return null;
    }

    /**
     * Se uma solicitação está ativa - ou seja:
     * Aguardando Pamento, Aceito, Aguardando Aceitação, Distribuindo, Pendente, Em Andamento, Em Espera
     */
    public static boolean isSolicitacaoAtiva(Context context) {

        boolean result = false;
        // The load runs before the try, so only failures in the getter chain or the comparison are
        // turned into false.
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            // Seven codes count as active: R, A, G, D, P, E and S. For example, status "E" gives
            // true, while "F", "C", "N" or "L" give false.
            result = AGUARDANDO_PAGAMENTO.getData().equals(status) ||
                    ACEITO.getData().equals(status) ||
                    AGUARDANDO_ACEITE.getData().equals(status) ||
                    DISTRIBUINDO.getData().equals(status) ||
                    PENDENTE.getData().equals(status) ||
                    EM_ANDAMENTO.getData().equals(status) ||
                    EM_ESPERA.getData().equals(status);

        } catch (Exception e) {
            // A null request or status object throws NullPointerException in the chain above and
            // ends up here as false.
            result = false;
        }

        return result;
    }

    public static boolean isAguardandoPagamento(Context context){

        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        // Guards the request and its status object with null checks instead of a try. A null
        // status string still reaches equals and yields false.
        if(setupObj.getSolicitacao() != null && setupObj.getSolicitacao().getStatusSolicitacao() != null) {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return AGUARDANDO_PAGAMENTO.getData().equals(status);
        }

        return false;
    }

    /**
     * Se uma solicitação está despachando - ou seja:
     * Aguardando Aceitação, Distribuindo ou Pendente
     */
    public static boolean isSolicitacaoDespachando(Context context) {

        boolean result = false;
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            // Only the three dispatch-phase codes G, D and P count, so a request that has reached
            // A returns false.
            result = AGUARDANDO_ACEITE.getData().equals(status) ||
                    DISTRIBUINDO.getData().equals(status) ||
                    PENDENTE.getData().equals(status);

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean isSolicitacaoAceita(Context context) {

        boolean result = false;
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            // Accepted here means A, E or S. A finished request with code F returns false.
            result = ACEITO.getData().equals(status) ||
                    EM_ANDAMENTO.getData().equals(status) ||
                    EM_ESPERA.getData().equals(status);

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Catches Throwable rather than Exception, so an Error raised in the chain also becomes false.
     * A null pSetupObj throws inside the try and likewise returns false.
     */
    public static boolean isSolicitacaoPendente(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = PENDENTE.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isSolicitacaoPendente(Context context){

        // Loads the setup again on every call. To test several states in a row, load once and use
        // the SolicitacaoSetupObj overloads instead.
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return PENDENTE.getData().equals(status);

        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Single-code test for D. The Context overload below does the same after loading the setup
     * itself.
     */
    public static boolean isDistribuindo(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = DISTRIBUINDO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isDistribuindo(Context context){

        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return DISTRIBUINDO.getData().equals(status);

        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Tests for L, the one code that neither isSolicitacaoAtiva nor isInativa covers. It exists
     * only in this setup-object form.
     */
    public static boolean isAguardandoLiberacao(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = AGUARDANDO_LIBERACAO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    /**
     * True only for G. D and P, although also dispatch states, return false here.
     */
    public static boolean isAguardandoAceite(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = AGUARDANDO_ACEITE.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isAguardandoAceite(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return AGUARDANDO_ACEITE.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Narrower than isSolicitacaoAceita: only A gives true, so a request that has moved on to E
     * returns false.
     */
    public static boolean isAceito(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = ACEITO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isAceito(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return ACEITO.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True for E only. A request on hold (S) returns false here even though isSolicitacaoAceita
     * counts it.
     */
    public static boolean isEmAndamento(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = EM_ANDAMENTO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isEmAndamento(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return EM_ANDAMENTO.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True only for F. Cancelled or unserved requests are detected by isCancelado or isNaoAtendido
     * instead.
     */
    public static boolean isFinalizado(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = FINALIZADO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isFinalizado(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return FINALIZADO.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isCancelado(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = CANCELADO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isCancelado(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return CANCELADO.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Tests for N, which exists only in this setup-object form. Context callers load the setup
     * themselves first.
     */
    public static boolean isNaoAtendido(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = NAO_ATENDIDO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    /**
     * S is counted by both isSolicitacaoAtiva and isSolicitacaoAceita, so a request on hold is
     * active and accepted at the same time.
     */
    public static boolean isEmEspera(SolicitacaoSetupObj pSetupObj){

        boolean result = false;

        try {
            String status = pSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            result = EM_ESPERA.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    public static boolean isEmEspera(Context context){
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);
        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            return EM_ESPERA.getData().equals(status);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Inactive means one of the codes F, C or N. A missing request also gives false here, so
     * isInativa and isSolicitacaoAtiva can both be false for the same stored state.
     */
    public static boolean isInativa(Context context){

        boolean result = false;
        SolicitacaoSetupObj setupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = setupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            result = FINALIZADO.getData().equals(status) ||
                    CANCELADO.getData().equals(status) ||
                    NAO_ATENDIDO.getData().equals(status);

        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

}
