package br.com.cyverex.passenger.drivermachine;

/**
 * Acoes dos tres botoes do ReviewModalFullScreenActivity.
 */
public interface ReviewModalFullScreenAcoes {
    void pressionouBotaoAcaoColorido();

    void pressionouBotaoAcaoTransparente();

    void pressionouBotaoAcaoSublinhado();
}
