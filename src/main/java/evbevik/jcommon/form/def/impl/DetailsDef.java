/*
 * A field set for one details section, with one extra string setting.
 */
package evbevik.jcommon.form.def.impl;

public class DetailsDef extends FieldSetDef {
	private String hFields;

	public String gethFields() {
		return hFields;
	}

	public void sethFields(String hFields) {
		this.hFields = hFields;
	}

}
