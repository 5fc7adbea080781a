package br.com.cyverex.passenger.drivermachine.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.gps.GPSDataObj;
import br.com.cyverex.passenger.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.UFSavedObj;
import br.com.cyverex.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilitários gerais do app: formatação, telefone, datas, ambiente (URL e App-Key) e mensagens.
 * Datas do servidor chegam como "yyyy-MM-dd HH:mm:ss".
 */
public class Util {

	private static final String TAG = "Util";
	private static final Locale LOCALE_BR = new Locale("pt", "BR");
	private static final String FORMATO_SERVIDOR = "yyyy-MM-dd HH:mm:ss";
	/** Termo trocado por getStringSubstituida (o mesmo escrito nos strings.xml). */
	private static final String PLACEHOLDER = "[motorista]";
	private static final String DDI_PADRAO = "55";
	private static final Pattern NUMERO_ENDERECO = Pattern.compile(",\\s*(\\d+[A-Za-z]?)\\b");

	/** Contexto da aplicação, guardado no primeiro acesso à URL/App-Key, para limparDadosAmbientes. */
	private static Context contextoApp;

	// ---------- Ambiente (res/raw/url e override do EnvironmentUtil) ----------

	public static Properties getProperties(Context context, int rawId) {
		lembrarContexto(context);
		Properties properties = new Properties();
		try (InputStream in = context.getResources().openRawResource(rawId)) {
			properties.load(in);
		} catch (Exception e) {
			log("Erro ao ler properties: " + e.getMessage());
		}
		return properties;
	}

	/** URL base do build (chave "url"), sem o override salvo. */
	public static String getPropertiesURL(Context context) {
		return getProperties(context, R.raw.url).getProperty("url", "").trim();
	}

	/** URL base efetiva: o ambiente salvo pelo EnvironmentUtil ou a do build. */
	public static String getURL(Context context) {
		lembrarContexto(context);
		String url = EnvironmentUtil.getEnvironmentUrl(context);
		return ehVazio(url) ? getPropertiesURL(context) : url;
	}

	public static String getAppKey(Context context) {
		lembrarContexto(context);
		String appKey = EnvironmentUtil.getEnvironmentAppKey(context);
		return ehVazio(appKey) ? getProperties(context, R.raw.url).getProperty("appkey", "").trim() : appKey;
	}

	public static String getURLSMS(Context context) {
		// Com um ambiente escolhido (EnvironmentUtil), o SMS vai para o mesmo servidor dele
		String ambiente = EnvironmentUtil.getEnvironmentUrl(context);
		if (!ehVazio(ambiente))
			return ambiente.replace("api/", "sms/");
		return getProperties(context, R.raw.url).getProperty("urlsms", "").trim();
	}

	/** Tipo da bandeira do build (chave "tipobandeira", códigos do TipoBandeiraEnum); sem ela, táxi. */
	private static String getTipoBandeira(Context context) {
		return getProperties(context, R.raw.url).getProperty("tipobandeira", TipoBandeiraEnum.TAXI.getData()).trim();
	}

	public static boolean isMotoTaxi(Context context) {
		return TipoBandeiraEnum.MOTOTAXI.getData().equalsIgnoreCase(getTipoBandeira(context));
	}

	public static boolean isTaxiExecutivo(Context context) {
		return TipoBandeiraEnum.EXECUTIVO.getData().equalsIgnoreCase(getTipoBandeira(context));
	}

	/**
	 * Após trocar de ambiente, configuração, login, corrida, pagamento e históricos salvos pertencem ao
	 * servidor anterior e são apagados (sem abrir tela, ao contrário do doLogout). Sem contexto
	 * conhecido ainda nesta execução, nada é apagado.
	 */
	public static void limparDadosAmbientes() {
		Context ctx = contextoApp;
		if (ctx == null)
			return;
		ClienteSetupObj.carregar(ctx).apagar(ctx);
		SolicitacaoSetupObj.carregar(ctx).apagar(ctx);
		NovaSolicitacaoSetupObj.carregar(ctx).limpar(ctx);
		FormaPagamentoSetupObj.carregar(ctx).apagar(ctx);
		ClienteCartoesObj.getInstance(ctx).setCartoes(null);
		ClienteHistoricoObj.getInstance(ctx).apagar(ctx);
		UFSavedObj.carregar(ctx).apagar(ctx);
	}

	private static void lembrarContexto(Context context) {
		if (context != null && context.getApplicationContext() != null)
			contextoApp = context.getApplicationContext();
	}

	public static String getFotoUrlPeloId(Context context, String fotoId) {
		if (ehVazio(fotoId))
			return null;
		return getURL(context) + "foto?id=" + fotoId;
	}

	// ---------- Textos ----------

	public static boolean ehVazio(String texto) {
		return texto == null || texto.trim().isEmpty();
	}

	public static boolean ehVazio(Object[] lista) {
		return lista == null || lista.length == 0;
	}

	public static boolean ehVazio(Collection<?> lista) {
		return lista == null || lista.isEmpty();
	}

	public static boolean ehVazio(Map<?, ?> mapa) {
		return mapa == null || mapa.isEmpty();
	}

	public static String getSafeString(CharSequence texto) {
		return texto == null ? "" : texto.toString();
	}

	public static String getStringInicialMaiuscula(String texto) {
		if (ehVazio(texto))
			return texto;
		return texto.substring(0, 1).toUpperCase(LOCALE_BR) + texto.substring(1);
	}

	/** A string com o termo do motorista conforme o tipo da bandeira (táxi, moto ou executivo). */
	public static String getStringSubstituida(Context context, int stringId) {
		String termo = isMotoTaxi(context) ? "mototaxista" : (isTaxiExecutivo(context) ? "motorista" : "taxista");
		return context.getString(stringId).replace(PLACEHOLDER, termo);
	}

	public static Spanned getSpannedStringFromHtml(String html) {
		return html == null ? null : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
	}

	public static String apenasAlfanumericos(String texto) {
		return texto == null ? "" : texto.replaceAll("[^A-Za-z0-9]", "");
	}

	public static boolean ehEmailValido(String email) {
		return !ehVazio(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean ehNumeroValido(String numero) {
		try {
			Integer.parseInt(numero.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String md5(String texto) {
		if (texto == null)
			return "";
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			return "";
		}
	}

	// ---------- Endereço ----------

	/** Endereço sem espaços repetidos, cortado em tamanhoMaximo caracteres. */
	public static String addressCompressor(String endereco, int tamanhoMaximo) {
		if (endereco == null)
			return null;
		String compacto = endereco.trim().replaceAll("\\s+", " ");
		return compacto.length() > tamanhoMaximo ? compacto.substring(0, tamanhoMaximo) : compacto;
	}

	/** "Rua X, 123 - Centro" vira "Rua X". */
	public static String retirarNumeroEndereco(String endereco) {
		if (endereco == null)
			return null;
		Matcher m = NUMERO_ENDERECO.matcher(endereco);
		return m.find() ? endereco.substring(0, m.start()).trim() : endereco;
	}

	/** "Rua X, 123 - Centro" vira "123"; sem número, "". */
	public static String retornarNumeroEndereco(String endereco) {
		if (endereco == null)
			return "";
		Matcher m = NUMERO_ENDERECO.matcher(endereco);
		return m.find() ? m.group(1) : "";
	}

	// ---------- Telefone ----------

	public static String sanitizaNumeroTelefone(String telefone) {
		return telefone == null ? "" : telefone.replaceAll("\\D", "");
	}

	/** "(21) 98765-4321" vira "+5521987654321": sem zeros à esquerda e com o DDI do Brasil. */
	public static String formataNumeroTelefoneInternacionalSemZeros(Context context, String telefone) {
		String numero = sanitizaNumeroTelefone(telefone).replaceFirst("^0+", "");
		return "+" + (numero.length() <= 11 ? DDI_PADRAO : "") + numero;
	}

	/** Login por telefone: só dígitos, com o zero antes do DDD ("(21) 98765-4321" vira "021987654321"). */
	public static String obterTelefoneFormatadoComZero(String telefone) {
		String numero = sanitizaNumeroTelefone(telefone);
		return numero.isEmpty() || numero.startsWith("0") ? numero : "0" + numero;
	}

	/** Texto só com dígitos e caracteres da máscara, com ao menos um dígito. */
	public static boolean isTelefoneComMascara(String texto) {
		return texto != null && texto.matches("[()\\s-]*\\d[\\d()\\s-]*");
	}

	/** Telefone com DDD: 10 ou 11 dígitos. */
	public static boolean validarTelefoneFormatado(String telefone) {
		int digitos = sanitizaNumeroTelefone(telefone).length();
		return digitos == 10 || digitos == 11;
	}

	public static boolean validarTelefone(String telefone) {
		return telefone != null && telefone.matches("\\d{8,15}");
	}

	/** Máscara "(DD) NNNN-NNNN" ou "(DD) NNNNN-NNNN", montada conforme se digita. */
	public static void aplicarMascaraTelefone(Editable editable) {
		String d = sanitizaNumeroTelefone(editable.toString());
		if (d.length() > 11)
			d = d.substring(0, 11);
		String mascara;
		if (d.length() <= 2) {
			mascara = d.isEmpty() ? "" : "(" + d;
		} else {
			int corte = d.length() == 11 ? 7 : 6;
			mascara = "(" + d.substring(0, 2) + ") " + (d.length() <= corte ? d.substring(2)
					: d.substring(2, corte) + "-" + d.substring(corte));
		}
		// Só altera se mudou, senão o TextWatcher entraria em loop
		if (!mascara.equals(editable.toString()))
			editable.replace(0, editable.length(), mascara);
	}

	// ---------- Valores ----------

	private static String formatarNumero(double valor, int casas, boolean fixarCasas) {
		StringBuilder padrao = new StringBuilder("#,##0");
		if (casas > 0)
			padrao.append('.');
		for (int i = 0; i < casas; i++)
			padrao.append(fixarCasas ? '0' : '#');
		return new DecimalFormat(padrao.toString(), new DecimalFormatSymbols(LOCALE_BR)).format(valor);
	}

	/** "4,8"; com fixarCasas sempre mostra as casas ("5,0"); valor nulo devolve "". */
	public static String getNumberFormattedValue(Double valor, int casas, boolean fixarCasas) {
		return valor == null ? "" : formatarNumero(valor, casas, fixarCasas);
	}

	/** "R$ 1.234,50"; valor nulo devolve null. */
	public static String formatarMoeda(Double valor, String siglaMoeda) {
		if (valor == null)
			return null;
		String numero = formatarNumero(valor, 2, true);
		return ehVazio(siglaMoeda) ? numero : siglaMoeda + " " + numero;
	}

	/** Valor em texto ("12.5") formatado como formatarMoeda; apenasValor omite a sigla. */
	public static String getCurrencyValue(String valor, String siglaMoeda, boolean apenasValor) {
		try {
			return formatarMoeda(Double.parseDouble(valor.trim().replace(',', '.')), apenasValor ? null : siglaMoeda);
		} catch (Exception e) {
			return valor;
		}
	}

	public static String getValorDinheiroFormatado(Context context, String siglaMoeda, Float valor) {
		return formatarMoeda(valor == null ? null : valor.doubleValue(), siglaMoeda);
	}

	/** Abaixo de 1 km devolve os metros ("400"), senão os km com uma casa ("2,5"); a unidade fica com quem chama. */
	public static String formatarKilometragem(Double km) {
		if (km < 1)
			return String.valueOf(Math.round(km * 1000));
		return formatarNumero(km, 1, true);
	}

	/** Distância em metros: "350 m" ou "2,5 km". */
	public static String getDistanciaFormatada(Double metros) {
		if (metros == null)
			return "";
		if (metros < 1000)
			return Math.round(metros) + " m";
		return formatarNumero(metros / 1000, 1, true) + " km";
	}

	/** Distância em metros entre dois pontos (haversine). */
	public static double calcularDistanciaMetrosByLongLat(LatLng origem, LatLng destino) {
		double raioTerra = 6371000;
		double dLat = Math.toRadians(destino.latitude - origem.latitude);
		double dLng = Math.toRadians(destino.longitude - origem.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(origem.latitude)) * Math.cos(Math.toRadians(destino.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return raioTerra * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------- Posição ----------

	private static boolean invalidPosition(Double lat, Double lng) {
		return lat == null || lng == null || (lat == 0 && lng == 0);
	}

	public static boolean invalidPosition(Location location) {
		return location == null || invalidPosition(location.getLatitude(), location.getLongitude());
	}

	public static boolean invalidPosition(GPSDataObj gps) {
		return gps == null || invalidPosition(gps.getLatitude(), gps.getLongitude());
	}

	public static boolean invalidPosition(EnderecoObj endereco) {
		return endereco == null || invalidPosition(endereco.getLat(), endereco.getLng());
	}

	public static boolean invalidPosition(LatLng latLng) {
		return latLng == null || invalidPosition(latLng.latitude, latLng.longitude);
	}

	// ---------- Datas e tempo ----------

	private static String formatar(Date data, String padrao) {
		return data == null ? "" : new SimpleDateFormat(padrao, LOCALE_BR).format(data);
	}

	/** Data do servidor ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" ou "yyyy-MM-dd"); inválida devolve null. */
	public static Date getDateFromString(String data) {
		if (ehVazio(data))
			return null;
		for (String padrao : new String[]{FORMATO_SERVIDOR, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(padrao, LOCALE_BR).parse(data.trim());
			} catch (ParseException ignored) {
			}
		}
		return null;
	}

	public static String getSQLDate(Date data) {
		return formatar(data, "yyyy-MM-dd");
	}

	public static String getStrTime(Date data) {
		return formatar(data, "HH:mm");
	}

	/** "dd/MM/yyyy HH:mm" de uma data do servidor; inválida devolve "". */
	public static String getDataFormatada(String data) {
		return formatar(getDateFromString(data), "dd/MM/yyyy HH:mm");
	}

	public static String formataDiaMesAnoHoraMinuto(String data) {
		return getDataFormatada(data);
	}

	/** "yyyy-MM" vira "Maio de 2024". */
	public static String formataMesAno(String anoMes) {
		return getStringInicialMaiuscula(formatar(getDateFromString(anoMes + "-01"), "MMMM 'de' yyyy"));
	}

	public static String getDataDiaMesAnoHora(Context context, Date data) {
		return formatar(data, "dd/MM/yyyy HH:mm");
	}

	public static String getDataHoraFormatada(Context context, Date data) {
		return getDataDiaMesAnoHora(context, data);
	}

	/** "Sex, 10 de mai. às 14:30" */
	public static String getDataSemanaDiaMesHora(Context context, Date data) {
		return getStringInicialMaiuscula(formatar(data, "EEE, dd 'de' MMM 'às' HH:mm"));
	}

	/** Segundos em texto ("90") para "2 min" ou "1 h 5 min"; texto inválido devolve "". */
	public static String formataTempo(Context context, String segundos) {
		try {
			int minutos = (int) Math.ceil(Double.parseDouble(segundos) / 60);
			if (minutos < 60)
				return minutos + " min";
			return minutos / 60 + " h" + (minutos % 60 > 0 ? " " + minutos % 60 + " min" : "");
		} catch (Exception e) {
			return "";
		}
	}

	/** Duração entre duas datas do servidor, como formataTempo; sem uma delas, "". */
	public static String calcularTempoTotal(Context context, String inicio, String fim) {
		Date dataInicio = getDateFromString(inicio), dataFim = getDateFromString(fim);
		if (dataInicio == null || dataFim == null || dataFim.before(dataInicio))
			return "";
		return formataTempo(context, String.valueOf((dataFim.getTime() - dataInicio.getTime()) / 1000));
	}

	/** Contagem regressiva "mm:ss". */
	public static String obterTempoEmMinutos(int segundos) {
		return String.format(Locale.US, "%02d:%02d", segundos / 60, segundos % 60);
	}

	/** Push com data de expiração já passada; sem data (ou inválida) não expira. */
	public static boolean pushIsExpired(String dataExpiracao) {
		Date expiracao = getDateFromString(dataExpiracao);
		return expiracao != null && expiracao.before(new Date());
	}

	// ---------- Visual ----------

	/** Id do recurso de cor que o atributo do tema aponta (0 se não houver). */
	public static int getAttributeColor(Context context, int attr) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}

	private static Typeface getFonte(Context context, int fonteId, int estilo) {
		try {
			return Typeface.create(ResourcesCompat.getFont(context, fonteId), estilo);
		} catch (Exception e) {
			return Typeface.defaultFromStyle(estilo);
		}
	}

	public static Typeface getCustomFontMedium(Context context) {
		return getFonte(context, R.font.source_sans_pro, Typeface.NORMAL);
	}

	public static Typeface getCustomFontBold(Context context) {
		return getFonte(context, R.font.source_sans_pro_semibold, Typeface.BOLD);
	}

	public static Typeface getCustomFontSourceSansProBold(Context context) {
		return getFonte(context, R.font.source_sans_pro, Typeface.BOLD);
	}

	public static Typeface getCustomFontNextHeavy(Context context) {
		return getFonte(context, R.font.source_sans_pro_semibold, Typeface.BOLD);
	}

	public static Typeface getCustomFontNextCondensedHeavy(Context context) {
		return getFonte(context, R.font.source_sans_pro_semibold, Typeface.BOLD);
	}

	/** Desenha o layout do marcador num bitmap. */
	public static BitmapDrawable generateMarker(Context context, int layoutId) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int largura = Math.max(1, view.getMeasuredWidth()), altura = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, largura, altura);
		Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Marca ou desmarca; o estado fica na tag (Boolean) da imagem. */
	public static void definirCheckbox(Context context, ImageView imageView, boolean marcado) {
		imageView.setTag(marcado);
		imageView.setImageResource(marcado ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
	}

	/** Inverte a tag da imagem e a imagem junto. */
	public static void atualizarCheckbox(Context context, ImageView imageView) {
		definirCheckbox(context, imageView, !Boolean.TRUE.equals(imageView.getTag()));
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** A activity do contexto ainda está aberta (não finalizando nem destruída). */
	public static boolean isRunning(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
	}

	// ---------- Mensagens ----------

	public static ProgressDialog getProgressDialog(Context context) {
		return new ProgressDialog(context);
	}

	public static void showToast(Context context, int mensagemId, int duracao) {
		Toast.makeText(context, mensagemId, duracao).show();
	}

	/**
	 * Diálogo central. Os botões fecham o diálogo; o negativo, o voltar e o toque fora chamam
	 * negativo. aoFechar é chamado em qualquer fechamento.
	 */
	private static AlertDialog mostrarDialogo(Context context, String titulo, String mensagem, int icone, boolean cancelavel,
											  String tituloPositivo, ICallback positivo, String tituloNegativo, ICallback negativo,
											  ICallback aoFechar) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setCancelable(cancelavel)
				.setPositiveButton(ehVazio(tituloPositivo) ? context.getString(R.string.ok) : tituloPositivo, (dialog, which) -> {
					if (positivo != null) positivo.callback(mensagem, null);
				});
		if (icone != 0)
			builder.setIcon(icone);
		if (tituloNegativo != null)
			builder.setNegativeButton(tituloNegativo, (dialog, which) -> {
				if (negativo != null) negativo.callback(mensagem, null);
			});
		if (negativo != null)
			builder.setOnCancelListener(dialog -> negativo.callback(mensagem, null));
		if (aoFechar != null)
			builder.setOnDismissListener(dialog -> aoFechar.callback(mensagem, null));
		return builder.show();
	}

	public static AlertDialog showMessageAviso(Context context, int mensagemId) {
		return showMessageAviso(context, context.getString(mensagemId), null);
	}

	/** callback roda quando o aviso é fechado, por OK ou voltar. */
	public static void showMessageAviso(Context context, int mensagemId, ICallback callback) {
		showMessageAviso(context, context.getString(mensagemId), callback);
	}

	public static void showMessageAviso(Context context, String mensagem) {
		showMessageAviso(context, mensagem, null);
	}

	public static AlertDialog showMessageAviso(Context context, String mensagem, ICallback callback) {
		return mostrarDialogo(context, context.getString(R.string.aviso), mensagem, 0, true,
				null, null, null, null, callback);
	}

	/** Confirmação: ok roda só no OK; com exibirCancelar aparece o botão cancelar, que chama cancelar. */
	public static void showMessageAviso(Context context, String mensagem, boolean exibirCancelar, ICallback ok, ICallback cancelar) {
		mostrarDialogo(context, context.getString(R.string.aviso), mensagem, 0, true,
				null, ok, exibirCancelar ? context.getString(R.string.cancelar) : null, cancelar, null);
	}

	public static void showMessage(Context context, int tituloId, int icone, int mensagemId) {
		showMessage(context, context.getString(tituloId), icone, context.getString(mensagemId));
	}

	public static void showMessage(Context context, String titulo, int icone, String mensagem) {
		mostrarDialogo(context, titulo, mensagem, icone, true, null, null, null, null, null);
	}

	/** Mensagem com duas ações; aqui a mensagem vem antes do título. */
	public static void showMessage(Context context, String mensagem, int icone, String titulo, boolean cancelavel,
								   String tituloPositivo, ICallback positivo, String tituloNegativo, ICallback negativo) {
		mostrarDialogo(context, titulo, mensagem, icone, cancelavel, tituloPositivo, positivo, tituloNegativo, negativo, null);
	}

	// ---------- Log ----------

	public static void log(String mensagem) {
		Log.d(TAG, String.valueOf(mensagem));
	}

	/** Evento do Firebase Analytics com categoria como nome; falhas do analytics não afetam o app. */
	public static void logFAEvent(FirebaseAnalytics analytics, String categoria, String acao, String label, Long valor) {
		if (analytics == null || ehVazio(categoria))
			return;
		try {
			Bundle params = new Bundle();
			params.putString("acao", acao);
			if (label != null) params.putString("label", label);
			if (valor != null) params.putLong(FirebaseAnalytics.Param.VALUE, valor);
			String nome = categoria.replaceAll("[^A-Za-z0-9_]", "_");
			analytics.logEvent(nome.length() > 40 ? nome.substring(0, 40) : nome, params);
		} catch (Throwable t) {
			log("logFAEvent: " + t.getMessage());
		}
	}
}
