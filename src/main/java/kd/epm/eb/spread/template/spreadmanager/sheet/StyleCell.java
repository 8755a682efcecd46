/*
 * Extends ECell with display style fields: colors, alignment, number format, font, lock flag,
 * indent, text decoration and an extra JSON object. These are written as a nested style object.
 * The copy constructor turns a plain ECell into a StyleCell by taking over its value, formula,
 * span, user extension entries and position. toJSon writes the value and formula, then the style
 * object, and closes only the style object, leaving the cell object open for the caller.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Map;

public class StyleCell extends ECell {
	private static final long serialVersionUID = 8380695097818618171L;

	/**
	 * 背景色
	 */
	private String backColor;
	
	/**
	 * 前景色
	 */
	private String foreColor;
	
	/**
	 * 水平对齐
	 */
	private int hAlign;
	
	/**
	 * 垂直对齐
	 */
	private int vAlign;
	
	/**
	 * 格式化
	 */
	private String formatter;
	
	/**
	 * 字体
	 */
	private String font;
	
	/**
	 * 是否锁定
	 */
	private boolean locked;

	/**
	 * textIndent
	 */
	private int textIndent;

	/**
	 * textDecoration
	 */
	private int textDecoration;

	/**
	 * 自定义json对象
	 */
	private JSONObject jsonObject;
	
	/**
	 * A new instance has null strings, zero numbers and locked false, so toJSon writes only the
	 * locked flag inside style.
	 */
	public StyleCell (){
		
	}

	public StyleCell(ECell cell) {
		// Going through setValue marks the new cell as changed when the source value is non-empty.
		setValue(cell.getValue());
		this.setFormula(cell.getFormula());
		this.setSpanInfo(cell.getSpanInfo());
		// hasUserObject may decode or create the source's map. Entries are copied one by one,
		// while the float flag and newValue are not copied.
		if(cell.hasUserObject()){
			cell.getUserObject().forEach(this::setUserObject);
		}
		this.setRowAndCol(cell.getRow(), cell.getCol());
	}

	@Override
	public String toJSon(JsonGenerator jsonGenerator) throws IOException{
		Object value = getValue();
		if(value!=null) {
			jsonGenerator.writeObjectField("value", value);
		}
		// A JSONObject formula becomes a nested object holding Integer values, String values and
		// other numbers truncated to int. Any other formula type is written as its toString text.
		if(hasFormula()){
			Object formula = getFormula();
			if (formula instanceof JSONObject) {
				jsonGenerator.writeObjectFieldStart("formula");
				for (Map.Entry<String, Object> entry : ((JSONObject) formula).entrySet()) {
					if (entry.getValue() instanceof Integer) {
						jsonGenerator.writeNumberField(entry.getKey(), (Integer)entry.getValue());
					} else if (entry.getValue() instanceof String) {
						jsonGenerator.writeStringField(entry.getKey(), (String)entry.getValue());
					} else if (entry.getValue() instanceof Number) {
						// 非Integer的数值按int输出
						jsonGenerator.writeNumberField(entry.getKey(), ((Number)entry.getValue()).intValue());
					}
				}
				jsonGenerator.writeEndObject();
			} else {
				jsonGenerator.writeStringField("formula", formula.toString());
			}
		}
		// style
		jsonGenerator.writeObjectFieldStart("style");
		// Unset values are omitted: null strings, zero alignments, and indent or decoration values
		// not above 0. locked is always written, so false appears explicitly.
		if(this.backColor != null)
			jsonGenerator.writeStringField("backColor", backColor);
		if(this.foreColor != null)
			jsonGenerator.writeStringField("foreColor", foreColor);
		if(this.hAlign != 0)
			jsonGenerator.writeNumberField("hAlign", hAlign);
		if(this.vAlign != 0)
			jsonGenerator.writeNumberField("vAlign", vAlign);
		if(this.formatter != null)
			jsonGenerator.writeStringField("formatter", formatter);
		if (this.font != null) {
			jsonGenerator.writeStringField("font", font);
		}
		jsonGenerator.writeBooleanField("locked", locked);

		if (textIndent > 0) {
			jsonGenerator.writeNumberField("textIndent", textIndent);
		}
		if (textDecoration > 0) {
			jsonGenerator.writeNumberField("textDecoration", textDecoration);
		}


		// Extra entries go into the same style object. String, Boolean and Integer values are
		// kept, one nested JSONObject level is allowed, and other types such as Long or Double are
		// dropped without error.
		if(jsonObject!=null){
			for(Map.Entry<String, Object> entry : jsonObject.entrySet()){
				if(entry.getValue() instanceof  JSONObject){
					jsonGenerator.writeObjectFieldStart(entry.getKey());
					for(Map.Entry<String, Object> subEntry :((JSONObject) entry.getValue()).entrySet()){
						if(subEntry.getValue() instanceof  String){
							jsonGenerator.writeStringField(subEntry.getKey(),subEntry.getValue().toString());
						}
						else if(subEntry.getValue() instanceof  Boolean){
							jsonGenerator.writeBooleanField(subEntry.getKey(), (Boolean) subEntry.getValue());
						}else if(subEntry.getValue() instanceof  Integer){
							jsonGenerator.writeNumberField(subEntry.getKey(),(Integer)subEntry.getValue());
						}
					}
					jsonGenerator.writeEndObject();
				}
				else if(entry.getValue() instanceof  String) {
					jsonGenerator.writeStringField(entry.getKey(), entry.getValue().toString());
				}else if(entry.getValue() instanceof  Boolean){
					jsonGenerator.writeBooleanField(entry.getKey(), (Boolean) entry.getValue());
				}else if(entry.getValue() instanceof  Integer){
					jsonGenerator.writeNumberField(entry.getKey(),(Integer)entry.getValue());
				}

			}
		}

		// Closes only the style object. Unlike ECell.toJSon, this leaves the cell object open for
		// the caller to end, and the return value is always null.
		jsonGenerator.writeEndObject();
		return null;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	public void sethAlign(int hAlign) {
		this.hAlign = hAlign;
	}

	public void setvAlign(int vAlign) {
		this.vAlign = vAlign;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	
	public String getFormatter(){
		return this.formatter;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}
	public void setTextIndent(int textIndent) {
		this.textIndent = textIndent;
	}

	public int getTextIndent() {
		return textIndent;
	}

	public int getTextDecoration() {
		return textDecoration;
	}

	public void setTextDecoration(int textDecoration) {
		this.textDecoration = textDecoration;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	private Map<String, Object> diagonalUp;

	public Map<String, Object> getDiagonalUp() {
		return diagonalUp;
	}

	public void setDiagonalUp(Map<String, Object> diagonalUp) {
		this.diagonalUp = diagonalUp;
	}
}
