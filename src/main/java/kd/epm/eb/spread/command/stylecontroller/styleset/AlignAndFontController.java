/*
 * Applies a template's saved look to the first sheet by appending read-only AreasStyle entries to
 * the context. It adds one entry each for the row-dimension block, the column-dimension block and
 * the value area, each with colors, alignment and font from the template style. It then adds an
 * optional thin border over the whole dimension-and-value block and, last, distributed alignment
 * on dimension property cells. It does nothing unless the template version is V2 or the template
 * has a style number, and the context must already hold the spread manager, template model and
 * form view.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.orm.EbTemplateVersionEnum;
import kd.epm.eb.common.template.style.AlignAndFontPojo;
import kd.epm.eb.common.template.style.CellPojo;
import kd.epm.eb.common.template.style.ColumnPojo;
import kd.epm.eb.common.template.style.RowPojo;
import kd.epm.eb.common.template.style.TemplateStylePojo;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.utils.DimPropertyHelper;
import kd.epm.eb.spread.utils.SpreadStyleHelper;

import org.apache.commons.collections4.CollectionUtils;

public class AlignAndFontController implements ISpreadStyleControl {

    @Override
    public void control(SpreadStyleControlContext styleControlContext) {
        // All bounds come from sheet 0 and areas are built as start plus count, so for dimension
        // start (0,0), value start (3,2) and real max 10 rows by 8 columns, the row block is
        // CellArea(3,0,7,2), the column block CellArea(0,0,3,8) and the value area
        // CellArea(3,2,7,6).
        IEbSpreadManager ebSpreadManager = styleControlContext.getEbSpreadManager();
        //行
        int maxrowInt = ebSpreadManager.getEbook().getSheet(0).getRealMaxRows();
        //列
        int maxcolInt = ebSpreadManager.getEbook().getSheet(0).getRealMaxCols();
        //维度行开始
        int dimStartrowInt = ebSpreadManager.getEbook().getSheet(0).getDimRowStart();
        int dimStartcolInt = ebSpreadManager.getEbook().getSheet(0).getDimColStart();
        int startrowInt = ebSpreadManager.getEbook().getSheet(0).getValueAreaRowStart();// 值区域行
        int startcolInt = ebSpreadManager.getEbook().getSheet(0).getValueAreaColStart();// 值区域列

        // 样式比较查询
        ITemplateModel templateModel = styleControlContext.getTemplateModel();
        String tempversionString = templateModel.getTemplateBaseInfo().getTempversionString();
        // A null or empty version string counts as not V2, leaving the style number check to
        // decide.
        boolean isV2 = StringUtils.isNotEmpty(tempversionString) && tempversionString.equals(EbTemplateVersionEnum.V2.name());
        if (!isV2 && !TemplateProcessHelper.hasTemplateStyleNumber(templateModel.getTemplateBaseInfo().getId())) {
            return;
        }

        Long templateIdLong = templateModel.getTemplateBaseInfo().getId();
        IPageCache pageCache = styleControlContext.getFormView().getPageCache();
        // Reads the style settings through the page cache of the context's form view, so the form
        // view must be set before this controller runs.
        TemplateStylePojo templateStylePojo = TemplateProcessHelper.getTemplateStylePojo(pageCache, templateIdLong, templateModel.getTemplateBaseInfo().getModelID());
        RowPojo rowPojo = templateStylePojo.getRowPojo();
        // Row-dimension block: the value-area rows by the dimension columns left of the value
        // area.
        updateStyle(styleControlContext, startrowInt, dimStartcolInt, maxrowInt - startrowInt, startcolInt - dimStartcolInt, rowPojo.getBackgroundColorString(), rowPojo.getForeColorString(), rowPojo.getAlignAndFontPojo());

        ColumnPojo columnPojo = templateStylePojo.getColumnPojo();
        // Column-dimension block: the header rows across every column from the dimension start,
        // the corner included.
        updateStyle(styleControlContext, dimStartrowInt, dimStartcolInt, startrowInt - dimStartrowInt, maxcolInt - dimStartcolInt, columnPojo.getBackgroundColorString(), columnPojo.getForeColorString(), columnPojo.getAlignAndFontPojo());

        CellPojo cellPojo = templateStylePojo.getCellPojo();
        // The value area passes no background, so only fore color, alignment and font are set
        // there.
        updateStyle(styleControlContext, startrowInt, startcolInt, maxrowInt - startrowInt, maxcolInt - startcolInt, null, cellPojo.getForeColorString(), cellPojo.getAlignAndFontPojo());

        // A non-blank border color also becomes the frozen line color, and the border covers the
        // dimension and value areas together, e.g. CellArea(0,0,10,8) with the numbers above.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(templateStylePojo.getBorderColorString())) {
            styleControlContext.setFrozenLineColor(templateStylePojo.getBorderColorString());
            AreasStyle areasStyle = new AreasStyle();
            areasStyle.setReadOnlyBoolean(true);
            areasStyle.setRange(Collections.singletonList(new CellArea(dimStartrowInt, dimStartcolInt, maxrowInt - dimStartrowInt, maxcolInt - dimStartcolInt)));
            CellStyleInfo cellStyleInfo = new CellStyleInfo();
            cellStyleInfo.setBls(Lists.newArrayList("thin"));
            cellStyleInfo.setBlc(Collections.singletonList(templateStylePojo.getBorderColorString()));
            areasStyle.setStyle(cellStyleInfo);
            styleControlContext.getAreasStyles().add(areasStyle);
        }

        //设置维度属性成员的样式，只有一个样式，分散对齐
        this.setDimPropertyCellDistributedStyle(styleControlContext,ebSpreadManager,dimStartrowInt, dimStartcolInt, startrowInt, startcolInt, maxrowInt, maxcolInt);
    }

    /**
     * 设置维度属性成员的样式，只有一个样式，分散对齐
     */
    private void setDimPropertyCellDistributedStyle(SpreadStyleControlContext styleControlContext, IEbSpreadManager ebSpreadManager, int dimStartrowInt, int dimStartcolInt, int startrowInt, int startcolInt, int maxrowInt, int maxcolInt) {
        ISheet sheet = ebSpreadManager.getEbook().getSheet(0);
        List<CellArea> propertyCellAreas = new ArrayList<>();
        //列维上的属性成员
        for (int row = dimStartrowInt; row < startrowInt; row++) {
            for (int col = dimStartcolInt; col < maxcolInt; col++) {
                if (DimPropertyHelper.checkPropertyCell(sheet.getECell(row, col))) {
                    propertyCellAreas.add(new CellArea(row, col, 1, 1));
                }
            }
        }
        //行维上的属性成员
        for (int row = dimStartrowInt; row < maxrowInt; row++) {
            for (int col = dimStartcolInt; col < startcolInt; col++) {
                if (DimPropertyHelper.checkPropertyCell(sheet.getECell(row, col))) {
                    propertyCellAreas.add(new CellArea(row, col, 1, 1));
                }
            }
        }

        if (!propertyCellAreas.isEmpty()) {
            AreasStyle propertyAreasStyle = new AreasStyle();
            //不支持修改
            propertyAreasStyle.setReadOnlyBoolean(true);
            propertyAreasStyle.setRange(propertyCellAreas);
            CellStyleInfo propertyStyleInfo = new CellStyleInfo();
            propertyStyleInfo.setHa(HorizontalAlignEnum.DISTRIBUTED);
            propertyAreasStyle.setStyle(propertyStyleInfo);
            styleControlContext.getAreasStyles().add(propertyAreasStyle);
        }

    }

    public void updateStyle(SpreadStyleControlContext styleControlContext, int rowStart, int colStart, int rows, int cols,
                            String backgroundColorString, String foreColorString, AlignAndFontPojo alignAndFontPojo) {
        AreasStyle areasStyle = new AreasStyle();
        areasStyle.setReadOnlyBoolean(true);
        areasStyle.setRange(Collections.singletonList(new CellArea(rowStart, colStart, rows, cols)));
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        // A null background leaves bkc unset, while the fore color is set even when null.
        if (backgroundColorString != null) {
            cellStyleInfo.setBkc(backgroundColorString);
        }
        cellStyleInfo.setFrc(foreColorString);
        cellStyleInfo.setHa(SpreadStyleHelper.getHorizontalAlignEnum(alignAndFontPojo.getHorizontalString()));
        cellStyleInfo.setVa(SpreadStyleHelper.getVerticalAlignEnum(alignAndFontPojo.getVerticalString()));
        //字体
        //正確的格式應該為font-style weight fontsize/line-height family
        //其中字号与字族为必选值
        List<String> itemFontStringList = new ArrayList<>(3);
        // Builds the font shorthand from optional weight and style words followed by size and a
        // fixed family, e.g. {b, i} with size 12 gives "bold italic 12px" plus the family, and an
        // empty or null set gives just the size and family.
        Set<String> fontStyleStringSet = alignAndFontPojo.getFontStyleStringSet();
        if (CollectionUtils.isNotEmpty(fontStyleStringSet)) {
            if (fontStyleStringSet.contains("b")) {
                itemFontStringList.add("bold");
            }
            if (fontStyleStringSet.contains("i")) {
                itemFontStringList.add("italic");
            }
            // Underline is not part of the font string; it goes to text decoration as "1" instead.
            if (fontStyleStringSet.contains("u")) {
                //下划线
                cellStyleInfo.setTd("1");
            }
        }
        itemFontStringList.add(alignAndFontPojo.getFontSizeInteger() + "px Microsoft YaHei");
        cellStyleInfo.setF(String.join(" ", itemFontStringList));
        areasStyle.setStyle(cellStyleInfo);
        styleControlContext.getAreasStyles().add(areasStyle);
    }

}
