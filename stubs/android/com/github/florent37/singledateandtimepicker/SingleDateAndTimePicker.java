// Stand-in for SingleDateAndTimePicker (com.github.florent37:singledateandtimepicker, not served by
// any registry here): three wheels (day from today on, hour, minute) that hold a date kept from the
// min date on, and report each date the user picks to the OnDateChangedListeners.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleDateAndTimePicker extends LinearLayout {
	private static final int DIAS = 365;

	public interface OnDateChangedListener {
		void onDateChanged(String displayed, Date date);
	}

	private final List<OnDateChangedListener> listeners = new ArrayList<>();
	private final Calendar hoje = Calendar.getInstance();
	private final NumberPicker dia, hora, minuto;
	private Date data = new Date(), minDate;

	public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicioDoDia(hoje);
		String[] dias = new String[DIAS];
		SimpleDateFormat formato = new SimpleDateFormat("EEE dd MMM");
		Calendar c = (Calendar) hoje.clone();
		for (int i = 0; i < DIAS; i++, c.add(Calendar.DAY_OF_YEAR, 1))
			dias[i] = formato.format(c.getTime());
		dia = roda(dias);
		hora = roda(new String[24]);
		minuto = roda(new String[60]);
		definir(data);
	}

	private NumberPicker roda(String[] nomes) {
		NumberPicker roda = new NumberPicker(getContext());
		roda.setMinValue(0);
		roda.setMaxValue(nomes.length - 1);
		if (nomes[0] != null)
			roda.setDisplayedValues(nomes);
		roda.setOnValueChangedListener((r, antes, agora) -> escolhida());
		addView(roda, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return roda;
	}

	private static Calendar inicioDoDia(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Data montada pelas rodas, levada para dentro dos limites e avisada aos listeners. */
	private void escolhida() {
		Calendar c = (Calendar) hoje.clone();
		c.add(Calendar.DAY_OF_YEAR, dia.getValue());
		c.set(Calendar.HOUR_OF_DAY, hora.getValue());
		c.set(Calendar.MINUTE, minuto.getValue());
		definir(c.getTime());
		String exibida = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(data);
		for (OnDateChangedListener listener : listeners)
			listener.onDateChanged(exibida, getDate());
	}

	private void definir(Date nova) {
		if (minDate != null && nova.before(minDate))
			nova = minDate;
		data = new Date(nova.getTime());
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		hora.setValue(c.get(Calendar.HOUR_OF_DAY));
		minuto.setValue(c.get(Calendar.MINUTE));
		// Dias entre as meias-noites; o arredondamento absorve a hora do horário de verão.
		long dias = Math.round((inicioDoDia(c).getTimeInMillis() - hoje.getTimeInMillis()) / 86400000.0);
		dia.setValue((int) Math.max(0, Math.min(DIAS - 1, dias)));
	}

	public void setDefaultDate(Date date) {
		definir(date);
	}

	public void setMinDate(Date date) {
		minDate = date;
		definir(data);
	}

	public Date getDate() {
		return new Date(data.getTime());
	}

	public void addOnDateChangedListener(OnDateChangedListener listener) {
		listeners.add(listener);
	}
}
