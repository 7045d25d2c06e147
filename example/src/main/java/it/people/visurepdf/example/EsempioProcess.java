/*
 * Holds the choices EsempioServlet reads from the request: the generator name, the names, the
 * commune id and the save flag. EsempioContextGenerator casts the process to this type to read
 * them. getNomi returns the very array the constructor received.
 */
package it.people.visurepdf.example;

import it.people.process.AbstractPplProcess;

/**
 * The sample service's process: what the citizen asked for.
 */
public class EsempioProcess extends AbstractPplProcess {

    private String generator;

    private String[] nomi;

    private String communeId;

    private boolean save;

    public EsempioProcess(String generator, String[] nomi, String communeId, boolean save) {
        this.generator = generator;
        this.nomi = nomi;
        this.communeId = communeId;
        this.save = save;
    }

    public String getGenerator() {
        return this.generator;
    }

    public String[] getNomi() {
        return this.nomi;
    }

    public String getCommuneId() {
        return this.communeId;
    }

    public boolean isSave() {
        return this.save;
    }

}
