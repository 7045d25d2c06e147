/*
 * Carries codiceComune, idPratica, nomeFile and the saveToMypage flag as one serializable value;
 * the setters are private, so the fields are fixed by the constructor and read through final
 * getters.
 */
package it.people.visurepdf.ctx;

import java.io.Serializable;

public class AllegatiServiceRequest implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 2023606350769756458L;

    private String codiceComune;

    private String idPratica;

    private String nomeFile;

    private boolean saveToMypage;

    /**
     * Arguments are stored exactly as passed, with no null or format checks, so a null name or
     * code surfaces only where a reader uses it.
     */
    public AllegatiServiceRequest(String codiceComune, String idPratica, String nomeFile, boolean saveToMyPage) {
        this.setCodiceComune(codiceComune);
        this.setIdPratica(idPratica);
        this.setNomeFile(nomeFile);
        this.setSaveToMypage(saveToMyPage);
    }

    private void setCodiceComune(String codiceComune) {
        this.codiceComune = codiceComune;
    }

    private void setIdPratica(String idPratica) {
        this.idPratica = idPratica;
    }

    private void setNomeFile(String nomeFile) {
        this.nomeFile = nomeFile;
    }

    private void setSaveToMypage(boolean saveToMypage) {
        this.saveToMypage = saveToMypage;
    }

    public final String getCodiceComune() {
        return this.codiceComune;
    }

    public final String getIdPratica() {
        return this.idPratica;
    }

    public final String getNomeFile() {
        return this.nomeFile;
    }

    public final boolean isSaveToMypage() {
        return this.saveToMypage;
    }

}
