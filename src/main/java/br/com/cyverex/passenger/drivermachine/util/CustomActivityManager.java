package br.com.cyverex.passenger.drivermachine.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Acompanha a activity em primeiro plano pelos callbacks do ciclo de vida da Application. Fica
 * null enquanto nenhuma tela esta ativa (app em segundo plano).
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {

	private Activity activeActivity;

	public CustomActivityManager(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	public Activity getActiveActivity() {
		return activeActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activeActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Outra tela pode ja ter sido retomada; so limpa se ainda for esta
		if (activeActivity == activity) {
			activeActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
