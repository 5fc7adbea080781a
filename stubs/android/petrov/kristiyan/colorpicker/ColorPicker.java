// Stand-in for the ColorPicker dialog (com.github.kristiyanP:colorpicker, not served by any registry
// here): a dialog with a swatch per colour given; the swatch touched is marked, and OK reports its
// position and colour (-1 and 0 when none was touched), Cancel or Back report onCancel.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPicker {

	public interface OnChooseColorListener {
		void onChooseColor(int position, int color);

		void onCancel();
	}

	private final Activity activity;
	private int[] cores = {};
	private boolean redondo;
	private String titulo;
	private OnChooseColorListener listener;
	private int escolhida = -1;

	public ColorPicker(Activity activity) {
		this.activity = activity;
	}

	public ColorPicker setRoundColorButton(boolean roundColorButton) {
		redondo = roundColorButton;
		return this;
	}

	public ColorPicker setColors(int... colors) {
		cores = colors;
		return this;
	}

	public ColorPicker setTitle(String title) {
		titulo = title;
		return this;
	}

	public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		float dp = activity.getResources().getDisplayMetrics().density;
		GridLayout grade = new GridLayout(activity);
		grade.setColumnCount(5);
		grade.setPadding((int) (12 * dp), (int) (12 * dp), (int) (12 * dp), 0);
		for (int i = 0; i < cores.length; i++) {
			final int posicao = i;
			View amostra = new View(activity);
			amostra.setBackground(amostra(cores[i], false, dp));
			amostra.setOnClickListener(v -> {
				if (escolhida >= 0)
					grade.getChildAt(escolhida).setBackground(amostra(cores[escolhida], false, dp));
				escolhida = posicao;
				v.setBackground(amostra(cores[posicao], true, dp));
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = params.height = (int) (40 * dp);
			params.setMargins((int) (6 * dp), (int) (6 * dp), (int) (6 * dp), (int) (6 * dp));
			grade.addView(amostra, params);
		}
		new AlertDialog.Builder(activity)
				.setTitle(titulo)
				.setView(grade)
				.setPositiveButton(android.R.string.ok, (d, w) -> {
					if (listener != null)
						listener.onChooseColor(escolhida, escolhida < 0 ? 0 : cores[escolhida]);
				})
				.setNegativeButton(android.R.string.cancel, (d, w) -> d.cancel())
				.setOnCancelListener(d -> {
					if (listener != null)
						listener.onCancel();
				})
				.show();
	}

	/** Redonda ou quadrada conforme setRoundColorButton; a escolhida ganha uma borda. */
	private GradientDrawable amostra(int cor, boolean marcada, float dp) {
		GradientDrawable fundo = new GradientDrawable();
		fundo.setShape(redondo ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		fundo.setColor(cor);
		if (marcada)
			fundo.setStroke((int) (3 * dp), Color.DKGRAY);
		return fundo;
	}
}
