/*
 * Keeps an ordered list of sheets and turns them into spreadsheet JSON text. Sheets come from the
 * constructor's names or from addSheet, and can be looked up by index or by name.
 * toJsonWithRealRowCol streams every sheet through one shared Jackson generator into a single
 * "sheets" object. getEmptyJson builds its text by string concatenation from each sheet's empty
 * JSON. The version set through setSpreadVersion only affects toJsonWithRealRowCol.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SegmentedStringWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.utils.ObjectMapperCache;

public class EBook implements IEBook {

	private static final long serialVersionUID = 1L;
	/**
	 * Insertion order is sheet order, and index lookup, removal and both JSON outputs follow it.
	 */
	private List<ISheet> book = new ArrayList<ISheet>();
	/**
	 * While null, toJsonWithRealRowCol writes its built-in default version string instead.
	 */
	private String spreadVersion = null;
	
	/**
	 * Each name becomes a blank ESheet in argument order. With no names the book starts empty.
	 */
	public EBook(String... sheetName) {
		buildBlankSheets(sheetName);
	}
	private void buildBlankSheets(String...sheetName) {
		for(String name : sheetName){
			addSheet(name);
		}
	}
	
	private void addSheet(String sheetName){
		book.add(new ESheet(sheetName));
	}
	
	@Override
	public ISheet getSheet(int idx) {
		// An index at or past the end returns null instead of throwing. For example, with 2 sheets
		// getSheet(2) is null.
		if(idx >= book.size()){
			return null;
		}
		return book.get(idx);
	}

	@Override
	public void addSheet(ISheet sheet) {
		book.add(sheet);
	}

	@Override
	public ISheet getSheet(String sheetName) {
		// The first sheet whose name matches wins, so later sheets with a duplicate name are never
		// found here. sheetName must be non-null because equals is called on it.
		for(ISheet sheet: book){
			if(sheetName.equals(sheet.getSheetName())){
				return sheet;
			}
		}
		return null;
	}
	
	@Override
	public int getSheetCount(){
		return book.size();
	}

	@Override
	public void removeSheet(int idx) {
		book.remove(idx);
	}
	
	
	@Override
	public String toJsonWithRealRowCol() throws IOException {

		JsonGenerator jsonGenerator = null;
		boolean close = false;
		SegmentedStringWriter sw = null;
		// An exception while writing is thrown on after the finally block closes the generator.
		try {
			JsonFactory jsonFactory = ObjectMapperCache.getObjectMapper(ISheet.class).getJsonFactory();
			// The writer shares the factory's buffer recycler, and its text is read back after the
			// generator is closed.
			sw = new SegmentedStringWriter(jsonFactory._getBufferRecycler());
			jsonGenerator = jsonFactory.createJsonGenerator(sw);

			jsonGenerator.writeStartObject();

			String version = spreadVersion != null ? spreadVersion : "14.2.6";
			jsonGenerator.writeStringField("version", version);

			jsonGenerator.writeNumberField("sheetCount", book.size());
			jsonGenerator.writeObjectFieldStart("sheets");

			// Each sheet writes its own fields through the shared generator, so the calls must
			// stay between opening and closing the "sheets" object.
			for (ISheet sheet : book) {
				sheet.getSpreadJson(jsonGenerator);
			}

			// This closes the "sheets" object, and the next call closes the root object.
			jsonGenerator.writeEndObject();

			jsonGenerator.writeEndObject();

			if(jsonGenerator != null) {
				// Closing flushes buffered output into sw before it is read. The flag stops the
				// finally block from closing a second time.
				jsonGenerator.close();
				close = true;
			}

		} finally {
			if(!close && jsonGenerator != null) {
				jsonGenerator.close();
			}
		}
		// getAndClear returns the collected text and empties the writer.
		return sw.getAndClear();
	}
	

	public String getSpreadVersion() {
		return spreadVersion;
	}
	
	public void setSpreadVersion(String spreadVersion) {
		this.spreadVersion = spreadVersion;
	}
	
	@Override
	public String getEmptyJson() {
		StringBuilder json = new StringBuilder();
		// This output uses its own fixed version string and ignores spreadVersion.
		json.append("{\"version\":\"12.0.0\",");
		json.append("\"sheetCount\":").append(book.size()).append(",");
		json.append("\"sheets\":{");
		for (ISheet sheet : book) {
			json.append(sheet.getEmptySheetJson());
			json.append(",");
		}
		// remove the trailing comma
		if (!book.isEmpty()) {
			// Each sheet adds a trailing comma; with two sheets, "{a},{b}," becomes "{a},{b}".
			// With no sheets nothing was appended, so the guard skips the delete.
			json.deleteCharAt((json.length() - 1));
		}
		json.append("}}");
		return json.toString();
	}
	
	@Override
	public Iterator<ISheet> iterator(){
		return book.iterator();
	}
}
