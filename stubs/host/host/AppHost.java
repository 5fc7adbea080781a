// Host of the app here: Android itself is not available, so this plays the part of the system under
// Robolectric. It launches the manifest's MAIN/LAUNCHER activity as Android would, starts each
// activity the app asks for, runs the main looper while the app works, and reports what the screen
// shows. It holds no logic of the app.
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

	/** Activities started and not yet finished, the newest last. */
	public final List<ActivityController<? extends Activity>> pilha = new ArrayList<>();
	/** Intents the app sent outside itself (views, dials, shares), the newest last. */
	public final List<Intent> externos = new ArrayList<>();

	/** Starts the manifest's launcher activity, then runs the app until it waits for the user. */
	public Activity iniciar() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		abrir(main);
		return aguardarTela();
	}

	/** Runs the main looper (and what the app's threads post to it) for at most millis, until cond holds. */
	public boolean esperar(long millis, BooleanSupplier cond) {
		long fim = System.currentTimeMillis() + millis;
		do {
			rodar();
			if (cond.getAsBoolean())
				return true;
			dormir(25);
		} while (System.currentTimeMillis() < fim);
		return false;
	}

	/** Runs the app until no new screen opens for a while; returns the screen on top. */
	public Activity aguardarTela() {
		long quieto = System.currentTimeMillis() + 1500, fim = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < fim && System.currentTimeMillis() < quieto) {
			if (rodar())
				quieto = System.currentTimeMillis() + 1500;
			dormir(25);
		}
		return topo();
	}

	public Activity topo() {
		return pilha.isEmpty() ? null : pilha.get(pilha.size() - 1).get();
	}

	/** One pass: main looper idle, finished activities removed, activities asked for started. Returns true when screens changed. */
	public boolean rodar() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean mudou = false;
		for (int i = pilha.size() - 1; i >= 0; i--) {
			Activity a = pilha.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				devolverResultado(i);
				ActivityController<? extends Activity> c = pilha.remove(i);
				if (!a.isDestroyed())
					c.pause().stop().destroy();
				mudou = true;
			}
		}
		Intent proximo;
		while ((proximo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			abrir(proximo);
			mudou = true;
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(pilha))
			while ((proximo = shadowOf(c.get()).getNextStartedActivity()) != null) {
				abrir(proximo);
				mudou = true;
			}
		// Services the app starts or stops (Android would run them; Robolectric only records the calls)
		while ((proximo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (!ContextImplDoHost.ligacoes.remove(proximo)) // a bind only connects (below, ligarAoServico)
				iniciarServico(proximo);
		while ((proximo = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> s = servicos.remove(proximo.getComponent().getClassName());
			if (s != null) {
				s.destroy();
				ligarAoServico(proximo, null);
			}
		}
		// Work enqueued for a JobIntentService (Android runs it in that service, off the main thread)
		while (!JobSchedulerDoHost.trabalhos.isEmpty())
			executarTrabalho(JobSchedulerDoHost.trabalhos.remove(0));
		// the screen now on top comes back (a new one is already resumed: onResume runs once, as on Android)
		if (mudou && !pilha.isEmpty() && !topo().isFinishing() && !(topo() instanceof androidx.lifecycle.LifecycleOwner
				&& ((androidx.lifecycle.LifecycleOwner) topo()).getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)))
			pilha.get(pilha.size() - 1).resume();
		return mudou;
	}

	private void abrir(Intent intent) {
		if (intent.getComponent() == null) {
			externos.add(intent);
			return; // views, dials, shares: outside the app
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
			fecharAcima(-1);
		else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = pilha.size() - 1; i >= 0; i--)
				if (pilha.get(i).get().getClass() == cls) {
					fecharAcima(i);
					if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						pilha.get(i).newIntent(intent);
						return;
					}
					fecharAcima(i - 1);
					break;
				}
		Activity mae = topo();
		if (mae != null) {
			org.robolectric.shadows.ShadowActivity.IntentForResult pedido = shadowOf(mae).peekNextStartedActivityForResult();
			if (pedido != null && pedido.intent.filterEquals(intent))
				shadowOf(mae).getNextStartedActivityForResult();
			else
				pedido = null;
			pilha.get(pilha.size() - 1).pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			pilha.add(c);
			if (pedido != null)
				pedidos.put(c, new Object[]{mae, pedido.requestCode});
		} else
			pilha.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private final java.util.Map<ActivityController<? extends Activity>, Object[]> pedidos = new java.util.HashMap<>();
	public final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> servicos = new java.util.HashMap<>();

	private void iniciarServico(Intent intent) {
		if (intent.getComponent() == null)
			return;
		try {
			Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> s = servicos.get(cls.getName());
			if (s == null) {
				servicos.put(cls.getName(), s = Robolectric.buildService(cls, intent).create());
				ligarAoServico(intent, s.get().onBind(intent));
			}
			s.withIntent(intent).startCommand(0, servicos.size());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void executarTrabalho(Object[] trabalho) {
		try {
			Class<? extends androidx.core.app.JobIntentService> cls = Class.forName(((android.content.ComponentName) trabalho[0]).getClassName())
					.asSubclass(androidx.core.app.JobIntentService.class);
			org.robolectric.android.controller.ServiceController<? extends androidx.core.app.JobIntentService> s = Robolectric.buildService(cls).create();
			java.lang.reflect.Method onHandleWork = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
			onHandleWork.setAccessible(true);
			Throwable[] erro = new Throwable[1];
			Thread t = new Thread(() -> {
				try {
					onHandleWork.invoke(s.get(), trabalho[1]);
				} catch (ReflectiveOperationException e) {
					erro[0] = e.getCause();
				}
			});
			t.start();
			t.join();
			s.destroy();
			if (erro[0] != null)
				throw new IllegalStateException(erro[0]);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a bindService to this service hands the client: its binder while it runs, none once it stops (Robolectric's default is none). */
	private static void ligarAoServico(Intent intent, android.os.IBinder binder) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()), intent.getComponent(), binder);
	}

	/** Stops the services still running (end of a test or of the start command). */
	public void encerrar() {
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> s : servicos.values())
			s.destroy();
		servicos.clear();
		JobSchedulerDoHost.trabalhos.clear();
		ContextImplDoHost.ligacoes.clear();
		// the app's process ends: its view-model factory, kept in a static with the Application, goes with it
		try {
			java.lang.reflect.Field f = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void fecharAcima(int k) {
		while (pilha.size() - 1 > k) {
			ActivityController<? extends Activity> c = pilha.remove(pilha.size() - 1);
			c.get().finish();
			c.pause().stop().destroy();
		}
	}

	private void devolverResultado(int i) {
		Object[] pedido = pedidos.remove(pilha.get(i));
		if (pedido == null)
			return;
		Activity filha = pilha.get(i).get();
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, pedido[0], "onActivityResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, pedido[1]),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, shadowOf(filha).getResultCode()),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(filha).getResultIntent()));
	}

	/** What the screen shows: activity, fragments and visible texts. */
	public static String descrever(Activity a) {
		StringBuilder sb = new StringBuilder("Tela: ").append(a.getClass().getName()).append('\n');
		if (a instanceof FragmentActivity)
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
				if (f.isVisible())
					sb.append("Fragmento: ").append(f.getClass().getName()).append('\n');
		textos(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void textos(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textos(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the screen into a PNG (real pixels with Robolectric's native graphics). */
	public static void capturar(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void dormir(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
