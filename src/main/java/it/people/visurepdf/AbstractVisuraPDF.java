/*
 * Supplies print-date and print-time strings from the current clock, formatted with patterns that
 * default to day.month.four-digit-year and 24-hour hours:minutes:seconds unless the two-argument
 * constructor replaces them, while subclasses provide the commune id accessors.
 */
package it.people.visurepdf;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public abstract class AbstractVisuraPDF {

	private static final String DEFAULT_FORMATO_DATA = "dd.MM.yyyy";

	private static final String DEFAULT_FORMATO_ORA = "HH:mm:ss";

	private String formatoData = DEFAULT_FORMATO_DATA;

	private String formatoOra = DEFAULT_FORMATO_ORA;

	public AbstractVisuraPDF() {
		super();
	}

	/**
	 * Patterns go straight to SimpleDateFormat on each call, so a null or malformed pattern is
	 * accepted here and fails only when getDataStampa or getOraStampa runs.
	 */
	public AbstractVisuraPDF(String formatoData, String formatoOre) {
		super();
		this.setFormatoData(formatoData);
		this.setFormatoOra(formatoOre);
	}

	public abstract void setCommuneId(String communeId);

	public abstract String getCommuneId();

	public String getDataStampa() {
		SimpleDateFormat sdf = new SimpleDateFormat(this.getFormatoData());
		return sdf.format(GregorianCalendar.getInstance().getTime());
	}

	public String getOraStampa() {
		SimpleDateFormat sdf = new SimpleDateFormat(this.getFormatoOra());
		return sdf.format(GregorianCalendar.getInstance().getTime());
	}

	private String getFormatoData() {
		return this.formatoData;
	}

	private void setFormatoData(String formatoData) {
		this.formatoData = formatoData;
	}

	private String getFormatoOra() {
		return this.formatoOra;
	}

	private void setFormatoOra(String formatoOra) {
		this.formatoOra = formatoOra;
	}
	
}
