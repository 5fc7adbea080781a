/*
 * Date-picking dialog that places one NumberPicker per calendar field in the layout's main
 * LinearLayout, choosing the fields from the layout id. When OK is pressed, it hands the chosen
 * Calendar to an OnDateSetListener. SliderContainer owns the working Calendar. Every picker change
 * goes through alterar, which sets the field, clamps the date to the optional min and max, resyncs
 * every picker's range and value, and refreshes the title. The container must exist before
 * setTitle reads its time.
 */
package br.com.cyverex.passenger.drivermachine.util.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.util.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

/**
 * Dialogo para escolher uma data. O layout traz o titulo (dateSliderTitleText) e um LinearLayout
 * vazio (dateSliderMainLayout), onde entram um seletor por campo da data e os botoes. Os campos
 * dependem do layout: mes e ano no do cartao, data e hora no de agendamento, data nos outros.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final SliderContainer mContainer;
	protected TextView mTitleText;
	private final OnDateSetListener onDateSetListener;

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime) {
		this(context, layoutID, l, initialTime, null, null);
	}

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.onDateSetListener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutID);
		mTitleText = findViewById(R.id.dateSliderTitleText);
		LinearLayout principal = findViewById(R.id.dateSliderMainLayout);

		int[] campos;
		if (layoutID == R.layout.creditcarddateslider) {
			campos = new int[]{Calendar.MONTH, Calendar.YEAR};
		} else if (layoutID == R.layout.datetimeslider) {
			campos = new int[]{Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
		} else {
			campos = new int[]{Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
		}
		// The container adds its row of pickers to the main layout here, so the OK button added
		// afterwards lands below it.
		mContainer = new SliderContainer(principal, campos, initialTime, minTime, maxTime);

		Button btnOk = new Button(context);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(v -> {
			if (onDateSetListener != null) {
				// getTime hands over a clone, so a listener that changes it does not move the
				// dialog's date.
				onDateSetListener.onDateSet(DateSlider.this, getTime());
			}
			dismiss();
		});
		principal.addView(btnOk);

		setTitle();
	}

	protected Calendar getTime() {
		return mContainer.getTime();
	}

	protected void setTitle() {
		if (mTitleText != null) {
			Calendar time = getTime();
			mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %td/%tm/%tY", time, time, time));
		}
	}

	/**
	 * Os seletores dos campos e a data escolhida, sempre dentro de minTime e maxTime quando dados.
	 */
	protected class SliderContainer {

		private final Calendar time;
		private final Calendar minTime, maxTime;
		private final int[] campos;
		private final NumberPicker[] seletores;

		SliderContainer(LinearLayout principal, int[] campos, Calendar initialTime, Calendar minTime, Calendar maxTime) {
			// The Calendar is cloned so that picker changes never alter the caller's Calendar.
			// With no initial time, it starts at the current moment.
			this.time = (Calendar) (initialTime != null ? initialTime : Calendar.getInstance()).clone();
			this.minTime = minTime;
			this.maxTime = maxTime;
			this.campos = campos;
			this.seletores = new NumberPicker[campos.length];

			LinearLayout linha = new LinearLayout(principal.getContext());
			for (int i = 0; i < campos.length; i++) {
				final int campo = campos[i];
				NumberPicker seletor = new NumberPicker(principal.getContext());
				seletor.setOnValueChangedListener((picker, antigo, novo) -> alterar(campo, novo));
				if (campo == Calendar.MINUTE) {
					// With MINUTEINTERVAL 5 there are 12 labels, "00" to "55". The picker value is
					// the label index, so index 7 means 35 minutes.
					String[] rotulos = new String[60 / TimeLabeler.MINUTEINTERVAL];
					for (int m = 0; m < rotulos.length; m++) {
						rotulos[m] = String.format("%02d", m * TimeLabeler.MINUTEINTERVAL);
					}
					seletor.setMaxValue(rotulos.length - 1);
					seletor.setDisplayedValues(rotulos);
				}
				seletores[i] = seletor;
				linha.addView(seletor, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			principal.addView(linha);
			limitar();
			atualizarSeletores();
		}

		public Calendar getTime() {
			return (Calendar) time.clone();
		}

		private void alterar(int campo, int valor) {
			if (campo == Calendar.MONTH) {
				// O mes aparece de 1 a 12; o dia passa ao ultimo do mes quando nao existe nele
				int dia = time.get(Calendar.DAY_OF_MONTH);
				// The day goes to 1 before the month changes so the Calendar cannot overflow.
				// Otherwise, moving from day 31 to February would land in March.
				time.set(Calendar.DAY_OF_MONTH, 1);
				time.set(Calendar.MONTH, valor - 1);
				time.set(Calendar.DAY_OF_MONTH, Math.min(dia, time.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} else if (campo == Calendar.MINUTE) {
				time.set(Calendar.MINUTE, valor * TimeLabeler.MINUTEINTERVAL);
			} else {
				time.set(campo, valor);
			}
			// All pickers are resynced because one change can alter others, such as a new month
			// changing the day range or clamping moving every field.
			limitar();
			atualizarSeletores();
			setTitle();
		}

		private void limitar() {
			if (minTime != null && time.before(minTime)) {
				// Clamping copies the whole instant, so every field, not only the one just
				// changed, jumps to the limit.
				time.setTimeInMillis(minTime.getTimeInMillis());
			}
			if (maxTime != null && time.after(maxTime)) {
				time.setTimeInMillis(maxTime.getTimeInMillis());
			}
		}

		private void atualizarSeletores() {
			// Without limits, the year range runs from 100 years before to 20 years after the
			// current year.
			int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
			for (int i = 0; i < campos.length; i++) {
				NumberPicker seletor = seletores[i];
				int min, max, valor = time.get(campos[i]);
				switch (campos[i]) {
					case Calendar.DAY_OF_MONTH:
						min = 1;
						max = time.getActualMaximum(Calendar.DAY_OF_MONTH);
						break;
					case Calendar.MONTH:
						min = 1;
						max = 12;
						// Calendar months run from 0 to 11 and are shown as 1 to 12, so MONTH 2
						// shows as 3.
						valor++;
						break;
					case Calendar.YEAR:
						min = minTime != null ? minTime.get(Calendar.YEAR) : anoAtual - 100;
						max = maxTime != null ? maxTime.get(Calendar.YEAR) : anoAtual + 20;
						break;
					case Calendar.MINUTE:
						min = 0;
						max = 60 / TimeLabeler.MINUTEINTERVAL - 1;
						// Minutes off the 5-minute grid are truncated for display: 37 shows index
						// 7, "35". The Calendar keeps 37 until that picker is moved.
						valor /= TimeLabeler.MINUTEINTERVAL;
						break;
					default:
						min = 0;
						max = 23;
				}
				// The range is set before the value, so the new value is within the picker's
				// bounds.
				seletor.setMinValue(min);
				seletor.setMaxValue(max);
				seletor.setValue(valor);
			}
		}
	}
}
