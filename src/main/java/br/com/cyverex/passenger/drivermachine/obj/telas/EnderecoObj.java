package br.com.cyverex.passenger.drivermachine.obj.telas;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Um endereco escolhido na tela (partida, parada ou destino). logradouro e numero sao as partes
 * da rua; endereco e o texto completo mostrado. lat e lng ficam null enquanto nao ha posicao.
 */
public class EnderecoObj implements Serializable, Cloneable {

    private static final long serialVersionUID = -3604785398203307262L;

    private static final String TIPO_ORIGEM = "O";
    private static final String TIPO_PARADA = "P";

    // Sequencia para internal_id; comeca na hora para nao repetir ids de enderecos ja salvos.
    private static final AtomicLong SEQUENCIA = new AtomicLong(System.currentTimeMillis());

    private static EnderecoObj instanceSearch;
    private static EnderecoObj instanceOrigem;

    private long internal_id = SEQUENCIA.incrementAndGet();
    private String tipo;
    private String endereco;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private String apelido;
    private String provider;
    private Double lat;
    private Double lng;
    private boolean novo = true;
    private boolean fromGPS;

    /**
     * O endereco compartilhado da busca: a tela de busca o preenche e a do mapa o ajusta no lugar,
     * entao quem abriu as telas le o resultado aqui.
     */
    public static EnderecoObj getInstanceSearch() {
        if (instanceSearch == null) {
            instanceSearch = new EnderecoObj();
        }
        return instanceSearch;
    }

    /**
     * O mesmo endereco compartilhado, marcado como novo ou nao.
     */
    public static EnderecoObj getInstanceSearch(boolean novo) {
        EnderecoObj endereco = getInstanceSearch();
        endereco.novo = novo;
        return endereco;
    }

    public static EnderecoObj getInstanceOrigem() {
        if (instanceOrigem == null) {
            instanceOrigem = new EnderecoObj();
            instanceOrigem.tipo = TIPO_ORIGEM;
        }
        return instanceOrigem;
    }

    /**
     * Copia os dados de outro endereco, internal_id incluido. O tipo so e copiado quando o outro
     * tem um, assim uma parada continua parada ao receber os dados da partida. null nao muda nada.
     */
    public void copyDataFrom(EnderecoObj outro) {
        if (outro == null) {
            return;
        }
        internal_id = outro.internal_id;
        if (outro.tipo != null) {
            tipo = outro.tipo;
        }
        endereco = outro.endereco;
        logradouro = outro.logradouro;
        numero = outro.numero;
        complemento = outro.complemento;
        bairro = outro.bairro;
        cidade = outro.cidade;
        uf = outro.uf;
        cep = outro.cep;
        apelido = outro.apelido;
        provider = outro.provider;
        lat = outro.lat;
        lng = outro.lng;
        novo = outro.novo;
        fromGPS = outro.fromGPS;
    }

    /**
     * Preenche com um endereco do historico do cliente. O historico guarda a rua ja com o numero.
     */
    public void copyDataFrom(Context ctx, ClienteHistoricoObj.HistoricoEndereco historico) {
        endereco = historico.getEndereco();
        logradouro = historico.getEndereco();
        numero = null;
        complemento = null;
        cep = null;
        bairro = historico.getBairro();
        cidade = historico.getNome_cidade();
        uf = historico.getNome_uf();
        apelido = historico.getApelido();
        lat = historico.getLat();
        lng = historico.getLng();
        provider = "historico";
        fromGPS = false;
    }

    @Override
    public EnderecoObj clone() {
        try {
            return (EnderecoObj) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Iguais quando texto e coordenadas coincidem; apelido, tipo e internal_id nao contam.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EnderecoObj)) return false;
        EnderecoObj outro = (EnderecoObj) o;
        return Objects.equals(lat, outro.lat) && Objects.equals(lng, outro.lng)
                && Objects.equals(endereco, outro.endereco);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng, endereco);
    }

    /**
     * Tem coordenadas e elas nao sao 0,0.
     */
    public boolean isValid() {
        return lat != null && lng != null && !(lat == 0 && lng == 0);
    }

    public LatLng getLatLng() {
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    /**
     * "Rua A, 10"; sem logradouro devolve o endereco completo.
     */
    public String recuperarLogradouroComNumero() {
        if (vazio(logradouro)) {
            return endereco;
        }
        return vazio(numero) ? logradouro : logradouro + ", " + numero;
    }

    /**
     * O apelido, ou a rua com numero.
     */
    public String getDisplayNameResumido() {
        return vazio(apelido) ? recuperarLogradouroComNumero() : apelido;
    }

    /**
     * O apelido, ou "Rua A, 10 - Bairro".
     */
    public String recuperarEnderecoPequenoParaVisualizar() {
        if (!vazio(apelido)) {
            return apelido;
        }
        return juntar(" - ", recuperarLogradouroComNumero(), bairro);
    }

    /**
     * "Rua A, 10 - Bairro, Cidade - UF", sem as partes vazias.
     */
    public String recuperarMelhorEnderecoCompleto() {
        String cidadeUf = juntar(" - ", cidade, uf);
        return juntar(", ", juntar(" - ", recuperarLogradouroComNumero(), bairro), cidadeUf);
    }

    private static String juntar(String separador, String a, String b) {
        if (vazio(a)) return vazio(b) ? "" : b;
        return vazio(b) ? a : a + separador + b;
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    public void setTipoEnderecoParada() {
        tipo = TIPO_PARADA;
    }

    public void setTipoEnderecoDestino() {
        tipo = null;
    }

    public boolean isEnderecoOrigem() {
        return TIPO_ORIGEM.equals(tipo);
    }

    public boolean isEnderecoParada() {
        return TIPO_PARADA.equals(tipo);
    }

    public long getInternal_id() {
        return internal_id;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public boolean isFromGPS() {
        return fromGPS;
    }

    public void setFromGPS(boolean fromGPS) {
        this.fromGPS = fromGPS;
    }
}
