package br.com.cyverex.passenger.drivermachine.servico.core;

/**
 * For POSTs that must not be repeated blindly: onIncompletePost replaces the error callback when
 * the request left but no answer came back, so it may have reached the server.
 */
public interface ICallbackIncompletePost extends ICallback {
    void onIncompletePost(Throwable t);
}
