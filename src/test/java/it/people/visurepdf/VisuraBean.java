/*
 * Test bean with commune, name and note properties; only the commune has a setter. The
 * three-argument constructor relies on AbstractVisuraPDF's no-argument constructor, while the
 * five-argument one passes date and time patterns to it. The servlet tests expect dd.MM.yyyy dates
 * from the three-argument form.
 */
package it.people.visurepdf;

/**
 * Test bean: a People document with a name and a note.
 */
public class VisuraBean extends AbstractVisuraPDF {

    private String communeId;

    private String nome;

    private String note;

    public VisuraBean(String communeId, String nome, String note) {
        this.communeId = communeId;
        this.nome = nome;
        this.note = note;
    }

    public VisuraBean(String communeId, String nome, String note, String formatoData, String formatoOra) {
        super(formatoData, formatoOra);
        this.communeId = communeId;
        this.nome = nome;
        this.note = note;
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

    public String getNote() {
        return this.note;
    }

}
