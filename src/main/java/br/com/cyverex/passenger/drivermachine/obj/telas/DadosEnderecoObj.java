/*
 * Builds the two display lines of an address row (primeiraLinha as the title, segundaLinha as the
 * detail) together with the EnderecoJson behind it. It can start from raw fields, from a saved
 * EnderecoJson or from a history entry. Each path keeps one rule: when an apelido exists it
 * becomes the title and the street moves into the detail line; otherwise the street is the title
 * and the detail holds bairro and city. The raw-field and history paths build a fresh EnderecoJson
 * through setEnderecoIncompleto, while the EnderecoJson path keeps the object it is given.
 * favorito and recente are plain flags set by callers.
 */
package br.com.cyverex.passenger.drivermachine.obj.telas;

import br.com.cyverex.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.cyverex.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DadosEnderecoObj implements Serializable {

    private boolean favorito;
    private boolean recente;
    private String primeiraLinha;
    private String segundaLinha;
    private ListaEnderecosObj.EnderecoJson enderecoCompleto;

    public DadosEnderecoObj() {
    }

    public DadosEnderecoObj(String primeiraLinha, String segundaLinha){
        this.primeiraLinha = primeiraLinha;
        this.segundaLinha = segundaLinha;
    }

    /**
     * Example with apelido "Casa", endereco "Rua A", bairro "Centro" and city "X": the title is
     * "Casa" and the detail is "Rua A - Centro, X". With no apelido the title is "Rua A" and the
     * detail is "Centro - X". Only the city is checked for emptiness here.
     */
    public DadosEnderecoObj(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng) {
        if (!Util.ehVazio(apelido)) {
            primeiraLinha = apelido;
            segundaLinha = endereco + " - " + bairro;
            if (!Util.ehVazio(nomeCidade)) {
                segundaLinha += ", " + nomeCidade;
            }
        } else {
            primeiraLinha = endereco;
            segundaLinha = bairro;
            if (!Util.ehVazio(nomeCidade)) {
                segundaLinha += " - " + nomeCidade;
            }
        }

        setEnderecoIncompleto(endereco, bairro,nomeCidade, nomeUf, apelido, lat, lng);
    }

    public ListaEnderecosObj.EnderecoJson getEnderecoCompleto() {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(ListaEnderecosObj.EnderecoJson enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }

    /**
     * Replaces enderecoCompleto with a new EnderecoJson that holds only these fields, so any other
     * data from a previously stored object is dropped.
     */
    public void setEnderecoIncompleto(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng){
        ListaEnderecosObj.EnderecoJson tmpEndereco = new ListaEnderecosObj.EnderecoJson();
        tmpEndereco.setNomeUf(nomeUf);
        tmpEndereco.setNomeUf(nomeUf);
        tmpEndereco.setNomeCidade(nomeCidade);
        tmpEndereco.setBairro(bairro);
        tmpEndereco.setApelido(apelido);
        tmpEndereco.setEndereco(endereco);
        tmpEndereco.setLat(lat);
        tmpEndereco.setLng(lng);

        this.enderecoCompleto = tmpEndereco;
    }

    /**
     * Stores the given object itself as enderecoCompleto and then derives the lines from it, so
     * endereco must not be null. With an apelido, the detail line comes from
     * getEnderecoParaVisualizar.
     */
    public void preencherFromEnderecoJson(ListaEnderecosObj.EnderecoJson endereco){
        setEnderecoCompleto(endereco);

        if(Util.ehVazio(endereco.getApelido())) {
            setPrimeiraLinha(endereco.getEndereco());
            // The detail line is built from only the parts that exist, with " - " added only
            // between two non-empty parts. For example, bairro "Centro" plus city "X" gives
            // "Centro - X", and bairro alone gives "Centro".
            String segundaLinha = "";
            if(!Util.ehVazio(endereco.getBairro())) {
                segundaLinha += endereco.getBairro();
            }
            if(!Util.ehVazio(endereco.getNomeCidade())) {
                if(!Util.ehVazio(segundaLinha)){
                    segundaLinha += " - ";
                }
                segundaLinha += endereco.getNomeCidade();
            }else{
                // When nomeCidade is empty, the city name falls back to the nested cidade object,
                // which is checked for null before it is read.
                if(endereco.getCidade() != null && !Util.ehVazio(endereco.getCidade().getNome_cidade())) {
                    if (!Util.ehVazio(segundaLinha)) {
                        segundaLinha += " - ";
                    }
                    segundaLinha += endereco.getCidade().getNome_cidade();
                }
            }
            setSegundaLinha(segundaLinha);
        }else{
            setPrimeiraLinha(endereco.getApelido());
            setSegundaLinha(endereco.getEnderecoParaVisualizar());
        }
    }

    /**
     * With an apelido, the detail starts from the street and appends " - bairro" and ", city" when
     * they exist, for example "Rua A - Centro, X". Without one, the separator is added only
     * between two non-empty parts. The EnderecoJson is rebuilt afterwards, including lat and lng.
     */
    public void preencherFromHistoricoObj(ClienteHistoricoObj.HistoricoEndereco endereco){
        String segundaLinha;
        if(!Util.ehVazio(endereco.getApelido())) {
            setPrimeiraLinha(endereco.getApelido());
            segundaLinha = endereco.getEndereco();
            if(!Util.ehVazio(endereco.getBairro())) {
                segundaLinha += " - " + endereco.getBairro();
            }
            if(!Util.ehVazio(endereco.getNome_cidade())) {
                segundaLinha += ", " + endereco.getNome_cidade();
            }
        }else{
            setPrimeiraLinha(endereco.getEndereco());
            segundaLinha = "";
            if(!Util.ehVazio(endereco.getBairro())) {
                segundaLinha += endereco.getBairro();
            }
            if(!Util.ehVazio(endereco.getNome_cidade())) {
                if(!Util.ehVazio(segundaLinha)){
                    segundaLinha += " - ";
                }
                segundaLinha += endereco.getNome_cidade();
            }
        }
        setSegundaLinha(segundaLinha);
        setEnderecoIncompleto(endereco.getEndereco(), endereco.getBairro(), endereco.getNome_cidade(), endereco.getNome_uf(), endereco.getApelido(), endereco.getLat(), endereco.getLng());
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public String getPrimeiraLinha() {
        return primeiraLinha;
    }

    public void setPrimeiraLinha(String primeiraLinha) {
        this.primeiraLinha = primeiraLinha;
    }

    public String getSegundaLinha() {
        return segundaLinha;
    }

    public void setSegundaLinha(String segundaLinha) {
        this.segundaLinha = segundaLinha;
    }

    public boolean isRecente() {
        return recente;
    }

    public void setRecente(boolean recente) {
        this.recente = recente;
    }
}
