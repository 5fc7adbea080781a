package br.com.cyverex.passenger.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

/**
 * Servico que consulta o servidor numa thread propria (t) enquanto esta iniciado. A subclasse faz
 * o laco em run() e para quando stop fica true. Um erro no laco so e tolerado com keepRunning;
 * sem ele o laco termina (ex.: a corrida foi apagada) e o servico se encerra.
 */
public abstract class PollingService extends Service implements Runnable {

	protected volatile boolean stop;
	protected volatile boolean keepRunning;
	protected volatile Thread t;
	private volatile boolean destruido;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stop = false;
		// Um startService repetido nao cria uma segunda thread.
		if (t == null) {
			t = new Thread(() -> {
				run();
				// O laco terminou sozinho (erro sem keepRunning): encerra o servico e a notificacao.
				if (!destruido) {
					stopSelf();
				}
			}, getClass().getSimpleName());
			t.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		destruido = true;
		stop = true;
		keepRunning = false;
		// Acorda a thread que espera a proxima consulta, para ela sair do laco.
		Thread thread = t;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public abstract void run();
}
