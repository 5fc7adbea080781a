/*
 * Gives the three states of a cancellation payment (awaiting, finished and discarded) as the
 * one-letter codes A, F and D.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum StatusPagamentoCancelamentoEnum {

    AGUARDANDO_PAGAMENTO("A"),
    FINALIZADO("F"),
    DESCARTADO("D");

    private String statusCancelamento;

    StatusPagamentoCancelamentoEnum(String statusCancelamento) {
        this.statusCancelamento = statusCancelamento;
    }

    public String getData() {
        return statusCancelamento;
    }
}
