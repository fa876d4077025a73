/*
 * Holds a form's body field set plus two string settings, and derives the subset of fields shown
 * in lists.
 */
package evbevik.jcommon.form.def.impl;

public class BodyDef extends FieldSetDef {

	private String hFields;
	private String customFields;

	public String gethFields() {
		return hFields;
	}

	public void sethFields(String hFields) {
		this.hFields = hFields;
	}

	public String getCustomFields() {
		return customFields;
	}

	public void setCustomFields(String customFields) {
		this.customFields = customFields;
	}

	public FieldSetDef getFieldSetForList() {
		FieldSetDef fieldSetDef = new FieldSetDef();
		for (FieldDef fieldDef : getList()) {
			// visibleInList must be exactly "true"; id fields are kept regardless, e.g. a field
			// named id.
			if ("true".equals(fieldDef.getVisibleInList()) || fieldDef.isId()) {
				fieldSetDef.add(fieldDef);
			}
		}
		return fieldSetDef;
	}

}
