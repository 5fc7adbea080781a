package br.com.cyverex.passenger.drivermachine.servico.core;

/**
 * Raw HTTP events of CoreCommRest, all on the main thread. statusCode is 0 when no response
 * arrived.
 */
public interface ICallback3 {
    void httpStart();

    void httpSuccess(int statusCode, String body);

    void httpFailure(int statusCode, String body, String error);

    void httpFinish();
}
