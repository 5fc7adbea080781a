package br.com.cyverex.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Cache das imagens baixadas (icones de pagamento e categoria, foto do motorista), em memoria e em
 * arquivos PNG no cache do app. A chave e o md5 da url.
 */
public class BitmapDrawableCache {

	// Arquivos mais velhos que 7 dias sao apagados por limparArquivosAntigos
	private static final long VALIDADE_ARQUIVO = 7L * 24 * 60 * 60 * 1000;

	private static BitmapDrawableCache instance;

	private final Context ctx;
	private final File pasta;
	private final HashMap<String, BitmapDrawable> memoria = new HashMap<>();

	private BitmapDrawableCache(Context ctx) {
		this.ctx = ctx;
		this.pasta = new File(ctx.getCacheDir(), "drawables");
		pasta.mkdirs();
	}

	public static synchronized BitmapDrawableCache getInstance(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		if (instance == null || instance.ctx != appCtx) {
			instance = new BitmapDrawableCache(appCtx);
		}
		return instance;
	}

	public synchronized boolean isDrawableEmMemoria(String chave) {
		return memoria.containsKey(chave);
	}

	/**
	 * Da memoria ou, se nao estiver la, do arquivo. null quando nao ha nada salvo.
	 */
	public synchronized BitmapDrawable getDrawable(String chave) {
		BitmapDrawable drawable = memoria.get(chave);
		File arquivo = new File(pasta, chave);
		if (drawable == null && arquivo.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getPath());
			if (bitmap != null) {
				drawable = new BitmapDrawable(ctx.getResources(), bitmap);
				memoria.put(chave, drawable);
			}
		}
		return drawable;
	}

	/**
	 * Guarda uma copia da imagem: o Glide pode reciclar o bitmap que entregou.
	 */
	public synchronized void salvarDrawable(String chave, Drawable drawable) {
		int largura = drawable.getIntrinsicWidth(), altura = drawable.getIntrinsicHeight();
		if (largura <= 0 || altura <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		// O drawable pode estar numa ImageView: os limites dela voltam depois do desenho
		Rect limites = drawable.copyBounds();
		drawable.setBounds(0, 0, largura, altura);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(limites);
		memoria.put(chave, new BitmapDrawable(ctx.getResources(), bitmap));

		try (FileOutputStream out = new FileOutputStream(new File(pasta, chave))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			CrashUtil.logException(e);
		}
	}

	public synchronized void apagarDrawable(String chave) {
		memoria.remove(chave);
		new File(pasta, chave).delete();
	}

	public synchronized void limparArquivosAntigos() {
		File[] arquivos = pasta.listFiles();
		if (arquivos == null) {
			return;
		}
		long limite = System.currentTimeMillis() - VALIDADE_ARQUIVO;
		for (File arquivo : arquivos) {
			if (arquivo.lastModified() < limite) {
				arquivo.delete();
			}
		}
	}
}
