/*
 * Holds one sheet of the spreadsheet model on top of AbstractESheet's table of ECell rows. It
 * tracks the largest 1-based row and column counts reached through getECell. createECell builds a
 * StyleCell or a plain ECell depending on the isStyleCell flag. getECellNotAdd and
 * packageIntoECells restamp each cell's transient row and column as they read it. getSpreadJson
 * streams the sheet to a Jackson JsonGenerator as a field named after the sheet, holding sizes,
 * shared formulas, the table, string defaults and fixed protection options. getEmptySheetJson
 * builds a small text fragment for a sheet with no data.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetDeSerializer;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetSerializer;

/**
 * 定义SpreadSheet工作簿下的一个sheet类，包含了数据区所有的ECell数据
 * @see AbstractESheet
 *
 */
@JsonSerialize(using = ESheetSerializer.class)
@JsonDeserialize(using= ESheetDeSerializer.class)
public class ESheet extends AbstractESheet {
	private static final long serialVersionUID = 8916743982473671662L;
	/**
	 * 标识SpreadSheet中真实最大行数, 1开始
	 */
	private volatile int realMaxRows = 0;

	/**
	 * 标识SpreadSheet中真实最大列数, 1开始
	 */
	private volatile int realMaxCols = 0;

	/**
	 * 标识数据区域开始行
	 */
	private int valueAreaRowStart = -1;

	/**
	 * 标识数据区域开始列
	 */
	private int valueAreaColStart = -1;


	/***
	 * 数据是否修改
	 */
	private boolean isdatachanged = false;
	/**
	 * Chooses the cell class built by createECell. Cells already in the table keep their class, so
	 * the flag must be set before cells are created.
	 */
	private boolean isStyleCell;
	/**
	 * The row and column starts stay -1 until a setter is called.
	 */
	private int dimRowStart = -1;
	private int dimColStart = -1;
	/**
	 * When this is null or empty, getSpreadJson writes no sharedFormulas block.
	 */
	private JSONObject sharedFormulas = null;

	public JSONObject getSharedFormulas() {
		return sharedFormulas;
	}

	public void setSharedFormulas(JSONObject sharedFormulas) {
		this.sharedFormulas = sharedFormulas;
	}

	public ESheet(){

	}

	public ESheet(String sheetName){
		super.setSheetName(sheetName);
	}

	/**
	 * 构造方法
	 * @param sheetName sheet名称
	 * @param rows 行数
	 * @param cols 列数
	 */
	public ESheet(String sheetName, int rows, int cols){
		super(rows,cols);
		setSheetName(sheetName);
	}

	@Override
	public ECell getECell(int row, int col) {
		// Converts 0-based coordinates to 1-based counts and only ever raises them. Even a plain
		// read such as getECell(9, 4) makes the sheet report at least 10 rows and 5 columns.
		ensureRealMaxRowCol(row+1, col+1);
		return super.getECell(row, col);
	}

	@Override
	public ECell createECell(boolean isCreated) {
		// A false isCreated gives null in both branches.
		if(isStyleCell){
			return isCreated ? new StyleCell() : null;
		}
		return isCreated ? new ECell() : null;
	}



	@Override
	public ECell getECellNotAdd(int row, int col) {

		// Returns null without growing the table or the real size counters for negative indexes, a
		// row or column past the end, a null row list or an empty slot.
		if(row <0 || col<0)
			return null;

		if(row>=super.getTable().size()){
			return null;
		}
		List<ECell> cols = super.getTable().get(row);
		if(cols==null){
			return null;
		}
		if(col>=cols.size())
		{
			return null;
		}

		ECell cell = cols.get(col);

		// Row and col are transient in ECell, so the coordinates are restamped from the table
		// position on each lookup.
		if(cell!=null)
			cell.setRowAndCol(row, col);
		return cell;
	}

	/**
	 * 	将整个ESheet内容以json字符串方式进行输出
	 * @param jsonGenerator 输出
	 * @throws IOException 异常
	 */
	@Override
	public void getSpreadJson(JsonGenerator jsonGenerator) throws IOException{
		// Needs an open object context on the generator. The sheet name serves as both the field
		// key and the name value.
		jsonGenerator.writeObjectFieldStart(getSheetName());
		jsonGenerator.writeStringField("name", getSheetName());
		// A count of 0 means no cell was reached through getECell and no reset raised it, so the
		// base sheet's default size is written instead.
		jsonGenerator.writeNumberField("rowCount", realMaxRows>0 ? realMaxRows : getDefaultMaxRow());
		jsonGenerator.writeNumberField("columnCount", realMaxCols>0 ? realMaxCols : getDefaultMaxCol());
		if (sharedFormulas != null && !sharedFormulas.isEmpty()) {
			jsonGenerator.writeObjectFieldStart("sharedFormulas");
			// Only JSONObject and numeric entries are written at this level; strings, booleans and
			// other values are dropped. Inside a JSONObject, String and numeric fields are kept.
			for (Map.Entry<String, Object> entry : sharedFormulas.entrySet()) {
				if (entry.getValue() instanceof JSONObject) {
					jsonGenerator.writeObjectFieldStart(entry.getKey());
					JSONObject formulaObj = (JSONObject) entry.getValue();
					for (Map.Entry<String, Object> fe : formulaObj.entrySet()) {
						if (fe.getValue() instanceof String) {
							jsonGenerator.writeStringField(fe.getKey(), (String)fe.getValue());
						} else if (fe.getValue() instanceof Integer) {
							// intValue truncates, so in the Number branch a Double 2.9 is written
							// as 2.
							jsonGenerator.writeNumberField(fe.getKey(), (Integer)fe.getValue());
						} else if (fe.getValue() instanceof Number) {
							// 非Integer的数值按int输出
							jsonGenerator.writeNumberField(fe.getKey(), ((Number)fe.getValue()).intValue());
						}
					}
					jsonGenerator.writeEndObject();
				} else if (entry.getValue() instanceof Integer) {
					jsonGenerator.writeNumberField(entry.getKey(), (Integer)entry.getValue());
				} else if (entry.getValue() instanceof Number) {
					// 非Integer的数值按int输出
					jsonGenerator.writeNumberField(entry.getKey(), ((Number)entry.getValue()).intValue());
				}
			}
			jsonGenerator.writeEndObject();
		}
		// Table content comes from the base class and is placed between the shared formulas and
		// the defaults.
		getTableJSon(jsonGenerator);
		if(getSheetDefaults()!=null && !getSheetDefaults().isEmpty()){
			jsonGenerator.writeObjectFieldStart("defaults");
			for(Map.Entry<String, Object> entry : getSheetDefaults().entrySet()){
				// Only String defaults are written; other value types are skipped.
				if(entry.getValue() instanceof String){
					jsonGenerator.writeStringField(entry.getKey(), (String)entry.getValue());
				}
			}
			jsonGenerator.writeEndObject();
		}
		// The sheet is always marked protected, with resizing, inserting, deleting and filtering
		// still allowed.
		jsonGenerator.writeBooleanField("isProtected", true);
		jsonGenerator.writeObjectFieldStart("protectionOptions");
		jsonGenerator.writeBooleanField("allowResizeRows", true);
		jsonGenerator.writeBooleanField("allowResizeColumns", true);
		jsonGenerator.writeBooleanField("allowInsertRows", true);
		jsonGenerator.writeBooleanField("allowInsertColumns", true);
		jsonGenerator.writeBooleanField("allowDeleteRows", true);
		jsonGenerator.writeBooleanField("allowDeleteColumns", true);
		jsonGenerator.writeBooleanField("allowFilter", true);
		// The first close ends protectionOptions, and the second ends the sheet object opened at
		// the top.
		jsonGenerator.writeEndObject();
		jsonGenerator.writeEndObject();
	}

	@Override
	public int getRealMaxRows() {
		return realMaxRows;
	}

	@Override
	public void resetRealMaxRows() {
		// Unlike ensureRealMaxRowCol, a reset can lower the count to the base sheet's current
		// size.
		realMaxRows = getMaxRowCount();
	}

	@Override
	public int getRealMaxCols() {
		return realMaxCols;
	}

	@Override
	public void resetRealMaxCols() {
		realMaxCols = getMaxColumnCount();
	}

	@Override
	public int getValueAreaRowStart() {
		return valueAreaRowStart;
	}

	@Override
	public void setValueAreaRowStart(int valueAreaRowStart) {
		this.valueAreaRowStart = valueAreaRowStart;
	}

	@Override
	public int getValueAreaColStart() {
		return valueAreaColStart;
	}

	@Override
	public void setValueAreaColStart(int valueAreaColStart) {
		this.valueAreaColStart = valueAreaColStart;
	}

	@Override
	public int getDimRowStart() {
		return dimRowStart;
	}

	@Override
	public void setDimRowStart(int dimRowStart) {
		this.dimRowStart = dimRowStart;
	}

	@Override
	public int getDimColStart() {
		return dimColStart;
	}

	@Override
	public void setDimColStart(int dimColStart) {
		this.dimColStart = dimColStart;
	}

	private void ensureRealMaxRowCol(int row,   int col) {
		if(row>realMaxRows){
			realMaxRows = row;
		}
		if(col>realMaxCols){
			realMaxCols = col;
		}
	}


	@Override
	public List<ECell> packageIntoECells() {
		List<ECell> cells =new ArrayList<ECell>();
		int r = -1;
		// Rows and columns are counted by position, so r and c match the table indexes even across
		// null slots.
		for (List<ECell> row : super.getTable()) {
			r++;
			int c = -1;
			for (ECell cell : row) {
				c++;
				// Cells that are null or have a null value are left out. Kept cells get their
				// coordinates restamped so callers can read getRow and getCol.
				if (cell != null && cell.getValue() != null) {
					cell.setRowAndCol(r, c);
					cells.add(cell);
				}
			}
		}
		return cells;
	}

	@Override
	public boolean isIsdatachanged() {
		return isdatachanged;
	}

	@Override
	public void setIsdatachanged(boolean isdatachanged) {
		this.isdatachanged = isdatachanged;
	}

	@Override
	public void setStyleCell(boolean styleCell) {
		isStyleCell = styleCell;
	}

	@Override
	public boolean isStyleCell() {
		return isStyleCell;
	}

	@Override
	public String getEmptySheetJson() {
		StringBuilder json = new StringBuilder();
		// Serializing the name through fastjson quotes and escapes it. A null name becomes the
		// quoted text "null".
		String name = JSON.toJSONString(String.valueOf(getSheetName()));
		// The result is a "name":{...} member, not a complete object, so the caller must place it
		// inside braces.
		json.append(name).append(":{");
		json.append("\"name\":").append(name).append(",");
		// Here rowCount and columnCount are written as quoted strings, fixed at the default size.
		// getSpreadJson writes them as numbers.
		json.append("\"rowCount\":\"").append(getDefaultMaxRow()).append("\",");
		json.append("\"columnCount\":\"").append(getDefaultMaxCol()).append("\",");
		json.append(getEmptyTableJson());
		json.append("}");
		return json.toString();
	}

	/**
	 * 返回空数据json
	 * @return json串
	 */
	public String getEmptyTableJson() {
		// Yields "data": {"dataTable": {}}, an empty table with no cells.
		StringBuilder json = new StringBuilder();
		json.append("\"data\": {")
				.append("\"dataTable\": {");



		json.append("}}");
		return json.toString();
	}

}
