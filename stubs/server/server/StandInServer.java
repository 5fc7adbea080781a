/*
 * Stand-in for the passenger app's backend, which can't be had. A small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that keeps its state in memory and answers the paths the app's services call under
 * /api/, the SMS service under /sms/ and the self-service login at the root. Replies are JSON objects with
 * success, errorMessage, erros, validationErrors and response; an unknown path gets HTTP 404.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	// tabelas fixas: UFs (id, sigla, nome) e cidades (id, nome, uf_id, lat, lng, bandeira que atende)
	static final String[][] UFS = {{"1", "SP", "São Paulo"}, {"2", "RJ", "Rio de Janeiro"}, {"3", "MG", "Minas Gerais"}};
	static final String[][] CIDADES = {{"1", "São Paulo", "1", "-23.5505", "-46.6333", "1"}, {"2", "Campinas", "1", "-22.9056", "-47.0608", ""},
			{"3", "Rio de Janeiro", "2", "-22.9068", "-43.1729", "2"}, {"4", "Niterói", "2", "-22.8832", "-43.1034", ""}, {"5", "Belo Horizonte", "3", "-19.9167", "-43.9345", "3"}};
	// id, nome, descrição, passageiros, bandeirada, preço por km
	static final String[][] CATEGORIAS = {{"1", "Comum", "Carro de passeio", "4", "5.00", "2.20"}, {"2", "Executivo", "Sedã executivo", "4", "8.00", "3.10"}, {"3", "Van", "Até 7 passageiros", "7", "10.00", "3.60"}};
	// tipo, nome, desconto %
	static final String[][] PAGAMENTOS = {{"D", "Dinheiro", "0"}, {"C", "Cartão de crédito", "0"}, {"A", "Cartão no app", "0"}, {"I", "Pix", "5"}, {"T", "E-ticket", "0"}};
	// id, nome, telefone, categoria, modelo, cor, placa
	static final String[][] TAXISTAS = {{"1", "João Silva", "11987654321", "1", "Toyota Corolla", "Prata", "ABC1D23"}, {"2", "Maria Souza", "11976543210", "1", "Chevrolet Onix", "Branco", "DEF2G34"},
			{"3", "Carlos Lima", "21965432109", "2", "Honda Accord", "Preto", "GHI3J45"}, {"4", "Ana Costa", "31954321098", "3", "Chevrolet Spin", "Cinza", "JKL4M56"}};
	// código, descrição, P (%) ou V (valor), desconto, validade, tipos de pagamento aceitos
	static final String[][] CUPONS = {{"BEMVINDO", "10% de desconto na corrida", "P", "10", "2099-12-31", "DCAI"}, {"PIX5", "R$ 5,00 de desconto pagando com Pix", "V", "5", "2099-12-31", "I"},
			{"VERAO2020", "20% no verão de 2020", "P", "20", "2020-03-20", "DCAI"}};
	static final String[] MOTIVOS = {"Motorista demorou", "Mudei de ideia", "Chamei por engano", "Outro motivo"};
	static final String[] ACOES = {"PERGUNTAR", "FECHAR", "GOSTEI", "NAO_GOSTEI", "PERGUNTAR_DEPOIS", "AVALIAR", "NAO_OBRIGADO"};
	// status e registro a cada consulta: aguardando aceite, aceita (motorista a caminho), chegou, em andamento, finalizada
	static final String[][] PASSOS = {{"G", null}, {"A", null}, {"A", "C"}, {"E", "E"}, {"F", "S"}};
	// mensagem ao passageiro por status
	static final String[][] STATUS = {{"P", "Corrida agendada"}, {"L", "Aguardando liberação"}, {"R", "Aguardando o pagamento Pix"}, {"G", "Procurando um motorista"},
			{"A", "Motorista a caminho"}, {"E", "Em viagem"}, {"F", "Corrida finalizada"}, {"N", "Nenhum motorista disponível"}, {"C", "Corrida cancelada"}};
	static final String[] CAMPOS = {"nome", "email", "telefone", "cpf", "sexo", "data_nascimento"};
	static final String TERMOS_ID = "3", POLITICA_ID = "2";
	static final double TAXA = 5;
	static final Gson G = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	interface H { Object run(Q q) throws Exception; }

	final HttpServer http;
	final Map<String, H> rotas = new HashMap<>();
	final Map<String, M> clientes = new LinkedHashMap<>(), corridas = new LinkedHashMap<>(), taxistas = new LinkedHashMap<>();
	final Map<String, String> sessoes = new HashMap<>(), smsCodigos = new HashMap<>(), smsTokens = new HashMap<>();
	final Map<String, Double> estimativas = new HashMap<>();
	final Random rnd = new Random();
	int seq = 100, recusas;

	/** Starts on 127.0.0.1 at the given port (0 = a free one). */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	StandInServer(int port) throws IOException {
		for (String[] t : TAXISTAS)
			taxistas.put(t[0], new M("id", t[0], "nome", t[1], "telefone", t[2], "categoria", t[3], "mensagem", "Olá! Sou " + t[1] + ".", "foto_rosto_id", t[0],
					"veiculo", new M("modelo", t[4], "nome_cor", t[5], "placa", t[6]), "_soma", 48.0, "_n", 10.0));
		rotas();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", x -> {
			try {
				tratar(x);
			} finally {
				x.close();
			}
		});
		http.start();
	}

	public int getPort() { return http.getAddress().getPort(); }

	public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/api/"; }

	public String getSmsUrl() { return "http://127.0.0.1:" + getPort() + "/sms/"; }

	public void stop() { http.stop(0); }

	public static void main(String[] a) {
		StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
		System.out.println("url=" + s.getBaseUrl() + "\nurlsms=" + s.getSmsUrl());
	}

	// ---- protocolo ----

	/** A JSON object; keys starting with "_" are server state and never leave it. */
	@SuppressWarnings("serial")
	static class M extends LinkedHashMap<String, Object> {
		M() {}
		M(Object... kv) { a(kv); }
		M a(Object... kv) {
			for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
			return this;
		}
		String s(String k) { return txt(get(k)); }
		double d(String k) { return num(get(k)); }
	}

	/** A refused request: errorMessage plus one validationError per field (one without a field when none). */
	@SuppressWarnings("serial")
	static class Erro extends RuntimeException {
		final List<M> ve = new ArrayList<>();
		Erro(String campo, String msg) { // o app lê o validationErrors[0] de toda recusa
			super(msg);
			ve.add(erro(campo, msg));
		}
		Erro(List<M> l) {
			super(String.join("\n", msgs(l)));
			ve.addAll(l);
		}
		M corpo() { return new M("success", false, "errorMessage", getMessage(), "erros", ve.isEmpty() ? List.of(getMessage()) : msgs(ve), "validationErrors", ve); }
	}

	class Q {
		final Map<String, String> p = new HashMap<>();
		String tok;
		String p(String k) { return txt(p.get(k)); }
		M j(String k) { return of(p(k)); }
		/** The signed-in client of the Session-Token header; a cliente_id sent must be that client's. */
		M cli() {
			M c = tok == null ? null : clientes.get(sessoes.get(tok));
			if (c == null || p("cliente_id") != null && !p("cliente_id").equals(c.s("id")))
				throw new Erro(null, "Sessão inválida. Entre novamente.");
			return c;
		}
	}

	void tratar(HttpExchange x) throws IOException {
		Q q = new Q();
		q.tok = txt(x.getRequestHeaders().getFirst("Session-Token"));
		String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", ""), corpo = new String(x.getRequestBody().readAllBytes(), UTF_8);
		form(q.p, x.getRequestURI().getRawQuery());
		if (corpo.trim().startsWith("{"))
			of(corpo).forEach((k, v) -> q.p.put(k, txt(v)));
		else
			form(q.p, corpo);
		H h = rotas.get(path);
		Object r;
		try {
			if (h == null) throw new Erro(null, "Caminho desconhecido: /" + path);
			r = h.run(q);
			if (!(r instanceof Map.Entry || r instanceof M && ((M) r).containsKey("success"))) r = new M("success", true, "response", r);
		} catch (Erro e) {
			r = e.corpo();
		} catch (Exception e) {
			e.printStackTrace();
			r = new Erro(null, "Requisição inválida: " + e.getMessage()).corpo();
		}
		@SuppressWarnings("unchecked")
		Map.Entry<String, byte[]> a = r instanceof Map.Entry ? (Map.Entry<String, byte[]>) r : Map.entry("application/json; charset=utf-8", G.toJson(r).getBytes(UTF_8));
		x.getResponseHeaders().set("Content-Type", a.getKey());
		x.sendResponseHeaders(h == null ? 404 : 200, a.getValue().length);
		x.getResponseBody().write(a.getValue());
	}

	static void form(Map<String, String> p, String s) {
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	static String txt(Object v) {
		if (v == null || "".equals(v) || "null".equals(v)) return null;
		if (v instanceof Double && (Double) v % 1 == 0) return String.valueOf(((Double) v).longValue());
		return v instanceof Map || v instanceof List ? G.toJson(v) : String.valueOf(v);
	}

	static double num(Object v) {
		try {
			return Double.parseDouble(txt(v).replace(',', '.'));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A JSON object from a Map or a JSON text (empty when neither). */
	static M of(Object v) {
		if (v instanceof String) try {
			v = G.fromJson((String) v, Map.class);
		} catch (RuntimeException e) {
			v = null;
		}
		M m = new M();
		if (v instanceof Map) ((Map<?, ?>) v).forEach((k, o) -> m.put(String.valueOf(k), o));
		return m;
	}

	static M erro(String campo, String msg) { return new M("field", campo, "message", msg); }

	static List<String> msgs(List<M> l) {
		List<String> r = new ArrayList<>();
		l.forEach(m -> r.add(m.s("message")));
		return r;
	}

	static void falhar(List<M> ve) { if (!ve.isEmpty()) throw new Erro(ve); }

	static M pub(M m) {
		M v = new M();
		m.forEach((k, o) -> { if (!k.startsWith("_")) v.put(k, o); });
		return v;
	}

	static List<M> pubs(Collection<M> l) {
		List<M> r = new ArrayList<>();
		l.forEach(m -> r.add(pub(m)));
		return r;
	}

	@SuppressWarnings("unchecked")
	static List<M> lista(M c, String k) { return (List<M>) c.computeIfAbsent(k, x -> new ArrayList<M>()); }

	static M acha(Collection<M> l, String id) {
		for (M m : l) if (m.s("id").equals(id)) return m;
		return null;
	}

	static String[] linha(String[][] t, String id) {
		for (String[] l : t) if (l[0].equalsIgnoreCase(String.valueOf(id))) return l;
		return null;
	}

	static boolean sim(String s) { return "true".equalsIgnoreCase(s) || "1".equals(s) || "S".equalsIgnoreCase(s); }

	static double r2(double v) { return Math.round(v * 100) / 100.0; }

	static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

	static String agora() { return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()); }

	static String dig(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

	/** Phone digits without leading zeros nor the country code 55. */
	static String fone(String s) {
		String f = dig(s).replaceFirst("^0+", "");
		return f.length() > 11 && f.startsWith("55") ? f.substring(2) : f;
	}

	static boolean cpf(String s) {
		s = dig(s);
		if (s.length() != 11 || s.chars().distinct().count() == 1) return false;
		for (int j = 9; j < 11; j++) {
			int t = 0;
			for (int i = 0; i < j; i++) t += (s.charAt(i) - '0') * (j + 1 - i);
			if (t * 10 % 11 % 10 != s.charAt(j) - '0') return false;
		}
		return true;
	}

	static boolean luhn(String n) {
		int t = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = (n.charAt(n.length() - 1 - i) - '0') * (i % 2 + 1);
			t += d > 9 ? d - 9 : d;
		}
		return n.length() >= 13 && n.length() <= 19 && t % 10 == 0;
	}

	/** Great-circle distance in km. */
	static double hav(double[] a, double[] b) {
		double r = Math.PI / 180, x = Math.sin((b[0] - a[0]) * r / 2), y = Math.sin((b[1] - a[1]) * r / 2);
		return 12742 * Math.asin(Math.sqrt(x * x + Math.cos(a[0] * r) * Math.cos(b[0] * r) * y * y));
	}

	static double rota(List<double[]> p) {
		double t = 0;
		for (int i = 1; i < p.size(); i++) t += hav(p.get(i - 1), p.get(i));
		return t;
	}

	static int minutos(double km) { return (int) Math.max(1, Math.round(km * 2)); } // 30 km/h

	/** Google's encoded polyline of the route. */
	static String poly(List<double[]> pts) {
		StringBuilder b = new StringBuilder();
		long[] ant = new long[2];
		for (double[] p : pts) for (int i = 0; i < 2; i++) {
			long v = Math.round(p[i] * 1e5), d = v - ant[i];
			ant[i] = v;
			for (d = d < 0 ? ~(d << 1) : d << 1; d >= 0x20; d >>= 5) b.append((char) ((0x20 | d & 0x1f) + 63));
			b.append((char) (d + 63));
		}
		return b.toString();
	}

	String url(String s) { return getBaseUrl() + s; }

	String icone(String nome) { return url("icone?n=" + URLEncoder.encode(nome, UTF_8)); }

	String id() { return String.valueOf(++seq); }

	void api(String path, H h) { rotas.put("api/" + path, h); }

	static Map.Entry<String, byte[]> arq(String tipo, String texto) { return Map.entry(tipo, texto.getBytes(tipo.endsWith("pdf") ? ISO_8859_1 : UTF_8)); }

	static Map.Entry<String, byte[]> html(String titulo, String corpo) {
		return arq("text/html; charset=utf-8", "<html><head><meta charset='utf-8'><title>" + titulo + "</title></head><body><h1>" + titulo + "</h1><p>" + corpo + "</p></body></html>");
	}

	/** A 64x64 PNG of one colour drawn from the seed (photos and icons). */
	static Map.Entry<String, byte[]> png(String semente) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 4096; i++) img.setRGB(i % 64, i / 64, String.valueOf(semente).hashCode() | 0x404040);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", o);
		return Map.entry("image/png", o.toByteArray());
	}

	/** A one-page PDF with the given lines. */
	static Map.Entry<String, byte[]> pdf(List<String> linhas) {
		StringBuilder t = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
		for (String l : linhas) t.append(" (").append(l.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
		t.append(" ET");
		String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>", "<</Length " + t.length() + ">>stream\n" + t + "\nendstream"};
		StringBuilder p = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < o.length; i++) {
			x.append(String.format("%010d 00000 n \n", p.length()));
			p.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
		}
		return arq("application/pdf", p + x.toString() + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + p.length() + "\n%%EOF\n");
	}

	// ---- regras ----

	M porLogin(String l) {
		for (M c : clientes.values())
			if (l != null && (l.equalsIgnoreCase(c.s("email")) || !l.contains("@") && fone(l).equals(fone(c.s("telefone"))))) return c;
		return null;
	}

	/** Whether the phone was verified by SMS: the token from /sms/.../verify or the code issued; either is used up. */
	boolean smsOk(String telefone, Q q) {
		String f = fone(telefone), t = q.p("txm_sms_token"), cod = q.p("sms_code");
		if (t != null && f.equals(smsTokens.get(t))) return smsTokens.remove(t) != null;
		return cod != null && cod.equals(smsCodigos.get(f)) && smsCodigos.remove(f) != null;
	}

	void enviarSms(String telefone) {
		String cod = String.format("%04d", rnd.nextInt(10000));
		smsCodigos.put(fone(telefone), cod);
		// The code only goes to standard output, and codigoSms hands it to a test. No SMS is sent
		// to the phone, though delivering the code is the whole job of an SMS verification
		// service.
		System.out.println("SMS code for " + telefone + ": " + cod);
	}

	static String norm(String campo, String v) { return campo.equals("email") ? String.valueOf(v).toLowerCase() : campo.equals("telefone") ? fone(v) : dig(v); }

	/** Format and uniqueness of e-mail, phone and CPF (eu = the client being edited). */
	List<M> campos(M e, M eu) {
		List<M> ve = new ArrayList<>();
		for (String[] f : new String[][]{{"email", "E-mail"}, {"telefone", "Telefone"}, {"cpf", "CPF"}}) {
			String v = e.s(f[0]);
			if (v == null) continue;
			boolean ok = f[0].equals("email") ? v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : f[0].equals("cpf") ? cpf(v) : fone(v).matches("\\d{10,11}");
			if (!ok) ve.add(erro(f[0], f[1] + " inválido."));
			else if (clientes.values().stream().anyMatch(x -> x != eu && norm(f[0], v).equals(norm(f[0], x.s(f[0])))))
				ve.add(erro(f[0], f[1] + " já cadastrado."));
		}
		return ve;
	}

	M vcli(M c) { return pub(c).a("cartoes", pubs(lista(c, "_cartoes")), "enderecos", pubs(lista(c, "_enderecos"))); }

	/** A new passenger from the sign-up's fields, with the welcome credit. */
	M novo(M e, String bandeira, String termos) {
		M c = new M("id", id());
		for (String k : CAMPOS) c.put(k, e.s(k));
		c.a("bandeira_id", bandeira == null ? "1" : bandeira, "tipoLogin", e.s("email") == null ? "T" : "E", "avaliacaoMedia", "5.0", "clienteValidado", true,
				"saldoCreditos", 0.0, "_senha", e.s("senha"), "_termos", termos);
		clientes.put(c.s("id"), c);
		extrato(c, "Crédito de boas-vindas", 10);
		return c;
	}

	M sessao(M c) {
		String t = UUID.randomUUID().toString();
		sessoes.put(t, c.s("id"));
		return vcli(c).a("sessionToken", t);
	}

	void extrato(M c, String desc, double valor) {
		double saldo = r2(c.d("saldoCreditos") + valor);
		c.put("saldoCreditos", saldo);
		lista(c, "_extrato").add(0, new M("id", id(), "data_hora", agora(), "descricao", desc, "valor", r2(valor), "tipo", valor < 0 ? "D" : "C", "saldo", saldo));
	}

	List<M> doCliente(M c) {
		List<M> l = new ArrayList<>();
		corridas.values().forEach(r -> { if (c.s("id").equals(r.s("cliente_id"))) l.add(0, r); });
		return l;
	}

	M corrida(M c, String id) {
		M r = corridas.get(String.valueOf(id));
		if (r == null || !c.s("id").equals(r.s("cliente_id"))) throw new Erro("id", "Corrida não encontrada.");
		return r;
	}

	static boolean emCurso(M r) { return r.get("_agendada") == null && "RGAE".contains(r.s("status")); }

	/** The client's last immediate ride, until its end has been reported once. */
	M ativa(M c) {
		for (M r : doCliente(c)) if (r.get("_agendada") == null && r.get("_visto") == null) return r;
		return null;
	}

	boolean ocupado(String tid) { return corridas.values().stream().anyMatch(r -> tid.equals(r.s("taxista_id")) && emCurso(r)); }

	/** A free driver of the category (or the one asked for) whom the client has not blocked; favourites first. */
	M escolher(M c, String cat, String pedido) {
		for (int fav = 1; fav >= 0; fav--)
			for (M t : taxistas.values()) {
				String tid = t.s("id"), rel = c.s("_rel:" + tid);
				if ((pedido != null ? tid.equals(pedido) : t.s("categoria").equals(cat)) && !ocupado(tid) && !"B".equals(rel) && (fav == 0 || "F".equals(rel))) return t;
			}
		return null;
	}

	int livres(M c, String cat) { return (int) taxistas.values().stream().filter(t -> t.s("categoria").equals(cat) && !ocupado(t.s("id")) && !"B".equals(c.s("_rel:" + t.s("id")))).count(); }

	/** A coupon the client may still use; strict: say why not. */
	String[] cupom(M c, String cod, boolean estrito) {
		String[] k = linha(CUPONS, cod);
		String e = cod == null ? null : k == null ? "Cupom inválido." : LocalDate.parse(k[4]).isBefore(LocalDate.now()) ? "Cupom expirado."
				: c.containsKey("_cupom:" + k[0]) ? "Cupom já utilizado." : null;
		if (e != null && estrito) throw new Erro("codigo_cupom", e);
		return e == null ? k : null;
	}

	/** Price after the payment type's discount and the coupon. */
	static double preco(double v, String[] t, String[] cup) {
		double r = v * (1 - num(t[2]) / 100);
		if (cup != null && cup[5].contains(t[0])) r = cup[2].equals("P") ? r * (1 - num(cup[3]) / 100) : Math.max(0, r - num(cup[3]));
		return r2(r);
	}

	static double tarifa(String[] cat, double km) { return r2(num(cat[4]) + km * num(cat[5])); }

	static List<double[]> pontos(M r) {
		List<double[]> p = new ArrayList<>();
		p.add(new double[]{r.d("lat_partida"), r.d("lng_partida")});
		if (r.get("paradas") instanceof List) for (Object o : (List<?>) r.get("paradas")) {
			M e = of(o);
			String s = e.containsKey("lat_parada") ? "_parada" : "";
			p.add(new double[]{e.d("lat" + s), e.d("lng" + s)});
		}
		if (r.get("lat_desejado") != null) p.add(new double[]{r.d("lat_desejado"), r.d("lng_desejado")});
		return p;
	}

	void precificar(M r) {
		String[] t = linha(PAGAMENTOS, r.s("tipo_pagamento"));
		double km = rota(pontos(r)), v = tarifa(linha(CATEGORIAS, r.s("categoria_id")), km), fim = preco(v, t, linha(CUPONS, r.s("codigo_cupom"))), vd = r2(v * num(t[2]) / 100);
		r.a("estimativa_km", String.format(Locale.US, "%.1f", km), "estimativa_minutos", String.valueOf(minutos(km)), "estimativa_valor_integral", fmt(v), "estimativa_valor", fmt(fim),
				"valor_desconto", vd, "valor_cupom", r.get("codigo_cupom") == null ? null : r2(v - vd - fim)); // sem cupom, a resposta não traz o campo
	}

	List<M> pendentes(M c) {
		List<M> l = new ArrayList<>();
		for (M r : doCliente(c)) if ("A".equals(r.s("statusPagamentoCancelamento"))) l.add(r);
		return l;
	}

	M criar(M c, M s) {
		String cat = s.s("categoria_id") == null ? "1" : s.s("categoria_id"), tipo = s.s("tipo_pagamento");
		if (s.get("lat_partida") == null) throw new Erro("lat_partida", "Informe o local de partida.");
		if (linha(CATEGORIAS, cat) == null) throw new Erro("categoria_id", "Categoria indisponível.");
		if (linha(PAGAMENTOS, tipo) == null) throw new Erro("tipo_pagamento", "Forma de pagamento não aceita.");
		M cartao = "A".equals(tipo) ? acha(lista(c, "_cartoes"), s.s("cc_id")) : null;
		if ("A".equals(tipo) && cartao == null) throw new Erro("tipo_pagamento", "Escolha um cartão cadastrado.");
		boolean agendada = s.s("data") != null;
		if (agendada) {
			LocalDateTime dh = null;
			try {
				dh = LocalDateTime.parse(s.s("data") + "T" + (s.s("hora").length() == 5 ? s.s("hora") + ":00" : s.s("hora")));
			} catch (RuntimeException e) { }
			// o app sugere agora + antecedência e manda a hora sem segundos: uns minutos de folga para confirmar
			if (dh != null && dh.isBefore(LocalDateTime.now().plusMinutes(30 - 5))) throw new Erro("data", "Agende com pelo menos 30 minutos de antecedência.");
		} else if (ativa(c) != null && emCurso(ativa(c))) throw new Erro(null, "Você já tem uma corrida em andamento.");
		String[] cup = cupom(c, s.s("codigo_cupom"), true);
		// The driver is picked at once from the four fixed TAXISTAS, and no driver is offered the
		// ride or can turn it down. A refusal happens only through recusarProximas, which avancar
		// turns into status N at the first poll.
		M tx = agendada ? null : escolher(c, cat, s.s("taxista_id"));
		if (!agendada && tx == null) throw new Erro("taxistas", "Nenhum motorista disponível no momento.");
		M r = new M();
		r.putAll(s);
		String id = id();
		boolean pix = "I".equals(tipo);
		r.a("id", id, "cliente_id", c.s("id"), "taxista_id", tx == null ? null : tx.s("id"), "categoria_id", cat, "categoriaNome", linha(CATEGORIAS, cat)[1],
				"codigo_cupom", cup == null ? null : cup[0], "data_hora_solicitacao", agora(), "status", agendada ? "P" : pix ? "R" : "G", "_passo", pix ? -1 : 0,
				"_agendada", agendada ? true : null, "_pedido", s, "cartaoInfo", cartao == null ? null : new M("operadora", cartao.get("operadora"), "ultimosDigitos", cartao.get("ultimos_digitos")));
		precificar(r);
		String ev = s.s("estimativa_valor"), e = s.s("estimativa_id") + ":" + cat;
		if (ev != null && s.s("estimativa_id") != null && !estimativas.containsKey(e + ":" + tipo)) throw new Erro("estimativa_valor", "Estimativa expirada. Estime a corrida novamente.");
		if (ev != null && estimativas.containsKey(e) && Math.abs(num(ev) - estimativas.get(e)) > .05 && Math.abs(num(ev) - estimativas.get(e + ":" + tipo)) > .05)
			throw new Erro("estimativa_valor", "O valor da corrida mudou para R$ " + r.s("estimativa_valor") + ".");
		if (pix) r.a("codigoPixCopiaCola", "00020126360014br.gov.bcb.pix0114" + id + "5204000053039865406" + r.s("estimativa_valor") + "6304", "valorPix", r.s("estimativa_valor"), "tempoExpiracao", 300);
		corridas.put(id, r);
		return vc(r, c);
	}

	/** Each poll moves an immediate ride one step on (PASSOS); a Pix ride first waits for its payment. */
	void avancar(M r) {
		if (!emCurso(r)) return;
		if (recusas > 0 && "G".equals(r.s("status"))) { // nenhum motorista aceitou
			recusas--;
			r.a("status", "N", "taxista_id", null);
			return;
		}
		// Steps move on only when the app polls, one step per poll, and no driver or payment event
		// is involved. A ride with _passo 0 goes 1, 2, 3, 4 and is finalized at the fourth poll. A
		// Pix ride starts at -1, so its first poll stamps data_hora_pagamento although nothing was
		// paid, and it needs five polls in all.
		int p = (int) r.d("_passo") + 1;
		r.a("_passo", p, "status", PASSOS[p][0], "registro", PASSOS[p][1], new String[]{"data_hora_pagamento", "data_hora_aceite", "chegada_local_partida", "inicio_corrida", "final_corrida"}[p], agora());
		if (p == 2) lista(r, "_msgs").add(new M("id", id(), "remetente", "T", "mensagem", "Cheguei ao local de partida.", "data_hora", agora()));
		if (p == 4) finalizar(r);
	}

	/** Charges the ride: pending cancellation fees go with it, then the wallet pays what it can. */
	void finalizar(M r) {
		M c = clientes.get(r.s("cliente_id"));
		double v = r.d("estimativa_valor");
		List<M> det = new ArrayList<>(List.of(new M("nome", "Tarifa " + r.s("categoriaNome"), "valor", r.d("estimativa_valor_integral"))));
		if (r.d("valor_desconto") > 0) det.add(new M("nome", "Desconto da forma de pagamento", "valor", -r.d("valor_desconto")));
		if (r.d("valor_cupom") > 0) det.add(new M("nome", "Cupom " + r.s("codigo_cupom"), "valor", -r.d("valor_cupom")));
		if (c != null) {
			for (M p : pendentes(c)) {
				v += p.d("valorCancelamento");
				p.put("statusPagamentoCancelamento", "F");
				det.add(new M("id", p.get("id"), "nome", "Taxa de cancelamento da corrida " + p.get("id"), "valor", p.get("valorCancelamento")));
			}
			if (r.get("codigo_cupom") != null) c.put("_cupom:" + r.s("codigo_cupom"), true);
			// The fare is only worked out and recorded. No card, Pix or cash charge is made, and
			// the wallet balance, debited through extrato, is the only value that actually moves.
			double u = Boolean.TRUE.equals(r.get("utilizarCarteiraCreditos")) ? Math.min(c.d("saldoCreditos"), v) : 0;
			if (u > 0) {
				extrato(c, "Pagamento da corrida " + r.s("id"), -u);
				r.put("valorCarteiraCreditos", fmt(u));
			}
		}
		r.a("valor_corrida", r2(v), "solicitacaoValorDetalhes", det, "distancia_percorrida_km", r.d("estimativa_km"));
	}

	/** Fee when cancelling after the driver arrived or the ride began. */
	static double taxa(M r) { return "E".equals(r.s("status")) || "C".equals(r.s("registro")) && "A".equals(r.s("status")) ? TAXA : 0; }

	/** Where the driver is: setting off, at the pickup, half way, at the destination. */
	static double[] posicao(M r) {
		List<double[]> p = pontos(r);
		double[] a = p.get(0), b = p.get(p.size() - 1);
		double[][] l = {{a[0] + .01, a[1] + .01}, a, {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}, b};
		return l[Math.max(0, Math.min(3, (int) r.d("_passo") - 1))];
	}

	/** The ride as the app reads it (request fields plus status, driver, position, history and receipt fields). */
	M vc(M r, M c) {
		M v = pub(r);
		for (String k : new String[]{"endereco", "bairro", "complemento", "lat", "lng", "nome_cidade", "nome_uf"}) v.put(k + "_destino", r.get(k + "_desejado"));
		String st = r.s("status"), reg = r.s("registro");
		long nl = lista(r, "_msgs").stream().filter(m -> "T".equals(m.s("remetente")) && m.get("lida") == null).count();
		v.a("statusSolicitacao", new M("status", st, "mensagem_cliente", "C".equals(reg) && "A".equals(st) ? "O motorista chegou" : linha(STATUS, st)[1]), "status_solicitacao", st, "registroCorrida", reg == null ? null : new M("registro", reg), "tempo_atualizacao", 5,
				"cidadePartida", new M("nome_cidade", r.get("nome_cidade_partida"), "uf", new M("sigla", r.get("nome_uf_partida"))),
				"cidadeDestino", new M("nome_cidade", r.get("nome_cidade_desejado"), "uf", new M("sigla", r.get("nome_uf_desejado"))),
				"solicitacaoParadas", r.get("paradas"), "permite_alterar_destino", emCurso(r), "conversa_id", r.get("id"), "conversa_nao_lidas", nl,
				"tipoPagamentoUrl", icone(linha(PAGAMENTOS, r.s("tipo_pagamento"))[1]),
				"nome_bandeira", "Táxi " + cidadeDa(c.s("bandeira_id"))[1], "ligacaoViaIntegracao", "2".equals(c.s("bandeira_id")));
		M t = taxistas.get(r.s("taxista_id"));
		if (t != null && r.d("_passo") >= 1) {
			double[] pos = posicao(r), ini = {r.d("lat_partida") + .01, r.d("lng_partida") + .01}, par = {r.d("lat_partida"), r.d("lng_partida")};
			double km = r.d("_passo") < 2 ? hav(pos, par) : 0;
			v.a("taxista", vt(t, c), "lat_taxi", pos[0], "lng_taxi", pos[1], "estimativa_km_passageiro", fmt(km), "estimativa_segundos_passageiro", String.valueOf(Math.round(km * 120)),
					"estimativa_km_aceite", fmt(hav(ini, par)), "estimativa_segundos_aceite", String.valueOf(Math.round(hav(ini, par) * 120)));
		}
		return v;
	}

	M vt(M t, M c) {
		String id = t.s("id"), rel = c == null ? null : c.s("_rel:" + id);
		return pub(t).a("avaliacao_media", String.format(Locale.US, "%.1f", t.d("_soma") / t.d("_n")), "status_taxi", ocupado(id) ? "O" : "L", "foto_rosto_url", url("foto?id=" + id),
				"relacionamentoCliente", rel == null ? null : new M("id", c.s("id") + "-" + id, "tipo_relacionamento", rel));
	}

	List<M> proximos(double lat, double lng, String cat) {
		List<M> l = new ArrayList<>();
		int i = 0;
		for (M t : taxistas.values())
			if (!ocupado(t.s("id")) && (cat == null || cat.equals(t.s("categoria")))) {
				double a = ++i * 2.1;
				l.add(pub(t).a("lat", t.get("_lat") != null ? t.get("_lat") : lat + .004 * i * Math.cos(a), "lng", t.get("_lng") != null ? t.get("_lng") : lng + .004 * i * Math.sin(a)));
			}
		return l;
	}

	String perto(String lat, String lng) {
		String[] best = CIDADES[0];
		for (String[] k : CIDADES)
			if (!k[5].isEmpty() && lat != null && hav(new double[]{num(lat), num(lng)}, new double[]{num(k[3]), num(k[4])}) < hav(new double[]{num(lat), num(lng)}, new double[]{num(best[3]), num(best[4])})) best = k;
		return best[5];
	}

	M categoria(String[] k) {
		return new M("id", k[0], "nome", k[1], "descricao", k[2], "descricaoLonga", k[2] + ": bandeirada R$ " + k[4] + " + R$ " + k[5] + " por km", "maximoPassageiros", k[3],
				"urlIcone", icone(k[1]), "permitirSolicitacaoImediata", true, "permitirSolicitacaoProgramada", true, "dinamicaAreaAtiva", false);
	}

	List<M> tipos(String aceitos) {
		List<M> l = new ArrayList<>();
		for (String[] t : PAGAMENTOS)
			if (aceitos.contains(t[0])) l.add(new M("tipo", t[0], "nome", t[1], "urlIcone", icone(t[1]), "permitirPagamentoCreditos", true, "maiorDesconto", new M("percDesconto", num(t[2]))));
		return l;
	}

	static final List<M> FILTROS = List.of(new M("label", "Aceita animais", "stringIdentifier", "aceita_animais"), new M("label", "Aceita encomendas", "stringIdentifier", "aceita_encomendas"));

	static String[] cidadeDa(String b) {
		for (String[] k : CIDADES) if (k[5].equals(b)) return k;
		return CIDADES[0];
	}

	M bandeira(String b) {
		String[] cid = cidadeDa(b);
		List<M> cats = new ArrayList<>();
		for (String[] k : CATEGORIAS) cats.add(categoria(k));
		List<M> tipos = tipos("DCAIT");
		M m = new M("id", cid[5], "corApp", new String[]{"#1E88E5", "#FFC107", "#2E7D32"}[Integer.parseInt(cid[5]) - 1], "siglaMoeda", "R$",
				"categorias", cats, "tiposPagamento", tipos, "tipoPagamentoDefault", tipos.get(0), "filtros_solicitacao", FILTROS,
				"urlSobre", url("sobre"), "urlMarketplace", url("marketplace"));
		for (String f : ("exibir_estimativa_corrida permite_alterar_senha permiteSelecaoTaxista usar_geocode_nativo_gps permitirCartaoApp permitirCarteiraCreditos "
				+ "permitirInformarObjetoPerdido usarReskinSelecaoEnderecos permitidoAgendarCorrida permitirMultidestinos").split(" ")) m.put(f, true);
		for (String f : "estimativaPrefixada exibeSerieVoucher permitirDinamicaProgramada exibirMensagemDinamicaAtiva".split(" ")) m.put(f, false);
		m.put("exigir_endereco_desejado", "3".equals(cid[5])); // em Belo Horizonte o destino é obrigatório
		return m;
	}

	/** Estimates per category: haversine length of the route x price per km + base fare, then each payment type's discount and the coupon. */
	M estimar(Q q) {
		M c = q.cli();
		if (q.p("lat_partida") == null) throw new Erro("lat_partida", "Informe o local de partida.");
		List<double[]> pts = new ArrayList<>();
		pts.add(new double[]{num(q.p("lat_partida")), num(q.p("lng_partida"))});
		Matcher m = Pattern.compile("-?\\d+\\.\\d+").matcher(String.valueOf(q.p("latlng_paradas")));
		while (m.find()) {
			double la = num(m.group());
			if (m.find()) pts.add(new double[]{la, num(m.group())});
		}
		if (q.p("lat_desejado") != null) pts.add(new double[]{num(q.p("lat_desejado")), num(q.p("lng_desejado"))});
		double km = rota(pts);
		String[] cup = cupom(c, q.p("codigo_cupom"), false);
		String eid = id();
		List<M> cats = new ArrayList<>(), pend = new ArrayList<>();
		for (String[] k : CATEGORIAS) {
			double v = tarifa(k, km);
			M pags = new M();
			estimativas.put(eid + ":" + k[0], v);
			for (String[] t : PAGAMENTOS) {
				double f = preco(v, t, cup);
				estimativas.put(eid + ":" + k[0] + ":" + t[0], f);
				pags.put(t[0], List.of(new M("percDesconto", num(t[2]), "valorEstimativa", f, "qtdMotoristas", livres(c, k[0]))));
			}
			cats.add(categoria(k).a("estimativaOriginal", v, "estimativaPagamentos", pags));
		}
		double vp = 0;
		for (M p : pendentes(c)) {
			vp += p.d("valorCancelamento");
			pend.add(new M("id", p.get("id"), "nome", "Taxa de cancelamento pendente", "valor", p.get("valorCancelamento")));
		}
		return new M("categorias", cats, "estimativaKm", String.format(Locale.US, "%.1f", km), "estimativaMinutos", String.valueOf(minutos(km)), "solicitacaoValorDetalhes", pend,
				"valorPendente", r2(vp), "permitirReestimativaOpcionalComRetorno", false, "estimativaId", Integer.parseInt(eid), "filtrosSolicitacao", FILTROS, "siglaMoeda", "R$",
				"antecedenciaMinutosAgendamento", 30, "rotaPolyline", poly(pts), "permiteAgendamentoApp", true);
	}

	// ---- caminhos ----

	void rotas() {
		// SMS: envia um código aleatório (impresso no log) e o troca por um token de verificação
		rotas.put("sms/sms/verification/send", q -> {
			if (fone(q.p("phoneNumber")).length() < 10) return new M("success", false, "msg", "Telefone inválido.");
			enviarSms(q.p("phoneNumber"));
			return new M("success", true, "msg", "Código enviado por SMS.");
		});
		rotas.put("sms/sms/verification/verify", q -> {
			String f = fone(q.p("phoneNumber")), cod = smsCodigos.get(f);
			if (cod == null || !cod.equals(q.p("validationCode"))) return new M("success", false, "msg", "Código inválido.");
			String t = UUID.randomUUID().toString();
			smsCodigos.remove(f);
			smsTokens.put(t, f);
			return new M("success", true, "msg", "Telefone verificado.", "data", t);
		});
		// login self-service (fluxo + senha)
		rotas.put("self-service/login/api", q -> new M("id", UUID.randomUUID().toString()));
		rotas.put("self-service/login", q -> {
			M c = porLogin(q.p("identifier"));
			if (q.p("flow") == null || c == null || !String.valueOf(q.p("password")).equals(c.s("_senha"))) throw new Erro("password", "Login ou senha incorretos.");
			return sessao(c);
		});

		// passageiro: cadastro, verificação, login, dados, senha, exclusão
		api("passageiro/verificarCamposCadastro", q -> {
			falhar(campos(new M("email", q.p("email"), "telefone", q.p("telefone"), "cpf", q.p("cpf")), null));
			return null;
		});
		api("passageiro/cadastro", q -> {
			M e = q.j("cliente");
			List<M> ve = campos(e, null);
			if (e.s("nome") == null) ve.add(erro("nome", "Informe o nome."));
			if (e.s("telefone") == null) ve.add(erro("telefone", "Informe o telefone."));
			if (e.s("senha") != null && e.s("senha").length() < 6) ve.add(erro("senha", "A senha deve ter pelo menos 6 caracteres."));
			if (q.p("termos_uso_id") != null && !TERMOS_ID.equals(q.p("termos_uso_id"))) ve.add(erro("termos_uso_id", "Os termos de uso mudaram. Leia-os novamente."));
			if (ve.isEmpty() && !smsOk(e.s("telefone"), q)) ve.add(erro("sms_code", "Confirme o telefone com o código enviado por SMS."));
			falhar(ve);
			return sessao(novo(e, q.p("bandeira_id"), q.p("termos_uso_id")));
		});
		api("passageiro/verificarLogin", q -> {
			M c = porLogin(q.p("login"));
			return new M("proximaEtapa", c == null ? "C" : "T".equals(q.p("tipo_login")) || c.get("_senha") == null ? "M" : "S", "bandeiraId", c == null ? 0 : Integer.parseInt(c.s("bandeira_id")));
		});
		H login = q -> {
			M c = porLogin(q.p("login"));
			String s = q.p("senha"), tipo = q.p("tipo_login");
			if (c == null) throw new Erro("login", "Cadastro não encontrado.");
			if (s != null ? !s.equals(c.s("_senha")) : !smsOk(c.s("telefone"), q))
				throw new Erro(s != null ? "senha" : "sms_code", s != null ? "Senha incorreta." : q.p("fb_access_token") != null ? "Entrar com o Facebook não está disponível." : "Código SMS inválido.");
			if ("T".equals(tipo) || "E".equals(tipo)) c.put("tipoLogin", tipo);
			return sessao(c);
		};
		api("passageiro/login20", login);
		api("passageiro/login", login);
		api("passageiro/tokenAtivacao", q -> {
			M c = porLogin(q.p("login"));
			if (c == null) throw new Erro("login", "Cadastro não encontrado.");
			enviarSms(c.s("telefone"));
			return null;
		});
		api("passageiro/esqueci", q -> {
			M c = porLogin(q.p("login"));
			if (c == null) throw new Erro("login", "Cadastro não encontrado.");
			c.put("_senha", String.format("%06d", rnd.nextInt(1000000)));
			// The temporary password only goes to standard output, and senha returns it to a test.
			// Nothing is sent to the passenger, whereas a password reset has to reach the account
			// holder to be of any use.
			System.out.println("Temporary password for " + q.p("login") + ": " + c.s("_senha"));
			return null;
		});
		api("passageiro/obterDadosCliente", q -> vcli(q.cli()));
		api("passageiro/atualizarDadosPessoais", q -> {
			M c = q.cli(), e = q.j("cliente");
			List<M> ve = campos(e, c);
			if (ve.isEmpty() && e.s("telefone") != null && !fone(e.s("telefone")).equals(fone(c.s("telefone"))) && !smsOk(e.s("telefone"), q))
				ve.add(erro("sms_code", "Confirme o novo telefone com o código enviado por SMS."));
			falhar(ve);
			for (String k : CAMPOS) if (e.s(k) != null) c.put(k, e.s(k));
			return vcli(c);
		});
		api("passageiro/atualizarSenha", q -> {
			M c = q.cli(), e = q.j("cliente");
			if (c.get("_senha") != null && !c.s("_senha").equals(e.s("senha_atual"))) throw new Erro("senha_atual", "Senha atual incorreta.");
			if (e.s("senha_nova") == null || e.s("senha_nova").length() < 6) throw new Erro("senha_nova", "A nova senha deve ter pelo menos 6 caracteres.");
			c.put("_senha", e.s("senha_nova"));
			return vcli(c);
		});
		api("passageiro/solicitarDelecaoConta", q -> {
			M c = q.cli();
			if (ativa(c) != null && emCurso(ativa(c))) throw new Erro(null, "Encerre a corrida em andamento antes de excluir a conta.");
			clientes.remove(c.s("id"));
			sessoes.values().removeIf(c.s("id")::equals);
			return null;
		});

		// bandeira: configuração, cidades, UFs, termos e páginas
		api("configuracao/passageiro", q -> {
			M c = clientes.get(String.valueOf(q.p("cliente_id")));
			return bandeira(c != null ? c.s("bandeira_id") : perto(q.p("lat"), q.p("lng")));
		});
		api("configuracao/obterCidadesBandeira", q -> {
			List<M> l = new ArrayList<>();
			for (String[] k : CIDADES)
				if (!k[5].isEmpty()) l.add(new M("cidadeUf", k[1] + " - " + UFS[Integer.parseInt(k[2]) - 1][1], "bandeira_id", Integer.parseInt(k[5]), "lat", num(k[3]), "lng", num(k[4])));
			return l;
		});
		api("configuracao/obterDadosCadastroPassageiro", q -> new M("exigir_cpf", false, "exigir_email", false, "exigir_sexo", false, "tamanho_minimo_senha", 6));
		api("uf", q -> {
			List<M> l = new ArrayList<>();
			for (String[] u : UFS) l.add(new M("id", u[0], "sigla", u[1], "nome", u[2]));
			return l;
		});
		api("cidade", q -> {
			if (linha(UFS, q.p("uf_id")) == null) throw new Erro("uf_id", "UF não encontrada.");
			List<M> l = new ArrayList<>();
			for (String[] k : CIDADES) if (k[2].equals(q.p("uf_id"))) l.add(new M("id", k[0], "nome", k[1], "uf_id", k[2]));
			return l;
		});
		api("termos/obterTermos", q -> {
			List<M> top = new ArrayList<>();
			for (String[] t : new String[][]{{"Seus dados", "Usamos nome, telefone e e-mail para identificar você nas corridas."}, {"Localização", "Sua posição é usada para buscar o motorista e calcular o preço."},
					{"Pagamentos", "Cartões são guardados só com os 4 últimos dígitos."}})
				top.add(new M("titulo", t[0], "resumo", t[1], "iconeUrl", icone(t[0]) + "&svg=1"));
			return new M("termos_uso_id", TERMOS_ID, "politica_privacidade_id", POLITICA_ID, "termos_uso", "<h1>Termos de uso</h1><p>Versão " + TERMOS_ID + ". Ao usar o aplicativo você aceita estas regras.</p>",
					"politica_privacidade", "<h1>Política de privacidade</h1><p>Versão " + POLITICA_ID + ". Seus dados são usados só para prestar o serviço.</p>", "topicos", top);
		});
		api("termos/aceitarTermos", q -> {
			M c = q.cli();
			if (q.p("termos_uso_id") != null && !TERMOS_ID.equals(q.p("termos_uso_id")) || q.p("politica_privacidade_id") != null && !POLITICA_ID.equals(q.p("politica_privacidade_id")))
				throw new Erro("termos_uso_id", "Versão dos termos desatualizada.");
			c.put("_termos", TERMOS_ID);
			return null;
		});
		api("termos", q -> html("Termos de uso", "Versão " + TERMOS_ID + ". Ao usar o aplicativo você aceita estas regras."));
		api("sobre", q -> html("Fale conosco", "Atendimento 24 horas: contato@exemplo.com.br"));
		api("marketplace", q -> html("Marketplace", "Nenhuma oferta disponível na sua cidade."));
		// ícones em PNG (o Glide do app não lê SVG); svg=1 para os tópicos dos termos, que o app lê com o androidsvg
		api("icone", q -> !sim(q.p("svg")) ? png(q.p("n")) : arq("image/svg+xml", "<svg xmlns='http://www.w3.org/2000/svg' width='48' height='48'><circle cx='24' cy='24' r='22' fill='#1E88E5'/><text x='24' y='31' font-size='20' "
				+ "text-anchor='middle' fill='#fff'>" + String.valueOf(q.p("n")).charAt(0) + "</text></svg>"));
		api("foto", q -> png(q.p("id")));

		// endereços favoritos
		api("endereco", q -> {
			M c = q.cli(), e = q.j("endereco"), a = acha(lista(c, "_enderecos"), String.valueOf(e.s("id")));
			if (e.s("endereco") == null || e.get("lat") == null) throw new Erro("endereco", "Endereço incompleto.");
			if (a == null) lista(c, "_enderecos").add(a = new M("id", id()));
			e.remove("id");
			a.putAll(e);
			return new M("id", a.get("id"));
		});
		api("endereco/excluir", q -> {
			M c = q.cli();
			if (!lista(c, "_enderecos").removeIf(e -> e.s("id").equals(q.p("id")))) throw new Erro("id", "Endereço não encontrado.");
			return null;
		});

		// cartões
		api("cartao/viabilidadeCadastroCartaoCliente", q -> {
			if (lista(q.cli(), "_cartoes").size() >= 5) throw new Erro(null, "Limite de 5 cartões atingido. Remova um cartão para cadastrar outro.");
			return null;
		});
		api("cartao/cadastrar20", q -> {
			M c = q.cli();
			List<M> l = lista(c, "_cartoes"), ve = new ArrayList<>();
			String n = dig(q.p("numero_cartao"));
			int mes = (int) num(q.p("mes_expiracao")), ano = (int) num(q.p("ano_expiracao"));
			ano += ano < 100 ? 2000 : 0;
			// A card is accepted on these local checks alone: Luhn, expiry, code length and holder
			// CPF. No card network or issuer is consulted, so any number that passes Luhn, such as
			// 4111111111111111, is stored as a valid card.
			if (!luhn(n)) ve.add(erro("numero_cartao", "Número de cartão inválido."));
			else if (l.stream().anyMatch(k -> n.equals(k.get("_numero")))) ve.add(erro("numero_cartao", "Cartão já cadastrado."));
			if (q.p("nome_portador") == null) ve.add(erro("nome_portador", "Informe o nome impresso no cartão."));
			if (mes < 1 || mes > 12 || YearMonth.of(ano, Math.max(1, Math.min(12, mes))).isBefore(YearMonth.now())) ve.add(erro("mes_expiracao", "Validade inválida ou vencida."));
			if (!dig(q.p("codigo_verificacao")).matches("\\d{3,4}")) ve.add(erro("codigo_verificacao", "Código de segurança inválido."));
			if (q.p("cpf_portador") != null && !cpf(q.p("cpf_portador"))) ve.add(erro("cpf_portador", "CPF do portador inválido."));
			if (l.size() >= 5) ve.add(erro("numero_cartao", "Limite de 5 cartões atingido."));
			falhar(ve);
			M k = new M("id", id(), "ultimos_digitos", n.substring(n.length() - 4), "operadora", n.startsWith("4") ? "Visa" : n.matches("3[47].*") ? "Amex" : n.matches("(5[1-5]|2[2-7]).*") ? "Mastercard" : "Elo",
					"nome_portador", q.p("nome_portador"), "status", "A", "principal", l.isEmpty(), "urlIcone", url("icone?n=Cartao"), "_numero", n);
			l.add(k);
			return pub(k);
		});
		api("cartao/definirPrincipal", q -> {
			List<M> l = lista(q.cli(), "_cartoes");
			if (acha(l, q.p("cartao_cliente_id")) == null) throw new Erro("cartao_cliente_id", "Cartão não encontrado.");
			l.forEach(k -> k.put("principal", k.s("id").equals(q.p("cartao_cliente_id"))));
			return new M("cartao_cliente_id", q.p("cartao_cliente_id"));
		});
		api("cartao/desativar", q -> {
			M c = q.cli();
			List<M> l = lista(c, "_cartoes");
			String id = String.valueOf(q.p("cartao_cliente_id"));
			if (doCliente(c).stream().anyMatch(r -> emCurso(r) && id.equals(r.s("cc_id")))) throw new Erro("cartao_cliente_id", "Cartão em uso numa corrida em andamento.");
			if (!l.removeIf(k -> k.s("id").equals(id))) throw new Erro("cartao_cliente_id", "Cartão não encontrado.");
			if (!l.isEmpty() && l.stream().noneMatch(k -> Boolean.TRUE.equals(k.get("principal")))) l.get(0).put("principal", true);
			return new M("cartao_cliente_id", id);
		});

		// carteira e cupons
		api("passageiro/obterExtratoCreditos", q -> {
			M c = q.cli();
			List<M> l = lista(c, "_extrato");
			int de = Math.min((int) num(q.p("posicao_partida")), l.size()), n = q.p("qtd") == null ? 20 : (int) num(q.p("qtd"));
			return new M("saldo", c.get("saldoCreditos"), "extrato", pubs(l.subList(de, Math.min(l.size(), de + n))));
		});
		api("solicitacao20/resgatarCupom", q -> {
			String[] k = cupom(q.cli(), q.p("codigo_cupom"), true);
			return new M("codigo", k[0], "descricao", k[1], "tipos_pagamento", tipos(k[5]));
		});

		// estimativas e pedido de corrida
		api("solicitacao20/estimativasCorrida", this::estimar);
		api("solicitacao/estimativasCorrida", this::estimar);
		api("solicitacao/estimativaValor", q -> new M("valor", tarifa(CATEGORIAS[0], num(q.p("distancia_metros")) / 1000)));
		api("solicitacao20/nova", q -> criar(q.cli(), q.j("solicitacao")));
		api("solicitacao/novaBaseadaExistente", q -> {
			M c = q.cli(), s = of(corrida(c, q.p("id")).get("_pedido"));
			for (String k : new String[]{"data", "hora", "estimativa_id", "estimativa_valor", "codigo_cupom"}) s.remove(k);
			return criar(c, s);
		});
		api("solicitacao20/ativa", q -> {
			M c = q.cli(), r = ativa(c);
			if (r == null) return null;
			avancar(r);
			if (!emCurso(r)) r.put("_visto", true);
			return vc(r, c);
		});
		api("solicitacao20", q -> {
			M c = q.cli(), r = corrida(c, q.p("id"));
			avancar(r);
			return vc(r, c);
		});
		api("solicitacao/detalhesTaxista", q -> vc(corrida(q.cli(), q.p("id")), q.cli()));
		api("solicitacao/pendenteAutorizacao", q -> {
			M c = q.cli();
			// e-ticket: a corrida terminada espera o passageiro aceitar ou recusar a finalização
			return doCliente(c).stream().filter(r -> "F".equals(r.s("status")) && "T".equals(r.s("tipo_pagamento")) && r.get("finalizacao") == null).findFirst().map(r -> vc(r, c)).orElse(null);
		});
		api("solicitacao20/recalculoRota", q -> {
			M r = corrida(q.cli(), q.p("solicitacao_id"));
			if (r.d("_passo") < 1) throw new Erro("solicitacao_id", "A corrida ainda não tem motorista.");
			double[] p = posicao(r);
			return new M("latLngCondutor", new M("lat", p[0], "lng", p[1]));
		});
		api("solicitacao20/TaxistasPartida", q -> {
			M r = corrida(q.cli(), q.p("solicitacao_id"));
			return proximos(r.d("lat_partida"), r.d("lng_partida"), r.s("categoria_id"));
		});
		api("solicitacao/alterarTrajeto", q -> {
			M c = q.cli(), s = q.j("solicitacao"), r = corrida(c, s.s("id") != null ? s.s("id") : s.s("solicitacao_id"));
			if (!emCurso(r)) throw new Erro(null, "Esta corrida não pode mais ser alterada.");
			for (String k : new String[]{"lat", "lng", "endereco", "bairro", "nome_cidade", "nome_uf", "apelido_endereco"}) r.put(k + "_desejado", s.get(k + "_desejado"));
			r.a("paradas", s.get("solicitacaoParada"), "trajeto_alterado", true);
			precificar(r);
			return vc(r, c);
		});
		api("solicitacao/registroCorrida", q -> {
			M c = q.cli(), r = corrida(c, q.p("id"));
			r.put("registro_passageiro", q.p("registro"));
			return vc(r, c);
		});
		api("solicitacao/ligarViaIntegracao", q -> {
			M r = corrida(q.cli(), q.p("solicitacao_id"));
			if (!emCurso(r) || r.d("_passo") < 1) throw new Erro(null, "A ligação só é possível com um motorista a caminho.");
			return new M("protocolo", id());
		});

		// cancelamento (taxa depois que o motorista chegou; confirmação com a corrida em andamento)
		api("motivoCancelamento/cliente20", q -> {
			M r = corrida(q.cli(), q.p("solicitacao_id"));
			List<M> l = new ArrayList<>();
			for (int i = 0; i < MOTIVOS.length; i++) l.add(new M("id", String.valueOf(i + 1), "motivo", MOTIVOS[i]));
			return new M("motivos", l, "taxa_cancelamento", taxa(r));
		});
		api("solicitacao/cancelamento", q -> {
			M c = q.cli(), r = corrida(c, q.p("id"));
			double t = taxa(r);
			if (!emCurso(r) && !"P".equals(r.s("status"))) throw new Erro(null, "Esta corrida não pode mais ser cancelada.");
			if (t > 0 && !sim(q.p("visualizou_taxa_cancelamento"))) throw new Erro("visualizou_taxa_cancelamento", "Cancelar agora gera uma taxa de R$ " + fmt(t) + ".");
			if ("E".equals(r.s("status")) && !sim(q.p("confirmou_mensagem_cancelamento"))) throw new Erro("confirmou_mensagem_cancelamento", "A corrida já começou. Quer mesmo cancelar?");
			r.a("status", "C", "registro", null, "motivo_cancelamento_id", q.p("motivo_cancelamento_id"), "data_hora_cancelamento", agora());
			if (t > 0) r.a("valorCancelamento", t, "statusPagamentoCancelamento", "A");
			return vc(r, c);
		});
		api("solicitacao/aceitarFinalizacao", q -> finalizacao(q, "A"));
		api("solicitacao/rejeitarFinalizacao", q -> finalizacao(q, "R"));
		api("solicitacao/contestarCobranca", q -> {
			M r = corrida(q.cli(), q.p("id"));
			if (!"F".equals(r.s("status")) && r.get("valorCancelamento") == null) throw new Erro("id", "Não há cobrança nesta corrida.");
			if (r.get("contestacao") != null) throw new Erro("id", "Esta cobrança já foi contestada.");
			if (q.p("motivo") == null) throw new Erro("motivo", "Conte o motivo da contestação.");
			r.a("contestacao", q.p("motivo"), "data_hora_contestacao", agora());
			return null;
		});

		// agendamentos
		api("solicitacao20/listaProgramadasPassageiro", q -> {
			List<M> l = new ArrayList<>();
			for (M r : doCliente(q.cli()))
				if (r.get("_agendada") != null && "P".equals(r.s("status")))
					l.add(new M("id", r.get("id"), "data", r.get("data"), "hora", r.get("hora"), "endereco_partida", r.get("endereco_partida"), "enderecoDesejado", r.get("endereco_desejado"),
							"categoriaNome", r.get("categoriaNome"), "estimativaValor", r.get("estimativa_valor"), "observacao", r.get("observacao"),
							"qtdParadas", r.get("paradas") instanceof List ? ((List<?>) r.get("paradas")).size() : 0, "tipoPagamento", r.get("tipo_pagamento")));
			return new M("programadas", l);
		});
		api("solicitacao/cancelamentoProgramada", q -> {
			M r = corrida(q.cli(), q.p("id"));
			if (r.get("_agendada") == null || !"P".equals(r.s("status"))) throw new Erro("id", "Agendamento não encontrado.");
			r.a("status", "C", "data_hora_cancelamento", agora());
			return null;
		});

		// histórico, recibo, objetos perdidos, mensagens
		api("solicitacao20/listaFinalizadasPassageiro", q -> {
			List<M> l = new ArrayList<>();
			M c = q.cli();
			for (M r : doCliente(c)) if ("F".equals(r.s("status")) || !sim(q.p("apenasFinalizadas")) && "CN".contains(r.s("status"))) l.add(vc(r, c));
			int pg = (int) num(q.p("pagina")); // 0: todas
			return pg < 1 ? l : l.subList(Math.min(l.size(), (pg - 1) * 10), Math.min(l.size(), pg * 10));
		});
		api("solicitacao/exportarRecibo", q -> {
			M r = corridas.get(String.valueOf(q.p("solicitacao_id"))), t = r == null ? null : taxistas.get(r.s("taxista_id"));
			if (r == null || !"F".equals(r.s("status")) || !r.s("cliente_id").equals(q.p("cliente_id"))) throw new Erro("solicitacao_id", "Recibo indisponível.");
			List<String> l = new ArrayList<>(List.of("Recibo da corrida " + r.s("id"), "Data: " + r.s("data_hora_solicitacao"), "Origem: " + r.s("endereco_partida"),
					"Destino: " + r.s("endereco_desejado"), "Motorista: " + t.s("nome") + " - " + of(t.get("veiculo")).s("placa"), "Distância: " + r.s("estimativa_km") + " km", ""));
			for (Object d : (List<?>) r.get("solicitacaoValorDetalhes")) l.add(of(d).s("nome") + ": R$ " + fmt(of(d).d("valor")));
			if (r.get("valorCarteiraCreditos") != null) l.add("Pago com a carteira: R$ " + r.s("valorCarteiraCreditos"));
			l.add("Total: R$ " + fmt(r.d("valor_corrida")) + " (" + linha(PAGAMENTOS, r.s("tipo_pagamento"))[1] + ")");
			return pdf(l);
		});
		api("objetoPerdido/index", q -> {
			List<M> l = lista(q.cli(), "_objetos");
			return new M("objetosPerdidos", pubs(l), "restricaoDiariaAlcancada", l.stream().filter(o -> o.s("data_hora").startsWith(agora().substring(0, 10))).count() >= 3);
		});
		api("objetoPerdido/cadastrar", q -> {
			M c = q.cli(), r = corrida(c, q.p("solicitacao_id"));
			List<M> l = lista(c, "_objetos");
			if (!"F".equals(r.s("status"))) throw new Erro("solicitacao_id", "Só corridas finalizadas aceitam aviso de objeto perdido.");
			if (q.p("descricao") == null) throw new Erro("descricao", "Descreva o objeto.");
			if (l.stream().anyMatch(o -> o.s("solicitacaoId").equals(r.s("id")))) throw new Erro("solicitacao_id", "Já existe um aviso para esta corrida.");
			if (l.stream().filter(o -> o.s("data_hora").startsWith(agora().substring(0, 10))).count() >= 3) throw new Erro(null, "Limite diário de avisos atingido.");
			M o = new M("id", id(), "solicitacaoId", r.get("id"), "descricao", q.p("descricao"), "data_hora", agora(), "status", "Aberto");
			l.add(o);
			return o;
		});
		api("mensagem/listar", q -> {
			List<M> l = lista(corrida(q.cli(), q.p("solicitacao_id")), "_msgs");
			l.forEach(m -> m.putIfAbsent("lida", true));
			return l;
		});
		api("mensagem/enviar", q -> {
			M r = corrida(q.cli(), q.p("solicitacao_id"));
			if (!emCurso(r) || r.d("_passo") < 1) throw new Erro(null, "Só é possível conversar com o motorista durante a corrida.");
			if (q.p("mensagem") == null) throw new Erro("mensagem", "Escreva a mensagem.");
			lista(r, "_msgs").add(new M("id", id(), "remetente", "P", "mensagem", q.p("mensagem"), "data_hora", agora(), "lida", true));
			List<M> l = new ArrayList<>(lista(r, "_msgs"));
			// o motorista responde; a resposta chega na próxima consulta (não lida)
			lista(r, "_msgs").add(new M("id", id(), "remetente", "T", "mensagem", "Ok, recebi: " + q.p("mensagem"), "data_hora", agora()));
			return l;
		});

		// motoristas: avaliação, favoritos e bloqueados, busca, posição
		api("solicitacao/avaliacaoTaxista", q -> {
			M s = q.j("solicitacao"), r = corrida(q.cli(), s.s("id")), t = taxistas.get(r.s("taxista_id"));
			int n = (int) s.d("avaliacao");
			if (!"F".equals(r.s("status"))) throw new Erro("id", "Só corridas finalizadas podem ser avaliadas.");
			if (n < 1 || n > 5) throw new Erro("avaliacao", "A nota vai de 1 a 5.");
			t.a("_soma", t.d("_soma") + n - r.d("avaliacao"), "_n", t.d("_n") + (r.get("avaliacao") == null ? 1 : 0));
			r.a("avaliacao", String.valueOf(n), "observacao_avaliacao", s.get("observacao_avaliacao"), "data_hora_avaliacao", agora());
			return null;
		});
		api("avaliacao/obterPendentes", q -> {
			M c = q.cli();
			List<M> l = new ArrayList<>();
			for (M r : doCliente(c)) if ("F".equals(r.s("status")) && r.get("avaliacao") == null) l.add(vc(r, c));
			return l;
		});
		api("avaliacao/listarPassageiro", q -> {
			M c = q.cli();
			List<M> l = new ArrayList<>();
			for (M r : doCliente(c)) if (r.get("avaliacao") != null) l.add(vc(r, c));
			return l;
		});
		api("passageiro/marcarTaxista", q -> {
			M c = q.cli();
			String tid = q.p("taxista_id"), tipo = String.valueOf(q.p("tipo_relacionamento")).substring(0, 1).toUpperCase();
			if (!taxistas.containsKey(String.valueOf(tid)) || !"BFN".contains(tipo)) throw new Erro("taxista_id", "Motorista ou marcação inválida.");
			if (tipo.equals("N")) c.remove("_rel:" + tid);
			else c.put("_rel:" + tid, tipo);
			return null;
		});
		api("passageiro/listarTaxistasFavoritos", q -> {
			M c = q.cli();
			List<M> l = new ArrayList<>();
			for (M t : taxistas.values()) // o id é o da última corrida com ele: a tela de detalhes o usa como solicitação
				if ("F".equals(c.s("_rel:" + t.s("id"))))
					l.add(new M("id", doCliente(c).stream().filter(r -> t.s("id").equals(r.s("taxista_id"))).findFirst().map(r -> r.get("id")).orElse(null), "taxista", vt(t, c)));
			return l;
		});
		api("taxista/pesquisa", q -> {
			M t = taxistas.get(String.valueOf(q.p("id")));
			if (t == null) throw new Erro("id", "Motorista não encontrado.");
			return vt(t, clientes.get(sessoes.get(q.tok)));
		});
		api("veiculo/pesquisa", q -> {
			for (M t : taxistas.values()) if (t.s("id").equals(q.p("taxista_id")) || of(t.get("veiculo")).s("placa").equalsIgnoreCase(String.valueOf(q.p("placa")))) return t.get("veiculo");
			throw new Erro("placa", "Veículo não encontrado.");
		});
		api("taxi/proximos", q -> new M("success", true, "force_logout", q.tok != null && !sessoes.containsKey(q.tok), "message", "Sua sessão foi encerrada. Entre novamente.",
				"response", proximos(num(q.p("lat")), num(q.p("lng")), null)));
		api("taxi/posicao", q -> {
			M t = taxistas.get(String.valueOf(q.p("taxista_id")));
			if (t == null) throw new Erro("taxista_id", "Motorista não encontrado.");
			t.a("_lat", num(q.p("lat")), "_lng", num(q.p("lng")));
			return null;
		});

		// registros do app
		api("marcaAplicativo/notificarRecebimentoPush", q -> new M("push_id", q.p("push_id")));
		api("avaliacao/registrarAcao", q -> {
			if (!Arrays.asList(ACOES).contains(q.p("acao"))) throw new Erro("acao", "Ação desconhecida.");
			lista(q.cli(), "_acoes").add(new M("acao", q.p("acao"), "data_hora", agora()));
			return null;
		});
		api("nps/salvarResposta", q -> {
			int n = (int) num(q.p("nota"));
			if (!sim(q.p("negado")) && (q.p("nota") == null || n < 0 || n > 10)) throw new Erro("nota", "A nota vai de 0 a 10.");
			lista(q.cli(), "_nps").add(new M("nota", n, "negado", sim(q.p("negado")), "justificativa", q.p("justificativa"), "data_hora", agora()));
			return null;
		});
	}

	Object finalizacao(Q q, String resp) {
		M r = corrida(q.cli(), q.j("solicitacao").s("id"));
		if (!"F".equals(r.s("status"))) throw new Erro("id", "A corrida ainda não terminou.");
		r.put("finalizacao", resp);
		return null;
	}

	// para os testes e demonstrações: o que o cadastro pelo app deixaria, e o que o SMS levaria

	/** A passenger registered as the sign-up leaves one (phone confirmed, terms accepted); returns its id. */
	public synchronized String cadastrar(String nome, String email, String telefone, String senha) {
		return novo(new M("nome", nome, "email", email, "telefone", telefone, "senha", senha), "1", TERMOS_ID).s("id");
	}

	/** A credit the operator grants to the passenger's wallet (no app path adds credits). */
	public synchronized void creditar(String login, String descricao, double valor) { extrato(porLogin(login), descricao, valor); }

	/** The same, in the brand (bandeira) of another city. */
	public synchronized String cadastrar(String nome, String email, String telefone, String senha, String bandeira) {
		return novo(new M("nome", nome, "email", email, "telefone", telefone, "senha", senha), bandeira, TERMOS_ID).s("id");
	}

	/** The passenger's last ride (or schedule) as the server keeps it: the request's fields, status and price. */
	public synchronized Map<String, Object> ultimaCorrida(String login) { List<M> l = doCliente(porLogin(login)); return l.isEmpty() ? null : new LinkedHashMap<>(l.get(0)); }

	/** No driver accepts the next n rides asked for: each is left unanswered (status N) at its first poll. */
	public synchronized void recusarProximas(int n) { recusas += n; }

	/** The passenger's favourite addresses as the server keeps them. */
	public synchronized List<? extends Map<String, Object>> enderecos(String login) { return pubs(lista(porLogin(login), "_enderecos")); }

	/** The last code sent by SMS to this phone, as the SMS would carry it. */
	public synchronized String codigoSms(String telefone) { return smsCodigos.get(fone(telefone)); }

	/** The passenger's current password (the temporary one after "esqueci"), as the e-mail would carry it. */
	public synchronized String senha(String login) { M c = porLogin(login); return c == null ? null : c.s("_senha"); }
}
