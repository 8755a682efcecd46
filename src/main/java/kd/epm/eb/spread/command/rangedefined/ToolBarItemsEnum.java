/*
 * Defines the fixed set of spreadsheet toolbar items, each pairing a localizable display label
 * with a stable code string. A private static factory builds each label once per constant as a
 * MultiLangEnumBridge holding default Chinese text, a resource key and the resource project.
 * getName turns that bridge into text, while getNumber returns the code unchanged.
 * getValuesNoMerge returns the same items without MERGECELLS, in declaration order.
 */
package kd.epm.eb.spread.command.rangedefined;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum ToolBarItemsEnum {
	// 操作面板项定义
	FONTSTYLE(getFontstyle(),"FontStyle"),	// 字体样式
	FONTDECORATION(getFontdecoration(),"FontDecoration"),	// 加粗、斜体、下划线
	FOREANDBACKCOLOR(getForeandbackcolor(),"ForeAndBackColor"),		// 前后背景色
	CELLSBORDER(getCellsborder(),"CellsBorder"),		// 设置边框
	CLEARCELLS(getClearcells(),"ClearCells"),		// 清除单元格
	CELLSFORMAT(getCellsformat(),"CellFormat"),		// 单元格格式
	WORDWRAP(getWordwrap(),"WordWrap"),		// 自动换行
	TEXTALIGN(getTextalign(),"TextAlign"),		// 文本对齐
	TEXTINDENT(getTextindent(),"TextIndent"),		// 文本缩进
	LOCKCELLS(getLockcells(),"LockCells"),			// 锁定单元格
	MERGECELLS(getMergecells(),"MergeCells"),     // 合并单元格
	DATAVALIDATION(getDataValidation(),"DataValidation"),		// 数据校验
	INSERTROWANDCOL(getInsertrowandcol(),"InsertRowAndCol"),		// 插入和删除行列
	FROZENSHEETS(getFrozensheets(),"FrozenSheets"),		// 冻结窗体
	UPLOADFILE(getUploadfile(),"UploadFile"),		// 导入
	SWITCHVIEW(getSwitchview(),"SwitchView"),		// 切换视图
	PRINT(getPrint(),"Print"),		// 打印
	SORTANDFILTER(getSortandfilter(),"SortAndFilter"),		// 筛选
	SETTING(getSetting(),"Setting"),		// 设置
	VERTICALALIGN(getVerticalalign(),"VerticalAlign"),		// 对齐方式
	EXPORTFILE(getExportfile(),"ExportFile"),			// 导出
	FIND(getFind(),"Find"),		// 查找
	
	/**
	 * Sub-items under data validation; their codes keep the DataValidation_ prefix, so they stay
	 * distinct from the plain DATAVALIDATION code.
	 */
	DATAVALIDATION_DATAVALIDATION(getDataValidation_DataValidation(),"DataValidation_DataValidation"),		// 数据有效性
	DATAVALIDATION_CIRCLEINVAILDDATA(getDataValidation_CircleInvaildData(),"DataValidation_CircleInvaildData"),		// 圈释无效数据
	DATAVALIDATION_CLEARINVALIDCIRCLE(getDataValidation_ClearInvalidCircle(),"DataValidation_ClearInvalidCircle"),		// 清除无效数据标识圈
	
	CHECKFORMULA(geCheckFormula(),"CheckFormula")		// 检查公式
	
	
	;
	
	/**
	 * Kept as a bridge rather than a String, so text is produced only when getName calls
	 * loadKDString.
	 */
	private MultiLangEnumBridge name;	// 名称
	/**
	 * The code does not always match the constant name: for example, CELLSFORMAT carries
	 * CellFormat. Code that matches on codes must use this value, not name().
	 */
	private String number;	// 编码
	
	private ToolBarItemsEnum(MultiLangEnumBridge name, String number) {
		this.name = name;
		this.number = number;
	}

	/**
	 * Returns a new mutable list of every constant except MERGECELLS, in declaration order; with
	 * the 26 constants declared, the list holds 25.
	 */
	public static List<ToolBarItemsEnum> getValuesNoMerge() {
		// Capacity is one less than the constant count because exactly one constant, MERGECELLS,
		// is left out.
		List<ToolBarItemsEnum> values = new ArrayList<>(ToolBarItemsEnum.values().length-1);
		for(ToolBarItemsEnum toolBarItemsEnum : ToolBarItemsEnum.values()) {
			// Enum constants are singletons, so an identity comparison is enough to skip
			// MERGECELLS.
			if(toolBarItemsEnum != ToolBarItemsEnum.MERGECELLS)
				values.add(toolBarItemsEnum);
		}
		return values;
	}
	/**
	 * Loads the label through the bridge on every call instead of caching a String.
	 */
	public String getName() {
		return name.loadKDString();
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Each factory builds a fresh bridge from default text, a resource key and the project name.
	 * They touch no static fields, which lets them run while the constants themselves are being
	 * initialized.
	 */
	private static MultiLangEnumBridge getFontstyle() {
		return new MultiLangEnumBridge("字体样式","ToolBarItemsEnum_0","epm-eb-spread");
	}
	private static MultiLangEnumBridge getFontdecoration() {
		return new MultiLangEnumBridge("加粗、斜体、下划线","ToolBarItemsEnum_1","epm-eb-spread");
	}
	private static MultiLangEnumBridge getForeandbackcolor() {
		return new MultiLangEnumBridge("前后背景色","ToolBarItemsEnum_2","epm-eb-spread");		
	}
	private static MultiLangEnumBridge getCellsborder() {
		return new MultiLangEnumBridge("设置边框","ToolBarItemsEnum_3","epm-eb-spread");
	}
	private static MultiLangEnumBridge getClearcells() {
		return new MultiLangEnumBridge("清除单元格","ToolBarItemsEnum_4","epm-eb-spread");
	}
	private static MultiLangEnumBridge getCellsformat() {
		return new MultiLangEnumBridge("单元格格式","ToolBarItemsEnum_5","epm-eb-spread");
	}
	private static MultiLangEnumBridge getWordwrap() {
		return new MultiLangEnumBridge("自动换行","ToolBarItemsEnum_6","epm-eb-spread");
	}
	private static MultiLangEnumBridge getTextalign() {
		return new MultiLangEnumBridge("文本对齐","ToolBarItemsEnum_7","epm-eb-spread");
	}
	private static MultiLangEnumBridge getTextindent() {
		return new MultiLangEnumBridge("文本缩进","ToolBarItemsEnum_8","epm-eb-spread");
	}
	private static MultiLangEnumBridge getLockcells() {
		return new MultiLangEnumBridge("锁定单元格","ToolBarItemsEnum_9","epm-eb-spread");
	}
	private static MultiLangEnumBridge getMergecells() {
		return new MultiLangEnumBridge("合并单元格","ToolBarItemsEnum_10","epm-eb-spread");
	}
	/**
	 * Resource keys do not follow declaration order: DATAVALIDATION uses _20 between neighbours
	 * using _10 and _11, and FIND uses _25. Keys are independent of ordinal(), so reordering the
	 * constants leaves them unchanged.
	 */
	private static MultiLangEnumBridge getDataValidation() {
		return new MultiLangEnumBridge("数据校验","ToolBarItemsEnum_20","epm-eb-spread");
	}
	private static MultiLangEnumBridge getInsertrowandcol() {
		return new MultiLangEnumBridge("插入和删除行列","ToolBarItemsEnum_11","epm-eb-spread");
	}
	private static MultiLangEnumBridge getFrozensheets() {
		return new MultiLangEnumBridge("冻结窗体","ToolBarItemsEnum_12","epm-eb-spread");
	}
	private static MultiLangEnumBridge getUploadfile() {
		return new MultiLangEnumBridge("导入","ToolBarItemsEnum_13","epm-eb-spread");
	}
	private static MultiLangEnumBridge getSwitchview() {
		return new MultiLangEnumBridge("切换视图","ToolBarItemsEnum_14","epm-eb-spread");
	}
	private static MultiLangEnumBridge getPrint() {
		return new MultiLangEnumBridge("打印","ToolBarItemsEnum_15","epm-eb-spread");
	}
	private static MultiLangEnumBridge getSortandfilter() {
		return new MultiLangEnumBridge("筛选","ToolBarItemsEnum_16","epm-eb-spread");
	}
	private static MultiLangEnumBridge getSetting() {
		return new MultiLangEnumBridge("设置","ToolBarItemsEnum_17","epm-eb-spread");
	}
	private static MultiLangEnumBridge getVerticalalign() {
		return new MultiLangEnumBridge("对齐方式","ToolBarItemsEnum_18","epm-eb-spread");
	}
	private static MultiLangEnumBridge getExportfile() {
		return new MultiLangEnumBridge("导出","ToolBarItemsEnum_19","epm-eb-spread");
	}
	
	private static MultiLangEnumBridge getDataValidation_DataValidation() {
		return new MultiLangEnumBridge("数据有效性","ToolBarItemsEnum_21","epm-eb-spread");
	}
	private static MultiLangEnumBridge getDataValidation_CircleInvaildData() {
		return new MultiLangEnumBridge("圈释无效数据","ToolBarItemsEnum_22","epm-eb-spread");
	}
	private static MultiLangEnumBridge getDataValidation_ClearInvalidCircle() {
		return new MultiLangEnumBridge("清除无效数据标识圈","ToolBarItemsEnum_23","epm-eb-spread");
	}
	private static MultiLangEnumBridge geCheckFormula() {
		return new MultiLangEnumBridge("检查公式","ToolBarItemsEnum_24","epm-eb-spread");
	}
	private static MultiLangEnumBridge getFind() {
		return new MultiLangEnumBridge("查找","ToolBarItemsEnum_25","epm-eb-spread");
	}
}
