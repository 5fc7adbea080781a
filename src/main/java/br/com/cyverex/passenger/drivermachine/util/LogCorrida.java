package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log da corrida atual, para diagnostico: uma linha com data e hora por mensagem, num arquivo do
 * app que comeca de novo a cada corrida solicitada.
 */
public class LogCorrida {

	private static final String ARQUIVO = "log_corrida.txt";
	private static LogCorrida instance;

	public static synchronized LogCorrida getInstance() {
		if (instance == null) {
			instance = new LogCorrida();
		}
		return instance;
	}

	/**
	 * Apaga o log da corrida anterior.
	 */
	public synchronized void criarNovoLogCorrida(Context ctx) {
		new File(ctx.getFilesDir(), ARQUIVO).delete();
		registrarMensagem(ctx, "Nova corrida solicitada");
	}

	public synchronized void registrarMensagem(Context ctx, String mensagem) {
		String linha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()) + " - " + mensagem;
		Log.d("LogCorrida", linha);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(ctx.getFilesDir(), ARQUIVO), true), StandardCharsets.UTF_8)) {
			writer.write(linha + "\n");
		} catch (IOException e) {
			CrashUtil.logException(e);
		}
	}
}
