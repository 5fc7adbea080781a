package br.com.calnovan.mapa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.cyverex.passenger.drivermachine.util.IBasicCallback;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Janelas com o endereco de cada marcador, desenhadas numa camada sobre o mapa (container, do
 * tamanho do mapa). A ancora (x, y) e o ponto da janela, em fracoes da sua largura e altura, que
 * fica sobre o marcador: (-0.1, 0.5) poe a janela a direita, (0.5, 1.7) acima.
 */
public class EnderecoViewManager {

	private static final long DURACAO_ANIMACAO = 150;

	private static class Janela {
		final TextView view;
		float ancoraX = -0.10f, ancoraY = 0.5f;

		Janela(TextView view) {
			this.view = view;
		}
	}

	private final Context ctx;
	private final ConstraintLayout container;
	private final GoogleMap mapa;
	private final Map<Marker, Janela> janelas = new LinkedHashMap<>();
	private boolean exibindo;

	public EnderecoViewManager(Context ctx, ConstraintLayout container, GoogleMap mapa) {
		this.ctx = ctx;
		this.container = container;
		this.mapa = mapa;
	}

	/**
	 * Cria ou atualiza a janela do marcador. Com km e minutos, eles vao numa segunda linha. O toque
	 * chama onClick; o tamanho da janela (px) vai para onSize.
	 */
	public void createView(Marker marker, String texto, Float km, Integer minutos, IBasicCallback onClick, ISimpleCallback<Point> onSize) {
		Janela janela = janelas.get(marker);
		if (janela == null) {
			janela = new Janela(criarTextView());
			janela.view.setVisibility(exibindo ? View.VISIBLE : View.INVISIBLE);
			container.addView(janela.view, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
			janelas.put(marker, janela);
		}
		String conteudo = texto == null ? "" : texto;
		if (km != null && minutos != null) {
			conteudo += String.format(Locale.getDefault(), "\n%.1f km · %d min", km, minutos);
		}
		janela.view.setText(conteudo);
		janela.view.setOnClickListener(onClick == null ? null : v -> onClick.callback());
		janela.view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		if (onSize != null) {
			onSize.callback(new Point(janela.view.getMeasuredWidth(), janela.view.getMeasuredHeight()));
		}
		posicionar(marker, janela, false);
	}

	public void removeMarkerView(Marker marker) {
		Janela janela = janelas.remove(marker);
		if (janela != null) {
			container.removeView(janela.view);
		}
	}

	/**
	 * As janelas comecam invisiveis; daqui em diante aparecem.
	 */
	public void exibirViews() {
		exibindo = true;
		for (Map.Entry<Marker, Janela> item : janelas.entrySet()) {
			item.getValue().view.setVisibility(View.VISIBLE);
			posicionar(item.getKey(), item.getValue(), false);
		}
	}

	public void limpar() {
		for (Janela janela : janelas.values()) {
			container.removeView(janela.view);
		}
		janelas.clear();
	}

	/**
	 * Recoloca as janelas sobre os marcadores depois que a camera anda.
	 */
	public void reposicionarMarcadores(boolean animar) {
		for (Map.Entry<Marker, Janela> item : janelas.entrySet()) {
			posicionar(item.getKey(), item.getValue(), animar);
		}
	}

	public void setAncoraJanela(Marker marker, float ancoraX, float ancoraY, boolean reposicionar) {
		Janela janela = janelas.get(marker);
		if (janela == null) {
			return;
		}
		janela.ancoraX = ancoraX;
		janela.ancoraY = ancoraY;
		if (reposicionar) {
			posicionar(marker, janela, true);
		}
	}

	private void posicionar(Marker marker, Janela janela, boolean animar) {
		Point ponto = mapa.getProjection().toScreenLocation(marker.getPosition());
		float x = ponto.x - janela.ancoraX * janela.view.getMeasuredWidth();
		float y = ponto.y - janela.ancoraY * janela.view.getMeasuredHeight();
		if (animar && janela.view.getVisibility() == View.VISIBLE) {
			janela.view.animate().x(x).y(y).setDuration(DURACAO_ANIMACAO);
		} else {
			janela.view.animate().cancel();
			janela.view.setX(x);
			janela.view.setY(y);
		}
	}

	private TextView criarTextView() {
		int padding = (int) StyleUtil.convertDpToPx(ctx, 8);
		TextView view = new TextView(ctx);
		view.setPadding(padding, padding / 2, padding, padding / 2);
		view.setMaxWidth((int) StyleUtil.convertDpToPx(ctx, 180));
		view.setMaxLines(3);
		view.setTextColor(Color.BLACK);
		GradientDrawable fundo = new GradientDrawable();
		fundo.setColor(Color.WHITE);
		fundo.setCornerRadius(padding / 2f);
		view.setBackground(fundo);
		view.setElevation(padding / 2f);
		return view;
	}
}
