/*
 * Holds one spreadsheet grid cell. The cell keeps its value in a CellData that is created lazily,
 * plus an optional formula and merge span, a float-cell flag, and a user extension map of business
 * data such as dimension members. setValue converts the input to a Variant and sets isChangeVal
 * only when the stored value changes, so callers read the flag right after each write. The
 * extension map is held either as a UserObject or as its serialized string, and getUserObject
 * turns the string into the map on first access. Row and column are transient, so a deserialized
 * cell carries no position until a caller sets it again.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebBusiness.sql.util.TypeConversionUtils;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.IDimMember;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

/**
 * 定义单个Cell的类，包含了cell的基本数据、动态维度信息和用户自定义扩展数据
 *
 */
public class ECell implements Serializable{
    private static final long serialVersionUID = 1l;
    /**
     * cell的数据对象，内部包含一个CellData对象有值和格式等基本信息
     */
    private volatile CellData cellData;
    /**
     * cell的公式信息
     * object类型，只设置了setter/getter方法
     */
    private Object formula;

    public ESpanInfo getSpanInfo() {
        return spanInfo;
    }
    /**
     * cell的合并单元格信息
     */
    private ESpanInfo spanInfo;
    /**
     * cell的业务信息扩展
     */
    private UserObject userObject = null;
    /**
     * Serialized form of the user extension map. getUserObject decodes it only while userObject is
     * null, and removeUserObject and clearAllUserObject reset both fields together so the string
     * cannot bring cleared entries back.
     */
    private String userObjectStr = null;
    /**
     * 是否改变了数值
     */
    private boolean isChangeVal = false;
    /**
     * 标示所在第几行，网格的行号，0开始算起
     * transient修饰，不参与序列化
     */
    private transient int row = -1;

    /**
     * 标示所在第几列，网格的列号，0开始算起
     * transient修饰，不参与序列化
     */
    private transient int col = -1;

    /**
     * 新的格式数据
     */
    private transient volatile Object newValue;

    /***
     * 是否浮动单元格
     */
    private boolean isFloatCell;

    /**
     * Leaves row and col at -1 until setRowAndCol, setRow or setCol is called. Java
     * deserialization skips field initializers, so a deserialized cell has 0 in both.
     */
    public ECell(){

    }

    /**
     * 构造方法
     * @param row 行
     * @param col 列
     */
    public ECell(int row, int col){
        this.row = row;
        this.col = col;
    }

    /**
     * 设置行和列
     * @param row 行
     * @param col 列
     */
    public void setRowAndCol(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     * 构造方法，含初始值
     * @param row 行
     * @param col 列
     * @param value 初始值,可以为字符串型或数值型以及日期型
     */
    public ECell(int row, int col, Object value){
        this.row = row;
        this.col = col;
        // Goes through the change check, so a cell built with a non-empty value starts with
        // isChangeVal true.
        this.setValue(value);
    }

    /**
     *
     * @param row 设置行号，0开始
     */
    public void setRow(int row) {
        this.row = row;
    }
    /**
     * @param col 列号，0开始
     */
    public void setCol(int col) {
        this.col = col;
    }

    /**
     * 设置cell数值，如果空则新建cell的数据对象，同时记录了是否进行了数值改变
     * @param val 值
     * @return 返回是否进行了更改操作
     */
    public final boolean setValue(Object val){
        // Converts first so the comparison sees the same form that would be stored; for example,
        // an Integer 5 is compared as BigDecimal 5.
        Variant temp = convert2Variant(val);
        // getCellData creates the CellData if it is absent, so even a call that changes nothing
        // leaves the cell with a data object.
        Variant oldCellData = getCellData().getData();
        // Reset on every call, so the flag reports only the latest write. A second call with the
        // same value clears a change recorded by the first.
        isChangeVal = false;

        // A null Variant, a Variant holding null and an empty Variant all count as an empty old
        // value.
        boolean oldValIsNull = oldCellData == null || oldCellData.isNull() || oldCellData.isEmpty();

        // 旧值为空、新值非空
        if ((oldValIsNull && val != null && StringUtils.isNotEmpty(val.toString()))
                // 旧值存在、新值为空
                || (!oldValIsNull && val == null)
                // 旧值存在且与新值不同
                || (!oldValIsNull && temp.compareTo(oldCellData)!=0)) {
            // Worked cases: an empty old value with "abc" is a change. An empty old value with ""
            // or null is not a change, and the data is left untouched. An old value of 5 with null
            // stores the Variant built from null. An old 5 with a new 5 counts as unchanged only
            // when Variant.compareTo returns 0.
            isChangeVal = true;
            getCellData().setData(temp);
        }
        return isChangeVal;
    }

    /**
     * 将object类型变量转成{@link Variant}类型
     * @param val object类型变量
     * @return {@link Variant}类型
     */
    private Variant convert2Variant(Object val) {
        // A BigDecimal is wrapped as it is. Any other Number goes through its toString, so a
        // Double 0.1 becomes BigDecimal 0.1 rather than its binary expansion, and an Integer 12
        // becomes BigDecimal 12.
        if (val instanceof BigDecimal) {
            return new Variant(val);
        } else if (val instanceof Number) {
            return new Variant(new BigDecimal(val.toString()));
        } else if (val instanceof Variant && Variant.encryptVariant.equals(val)) {
            // Only the Variant equal to Variant.encryptVariant is kept as the same instance. Any
            // other Variant falls to the last branch and is passed to the Variant constructor like
            // a plain object.
            return (Variant)val;
        } else {
            return new Variant(val);
        }
    }

    /**
     * 获取cell的值
     * @return 值
     */
    public Object getValue(){
        // Checks the field first so that reading an empty cell does not create a CellData.
        if(hasCellData())
            return getCellData().getData().getValue();
        else
            return null;
    }
    /**
     * 获取cell的数据变量值
     * @return 数据变量值
     */
    public Variant getVariant(){
        // Unlike getValue, this goes through getCellData, so it creates an empty CellData on a
        // cell that had none.
        return getCellData().getData();
    }
    /**
     * 判断cell的值是否被改变过
     * @return true：是，false：否
     */
    public boolean isChangeVal() {
        return isChangeVal;
    }
    /**
     * 设置cell的值是否修改标志
     * @param isChange true：是，false：否
     */
    public void setChangeVal(boolean isChange) {
        isChangeVal = isChange;
    }

    /**
     * 设置cell的数据对象
     * @param cellData cell的数据对象
     */
    public void setCellData(CellData cellData) {
        this.cellData = cellData;
    }

    /**
     * 判断cell的数据对象是否已经存在
     * @return true：是，false：否
     */
    public boolean hasCellData(){
        return cellData != null;
    }
    /**
     * 获取cell的数据对象
     * 返回之前会判断数据对象是否为空，空则创建新的
     * @return cell的数据对象
     */
    public CellData getCellData(){
        if(cellData == null)
            cellData = new CellData();
        return cellData;
    }

    /**
     * 获取用户自定义扩展key值对应的value值
     * @param key 用户自定义扩展的key
     * @return value值
     */
    public Object getUserObject(String key) {
        // hasUserObject treats an empty map as absent, so this returns null before any lookup.
        if(hasUserObject())
            return getUserObject().getUserObject(key);
        else
            return null;
    }

    /**
     * 判断用户自定义扩展是否含指定key
     * @param key 指定key
     * @return true：含有，false：否
     */
    public boolean containsUserObjectKey(String key) {
        return getUserObject() != null && getUserObject().containsKey(key);
    }

    /**
     * 判断用户自定义扩展是否非空
     * @return true：是，false：否
     */
    public boolean hasUserObject() {
        // getUserObject may build the map here, either from userObjectStr or as a new empty
        // UserObject, so this check can materialize the extension as a side effect.
        return getUserObject() != null && !getUserObject().isEmpty();
    }

    /**
     * 获取用户自定义扩展的序列化字符串
     * @return 序列化字符串
     */
    public String getUserObjectStr() {
        return userObjectStr;
    }

    /**
     * 设置用户自定义扩展的序列化字符串
     * @param userObjectStr 序列化字符串
     */
    public void setUserObjectStr(String userObjectStr) {
        this.userObjectStr = userObjectStr;
    }

    /**
     * 获取用户自定义扩展
     * 为空时，尝试从字符串对象中反序列化，否则新建
     * @return 用户自定义扩展
     */
    public UserObject getUserObject() {
        if(userObject == null){
            // The string is decoded only once. After that the map is the live copy, and later
            // changes to the map are not written back to userObjectStr.
            if(StringUtils.isNotEmpty(userObjectStr))
                userObject = (UserObject) ObjectSerialUtil.deSerializedBytes(userObjectStr);
            else
                userObject = new UserObject(0);
        }
        return userObject;
    }

    /**
     * 设置用户自定义扩展
     * @param key 自定义key
     * @param val 自定义key对应的value值
     * @return 用户自定义扩展
     */
    public UserObject setUserObject(String key, Object val) {
        // Writes into the lazily built map, so on a cell holding only a serialized string, the
        // decoded entries are kept and this one is added to them.
        UserObject ub = getUserObject();
        ub.setUserObject(key, val);
        return ub;
    }

    /**
     * 设置用户自定义扩展对象
     * @param userObject 用户自定义扩展对象
     */
    public void setUserObject(UserObject userObject) {
        // Replaces the map without touching userObjectStr. Passing null lets the next
        // getUserObject decode the string again.
        this.userObject = userObject;
    }

    /**
     * 根据key值清除用户自定义扩展中的扩展项
     * @param key 扩展项key值
     */
    public void removeUserObject(String key) {
        if (getUserObject() == null) {
            return;
        }
        getUserObject().remove(key);
        if (getUserObject().isEmpty()) {
            // An emptied map is dropped with its string, so the next access starts an empty map.
            userObject = null;
            userObjectStr = null;
        }
    }

    /**
     * 清除全部用户自定义扩展信息
     */
    public void clearAllUserObject(){
        // Both fields must be cleared. If only userObject were nulled, getUserObject would rebuild
        // the old entries from the string.
        userObject = null;
        userObjectStr = null;
    }

    /**
     * 获取用户自定义扩展key值对应的value值，不存在时返回默认值
     * @param key 用户自定义扩展的key
     * @param defaultValue 默认值
     * @return value值
     */
    public <T> T getUserObject(String key, T defaultValue) {
        Object v = getUserObject(key);
        // A key mapped to null and a missing key both give defaultValue. The cast is unchecked, so
        // a stored value of another type fails only where the caller uses it as T.
        return v == null ? defaultValue : (T) v;

    }

    /**
     * 根据给定的dim member 将其放入cell的用户自定义扩展后台对象中
     * @param member 给定的dim member
     */
    public void addDim2UserObject(IDimMember member) {
        getUserObject().addDim2UserObject(member);
    }

    /**
     * 根据批量给定的dim member 将其放入cell的用户自定义扩展后台对象中
     * @param members 批量给定的dim member
     */
    public void addDims2UserObject(List<IDimMember> members) {
        // Members are added one at a time in list order through addDim2UserObject.
        for (IDimMember m : members) {
            addDim2UserObject(m);
        }
    }
    /**
     * 返回用户自定义扩展对象中的所有维度member
     * @return 维度member
     */
    public List<IDimMember> getMemberFromUserObject() {
        return getUserObject().getMemberFromUserObject();
    }
    /**
     * 设置合并单元格信息，只跨一行一列的合并信息会被忽略
     * @param spanInfo 合并单元格信息
     */
    public void setSpanInfo(ESpanInfo spanInfo) {
        // A null argument clears the span. A 1-by-1 span is dropped and leaves any earlier span in
        // place: rowcount 1 with colcount 1 is ignored, while rowcount 1 with colcount 2 is
        // stored.
        if (null == spanInfo || spanInfo.getColcount() > 1 || spanInfo.getRowcount() > 1 ) {
            this.spanInfo = spanInfo;
        }
    }

    /**
     * 设置cell的公式
     * @param formula 公式
     */
    public void setFormula(Object formula) {
        this.formula = formula;
    }

    /**
     * 获取cell的公式
     * @return 公式
     */
    public Object getFormula() {
        return formula;
    }

    /**
     * 判断cell是否有公式
     * @return true：有，false：否
     */
    public boolean hasFormula(){
        return Objects.nonNull(this.formula);
    }

    /**
     * 获取所在第几行
     * @return 行号，0开始算起
     */
    public int getRow() {
        return row;
    }
    /**
     * 获取所在第几列
     * @return 列号
     */
    public int getCol() {
        return col;
    }
    /**
     * 返回Excel中行列号
     * @return Excel中行列号
     */
    public String getExcelAxis(){
        // Passes the column before the row. Both are 0-based, and both are -1 on a constructed
        // cell whose position was never set.
        return ExcelUtils.xy2Pos(col, row);
    }
    /**
     * 组装cell所在的所有基础维度信息
     * @return 维度信息
     */
    public String displayDimMsg() {
        // Reads the dimension members held in the user extension, creating an empty extension if
        // the cell had none.
        return formatDimMsg(getMemberFromUserObject());
    }
    /**
     * 将给定的维度信息按给定格式进行格式化，组织成string字符串并返回
     * @param members 维度list
     * @return 格式化后的维度文本
     */
    public static String formatDimMsg(List<IDimMember> members) {
        // Each member adds a "dimension!member|number;" entry, then the last semicolon is removed.
        // Two members give, for example, [Account!Cash|1001;Period!Jan|01]. A null or empty list
        // gives an empty string with no brackets.
        StringBuilder sb = new StringBuilder();
        if(members!=null && !members.isEmpty()){
            sb.append("[");
            for (IDimMember mem : members)

                sb.append(mem.getDimension().getName()).append("!").append(mem.getName()).append('|').append(mem.getNumber()).append(";");
            // Runs only when at least one entry was appended, so there is always a trailing ';' to
            // remove.
            sb.deleteCharAt(sb.length()-1);
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * 将数值以及日期型的值转换成字符串
     * @return 返回字符串值
     */
    public String valueToString() {
        String result ="";
        // Goes through getCellData, so on a cell without data this creates an empty CellData and
        // then returns "" because its data is null.
        Variant val = getCellData().getData();
        if (val == null) {
            return result;
        } else if (val.isNumber()) {
            result = val.toString();
        } else if (val.isDate()) {
            // Dates are first converted by TypeConversionUtils.objToDate, and the text comes from
            // that result's toString.
            result = TypeConversionUtils.objToDate(val).toString();
        } else {
            result = val.toString();
        }

        return result;
    }

    /**
     * 将cell转换成json字符串导入前端
     * @param jsonGenerator 输出
     * @return 字符串
     * @throws IOException 异常
     */
    public String toJSon(JsonGenerator jsonGenerator) throws IOException{
        // The value field is omitted when getValue returns null.
        Object value = getValue();
        if(value!=null)
            jsonGenerator.writeObjectField("value", value);

        jsonGenerator.writeBooleanField("locked", false);
        // Closes the object the caller must already have opened for this cell.
        jsonGenerator.writeEndObject();
        // All output goes to the generator, and the returned string is always null.
        return null;
    }

    /**
     * newValue is transient, so it is lost when the cell is serialized and reads as null
     * afterwards.
     */
    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so printing a cell never creates a CellData or decodes
        // userObjectStr. A map held only as a string prints as "null".
        return MoreObjects.toStringHelper("")
                .add("value", cellData == null ? "null" :cellData.getData())
                .add("formula", formula)
                .add("isChangeVal", isChangeVal)
                .add("userObject", userObject == null ? "null" :userObject)
                .toString();
    }

    /**
     * Not transient, so unlike row and col this flag survives serialization.
     */
    public boolean isFloatCell() {
        return isFloatCell;
    }

    public void setFloatCell(boolean floatCell) {
        isFloatCell = floatCell;
    }

    /**
     * 浅拷贝cell，赋值row, col, value值以及是否浮动单元格
     * 不包括公式、格式等（只做用户自定义扩展信息的浅拷贝）
     * @param eCell 被拷贝cell
     * @return 拷贝后的cell，被拷贝cell为空时返回null
     */
    public static ECell cloneECell(ECell eCell) {
        ECell cloned = null;
        if(Objects.nonNull(eCell)){
            // The value passes through setValue, so a non-empty source value leaves the clone with
            // isChangeVal true.
            cloned = new ECell(eCell.getRow(),eCell.getCol(),eCell.getValue());
            // getUserObject on the source may decode or create its map. putAll copies the entries,
            // so both cells refer to the same value objects.
            cloned.getUserObject().putAll(eCell.getUserObject());
            cloned.setFloatCell(eCell.isFloatCell());
        }
        // A null source gives null.
        return cloned;
    }
}
