/*
 * Bean that both example paths hand over. Its getNome and getCommuneId getters supply the "nome"
 * and "communeId" properties that the iText mapping names.
 */
package it.people.visurepdf.example;

import it.people.visurepdf.AbstractVisuraPDF;

/**
 * The sample bean: one citizen's name and commune.
 */
public class EsempioVisura extends AbstractVisuraPDF {

    private String communeId;

    private String nome;

    public EsempioVisura(String communeId, String nome) {
        this.communeId = communeId;
        this.nome = nome;
    }

    public void setCommuneId(String communeId) {
        this.communeId = communeId;
    }

    public String getCommuneId() {
        return this.communeId;
    }

    public String getNome() {
        return this.nome;
    }

}
