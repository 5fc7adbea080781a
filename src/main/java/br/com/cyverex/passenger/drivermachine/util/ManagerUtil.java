/*
 * Reads device and app details, checks connectivity, renews the push token, sets up the horn
 * notification channel, and adjusts the status bar and soft keyboard. The status bar and keyboard
 * helpers first unwrap the given context to its Activity through getActivity and silently do
 * nothing when there is none. setStatusBarTransparente reuses setCorStatusBar and then overwrites
 * the system UI flags it left. The two version getters share getPackageInfo, whose failure becomes
 * "" or 0.
 */
package br.com.cyverex.passenger.drivermachine.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import br.com.cyverex.passenger.drivermachine.R;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Dados do aparelho e do app, conexão, token de push, barra de status e teclado.
 */
public class ManagerUtil {

	/**
	 * Channel id checked and created by prepararSomHorn; once a channel exists the system keeps
	 * its sound, so the id must stay stable.
	 */
	private static final String CANAL_STATUS_SOLICITACAO = "MCH_SOLICITACAO_STATUS_CHANNEL_ID";

	// ---------- Aparelho e app ----------

	public static String getDeviceName() {
		String fabricante = Build.MANUFACTURER, modelo = Build.MODEL;
		// Avoids repeating the brand: MANUFACTURER "samsung" with MODEL "SM-A515F" gives "Samsung
		// SM-A515F", while MODEL "Google Pixel 7" starting with "google" gives just "Google Pixel
		// 7".
		if (modelo.toLowerCase().startsWith(fabricante.toLowerCase()))
			return capitalize(modelo);
		return capitalize(fabricante) + " " + modelo;
	}

	public static String getSOVersion() {
		return Build.VERSION.RELEASE;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** versionName do app ("16.12"); sem ele, "". */
	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// The long version code is narrowed to int, keeping only its low 32 bits.
		return info == null ? 0 : (int) PackageInfoCompat.getLongVersionCode(info);
	}

	public static String capitalize(String texto) {
		return Util.getStringInicialMaiuscula(texto);
	}

	// ---------- Conexão e push ----------

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline; a network
		// still connecting is not connected.
		NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}

	/**
	 * Descarta o token de push e pede outro. O novo chega pelo onNewToken do
	 * TxmFirebaseMessagingService, que o entrega ao MessageController (quem espera o token novo).
	 */
	public static void refreshPushToken(Context context) {
		final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
		// The listener runs on success and on failure, so a new token is requested even if the
		// delete failed.
		messaging.deleteToken().addOnCompleteListener(task -> messaging.getToken());
	}

	/** FLAG_IMMUTABLE, exigida nos PendingIntent a partir do Android 12. */
	public static int getSafeImmutableFlag() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	/**
	 * No Android 8+ o som vem do canal, não da notificação: garante o canal de status da
	 * solicitação, com a buzina, caso ainda não exista.
	 */
	public static void prepararSomHorn(Service service) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// An existing channel is left untouched, so a channel created earlier keeps whatever sound
		// it already has.
		if (nm == null || nm.getNotificationChannel(CANAL_STATUS_SOLICITACAO) != null)
			return;
		NotificationChannel canal = new NotificationChannel(CANAL_STATUS_SOLICITACAO,
				service.getString(R.string.notificacao_status), NotificationManager.IMPORTANCE_DEFAULT);
		canal.setDescription(service.getString(R.string.notificacao_status_desc));
		canal.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + service.getPackageName() + "/" + R.raw.horn),
				new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		nm.createNotificationChannel(canal);
	}

	// ---------- Barra de status ----------

	private static Activity getActivity(Context context) {
		// Walks the ContextWrapper chain; an application or service context never reaches an
		// Activity and ends as null.
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return (Activity) (context instanceof Activity ? context : null);
	}

	private static void setCorStatusBar(Context context, int cor) {
		Activity activity = getActivity(context);
		if (activity == null)
			return;
		Window window = activity.getWindow();
		// The translucent flag is cleared and bar backgrounds enabled so the window actually
		// paints the color passed to setStatusBarColor.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(cor);
		View decor = window.getDecorView();
		// Only the light-status-bar bit is removed, giving light icons on the colored bar while
		// other visibility bits stay.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/** Na cor do tema do app. */
	public static void setStatusBarColorida(Context context) {
		setCorStatusBar(context, StyleUtil.getThemeColorPrimary(context));
	}

	/** Vermelha: sem internet. */
	public static void setStatusBarVermelha(Context context) {
		setCorStatusBar(context, ContextCompat.getColor(context, R.color.vermelho_theme_color_primary));
	}

	/** Transparente com ícones escuros; com desenharAtras o layout ocupa também a área da barra (mapa). */
	public static void setStatusBarTransparente(Context context, boolean desenharAtras) {
		Activity activity = getActivity(context);
		if (activity == null)
			return;
		setCorStatusBar(activity, Color.TRANSPARENT);
		int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		if (desenharAtras)
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// Replaces all visibility flags, restoring the light bit setCorStatusBar cleared so icons
		// turn dark on the transparent bar; earlier bits are dropped.
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	// ---------- Teclado ----------

	public static void hideSoftKeyboard(Context context) {
		Activity activity = getActivity(context);
		if (activity == null)
			return;
		View foco = activity.getCurrentFocus();
		// With nothing focused the decor view supplies the window token, so the keyboard can still
		// be hidden.
		Util.hideKeyboard(foco != null ? foco : activity.getWindow().getDecorView());
	}

	public static void showSoftKeyboard(Context context, EditText editText) {
		// Focus comes first because the input method shows the keyboard for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
