/*
 * Gives distributed horizontal alignment to the data cells of each multi-area that fall in
 * dimension-property columns. Areas are skipped when they have no dimension properties, no data
 * rows or no property positions in their row headers. For each remaining area, every row is read
 * at the property column positions taken from DimPropertyHelper.getPropPosMap. Cells that
 * DimPropertyHelper.checkPropertyCell accepts are shifted by the area's start point into
 * one-by-one cell areas. All such areas across all managers share one AreasStyle, which is added
 * to the context only when at least one cell was found.
 */
package kd.epm.eb.spread.command.stylecontroller.styleset.fix;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.command.style.HorizontalAlignEnum;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.ISpreadStyleControl;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.utils.DimPropertyHelper;

/**
 * 固定区域 维度属性单元格的样式
 */
public class FixDimPropertyCellStyleController implements ISpreadStyleControl {


    @Override
    public void controlFix(FixSpreadStyleControlContext styleContext) {

        IEbSpreadManager ebSpreadManager = styleContext.getEbSpreadManager();

        // With no spread manager or no multi-area list, nothing is added to the context's styles.
        if(ebSpreadManager==null ||ebSpreadManager.getMultiAreaManager()==null){
            return;
        }
        List<CellArea> cellAreas=new ArrayList<>();
        for(MultiAreaManager areaManager:ebSpreadManager.getMultiAreaManager()){
            if(areaManager.getDimPropertys() == null || areaManager.getDimPropertys().isEmpty())
            {
                continue;
            }

            List<List<ECell>> ecellLists=areaManager.getData().getDataSheet().getTable();
            if (ecellLists==null||ecellLists.isEmpty()){
                continue;
            }
            List<IHeaderInfo> headers = areaManager.getRowHeaders();
            // Only the position values of the property map are used, so each value is a column
            // index into a row of the area's data table.
            Collection<Integer> dimPositions = DimPropertyHelper.getPropPosMap(headers).values();
            if (dimPositions.isEmpty()){
                continue;
            }
            //获得起点坐标
            Point startPoint = getStartPoint(areaManager);
            // In getStartPoint, x is built from the column side and y from the row side, so y
            // becomes the row offset and x the column offset.
            int startRow = startPoint.y;
            int startCol = startPoint.x;
            // The loop index only picks the row; the position written out comes from the cell's
            // own getRow and getCol.
            for(int r =0;r<ecellLists.size();r++){
                List<ECell> cellList=ecellLists.get(r);
                if(cellList==null ||cellList.isEmpty()){
                    continue;
                }
                for(int c : dimPositions ){
                    // Rows shorter than a property position are skipped for that position instead
                    // of throwing IndexOutOfBoundsException.
                    if( c < cellList.size() ) {
                        addPropertyCell(cellList.get(c),cellAreas,startRow,startCol);
                    }
                }
            }
        }

        // One style object covers every collected cell across all areas, so the context gains at
        // most one entry per call.
        if(!cellAreas.isEmpty()){
            AreasStyle areasStyle=new AreasStyle();
            CellStyleInfo styleInfo=new CellStyleInfo();
            styleInfo.setHa(HorizontalAlignEnum.DISTRIBUTED);
            areasStyle.setStyle(styleInfo);
            areasStyle.setRange(cellAreas);
            styleContext.getAreasStyles().add(areasStyle);
        }
    }

    /**
     * 将行列起点转为绝对位置
     */
    private void addPropertyCell(ECell cell,List<CellArea> cellAreas,int startRow,int startCol) {
        // Null cells are ignored, and so are cells that checkPropertyCell rejects; accepted cells
        // become a single-cell area at relative row plus startRow and relative column plus
        // startCol.
        if( cell == null) return ;
        if(DimPropertyHelper.checkPropertyCell(cell)) {
            cellAreas.add(new CellArea(cell.getRow() +startRow,cell.getCol() + startCol,1,1));
        }
    }

    /**
     * 获得根据startpoint算出的起点
     */
    private Point getStartPoint(MultiAreaManager areaManager) {
        // startpoint must be two integers joined by ':'. Without a colon, reading the second part
        // throws ArrayIndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException.
        String[] startPointSplit = areaManager.getStartpoint().split(":");
        // The first number is added to the range's X start and the second to its Y start; for
        // example, X start 2, Y start 0 and "3:1" give Point(5, 1), so a cell at relative (0, 4)
        // lands at row 1, column 9.
        return  new Point(areaManager.getAreaRange().getX_start() + Integer.parseInt(startPointSplit[0]),areaManager.getAreaRange().getY_start() + Integer.parseInt(startPointSplit[1]));
    }
}
