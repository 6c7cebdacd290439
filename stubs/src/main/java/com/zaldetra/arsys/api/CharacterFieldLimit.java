// Stand-in for the AR client API (this is not the vendor library): limits of a character field; full-text option 1 indexes it.
package com.zaldetra.arsys.api;

public class CharacterFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int maxLength;
	private int menuStyle;
	private int qbeMatch;
	private String charMenu = "";
	private String pattern = "";
	private int fullTextOption;

	private CharacterFieldLimit() {
	}

	public CharacterFieldLimit(int maxLength, int menuStyle, int qbeMatch, String charMenu, String pattern,
			int fullTextOption) {
		this.maxLength = maxLength;
		this.menuStyle = menuStyle;
		this.qbeMatch = qbeMatch;
		this.charMenu = charMenu;
		this.pattern = pattern;
		this.fullTextOption = fullTextOption;
	}

	@Override
	public int getDataType() {
		return DataType.CHAR.toInt();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMenuStyle() {
		return menuStyle;
	}

	public String getCharMenu() {
		return charMenu;
	}

	public String getPattern() {
		return pattern;
	}

	public int getFullTextOption() {
		return fullTextOption;
	}

	public void setFullTextOption(int fullTextOption) {
		this.fullTextOption = fullTextOption;
	}
}
