// Stand-in for Google Maps' GoogleMap (play-services-maps, not on the class path here; the real one
// needs Google Play services to render). It keeps the markers and lines (until their remove()), the
// padding and the camera in memory, and calls the camera listeners the app registers: a camera
// change, by the app or by dragging the map's view, starts, moves and then goes idle; a newer change
// or stopAnimation() cancels an animation still running.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int REASON_GESTURE = 1;
	public static final int REASON_DEVELOPER_ANIMATION = 3;
	private static final int DURACAO_PADRAO = 300;

	public interface OnCameraMoveStartedListener {
		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraMoveCanceledListener {
		void onCameraMoveCanceled();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	final View vista;
	final int[] padding = new int[4];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.ZOOM_MIN, 0, 0);
	private OnCameraMoveStartedListener moveStartedListener;
	private OnCameraMoveListener moveListener;
	private OnCameraMoveCanceledListener moveCanceledListener;
	private OnCameraIdleListener idleListener;
	private Runnable animacao;
	private CancelableCallback callbackAnimacao;
	private float toqueX, toqueY;
	private boolean arrastando;

	/** Cria o mapa e a sua vista: um fundo liso que move a câmera quando é arrastado. */
	GoogleMap(Context context) {
		vista = new View(context) {
			@Override
			public boolean onTouchEvent(MotionEvent evento) {
				return tocar(evento);
			}
		};
		vista.setBackgroundColor(0xffe5e3df);
	}

	public final Marker addMarker(MarkerOptions opcoes) {
		Marker marker = new Marker(markers, opcoes);
		markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions opcoes) {
		Polyline polyline = new Polyline(polylines, opcoes);
		polylines.add(polyline);
		return polyline;
	}

	public final Circle addCircle(CircleOptions opcoes) {
		return new Circle(opcoes);
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}

	public final Projection getProjection() {
		return new Projection(camera, vista, padding);
	}

	public final void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		moveStartedListener = listener;
	}

	public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
		moveListener = listener;
	}

	public final void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
		moveCanceledListener = listener;
	}

	public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
		idleListener = listener;
	}

	/** Muda a câmera na hora; o idle vem depois, pelo looper principal. */
	public final void moveCamera(CameraUpdate update) {
		CameraPosition nova = update.calculo.posicao(this);
		stopAnimation();
		iniciar(REASON_DEVELOPER_ANIMATION);
		mover(nova);
		handler.post(this::ocioso);
	}

	public final void animateCamera(CameraUpdate update) {
		animateCamera(update, DURACAO_PADRAO, null);
	}

	/** A câmera chega ao destino ao fim de durationMs (sem passos intermediários). */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		final CameraPosition nova = update.calculo.posicao(this);
		stopAnimation();
		iniciar(REASON_DEVELOPER_ANIMATION);
		callbackAnimacao = callback;
		animacao = () -> {
			CancelableCallback fim = callbackAnimacao;
			animacao = null;
			callbackAnimacao = null;
			mover(nova);
			ocioso();
			if (fim != null)
				fim.onFinish();
		};
		handler.postDelayed(animacao, durationMs);
	}

	public final void stopAnimation() {
		if (animacao == null)
			return;
		CancelableCallback cancelado = callbackAnimacao;
		handler.removeCallbacks(animacao);
		animacao = null;
		callbackAnimacao = null;
		if (moveCanceledListener != null)
			moveCanceledListener.onCameraMoveCanceled();
		if (cancelado != null)
			cancelado.onCancel();
	}

	private void iniciar(int motivo) {
		if (moveStartedListener != null)
			moveStartedListener.onCameraMoveStarted(motivo);
	}

	private void mover(CameraPosition nova) {
		camera = nova;
		if (moveListener != null)
			moveListener.onCameraMove();
	}

	private void ocioso() {
		if (idleListener != null)
			idleListener.onCameraIdle();
	}

	/** Arrastar a vista leva junto o ponto tocado: o alvo anda ao contrário do dedo. */
	private boolean tocar(MotionEvent evento) {
		if (!uiSettings.scroll)
			return false;
		float dx = evento.getX() - toqueX, dy = evento.getY() - toqueY;
		switch (evento.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				arrastando = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!arrastando) {
					if (Math.hypot(dx, dy) < ViewConfiguration.get(vista.getContext()).getScaledTouchSlop())
						return true;
					arrastando = true;
					stopAnimation();
					iniciar(REASON_GESTURE);
				}
				Projection projecao = getProjection();
				Point centro = projecao.toScreenLocation(camera.target);
				LatLng alvo = projecao.fromScreenLocation(new Point(Math.round(centro.x - dx), Math.round(centro.y - dy)));
				mover(new CameraPosition(alvo, camera.zoom, camera.tilt, camera.bearing));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (arrastando)
					ocioso();
				return true;
		}
		toqueX = evento.getX();
		toqueY = evento.getY();
		return true;
	}
}
