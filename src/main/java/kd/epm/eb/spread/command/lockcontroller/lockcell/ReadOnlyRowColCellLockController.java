/*
 * Locks every value-area cell of each row or column whose partition members match a read-only
 * row/column setting, and records them in the context's lock-cell map, keyed by row index with a
 * set of column indexes per row. The settings are taken from the context when it has them;
 * otherwise they are built from the template's stored read-only settings, with dimension variables
 * resolved when a process is present. Rows are scanned first and columns second, both on the first
 * sheet only. Any exception is logged and rethrown as a business exception.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.template.MemberSettingTypeEnum;
import kd.epm.eb.common.helper.template.TemplateProcessHelper;
import kd.epm.eb.common.template.pojo.TemplateRowColReadOnlySettingPojo;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.spread.command.lockcontroller.ISpreadLockControl;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateRowColReadOnlyHelper;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**处理行列只读，锁定匹配行或列的全部数据格子
 */
public class ReadOnlyRowColCellLockController implements ISpreadLockControl{


	private static final long serialVersionUID = -5266840393209090041L;
	
	private static final Log log = LogFactory.getLog(ReadOnlyRowColCellLockController.class);
	
	@Override
	public String getLockKey() {
		return "ReadOnlyRowColCellLock";
	}

	@Override
	public void control(SpreadLockContext spreadLockContext) {
	    // The method returns without locking anything when the context, spread manager, template
	    // model or partition setting is missing, because all of them are dereferenced below.
	    if(spreadLockContext == null 
	        || spreadLockContext.getEbSpreadManager() == null
	        || spreadLockContext.getTemplateModel() == null
	        || spreadLockContext.getTemplateModel().getPartitionSetting() == null)
	        return;
	    try {
    	    ITemplateModel templateModel = spreadLockContext.getTemplateModel();
    	    IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(templateModel.getModelId());
    	    IEbSpreadManager ebSpreadManager = spreadLockContext.getEbSpreadManager();
    	    //只读维度及成员配置
            Map<String, List<Map<String,Set<String>>>> rowColReadOnlySettingMap= spreadLockContext.getRowColReadOnlySettingMap();
            // A map already held by the context is reused as it is. Only a null map triggers the
            // query, so an empty map from the context ends the method at the emptiness check
            // below.
            if(rowColReadOnlySettingMap == null) {
                List<TemplateRowColReadOnlySettingPojo> allSettingPojoList = TemplateProcessHelper.queryReadOnlySettingPojoList(templateModel.getTemplateIdLong());
                Map<String, Map<String, String>> varValues = null;
                // Variable values are resolved only when the process id is non-empty per IDUtils
                // and a model object exists. Otherwise null is passed to the settings builder.
                if(ebSpreadManager != null && IDUtils.isNotEmptyLong(ebSpreadManager.getProcessId())
                    && ebSpreadManager.getModelobj() != null) {
                        varValues = EbSpreadManagerHelper.getDimVarMap(templateModel, ebSpreadManager.getProcessId(),
                        		ebSpreadManager.getProcessType(), ebSpreadManager.getModelobj());
                }
                rowColReadOnlySettingMap = TemplateRowColReadOnlyHelper.getRowColReadOnlySettingMap(modelCacheHelper, 
                    allSettingPojoList, MemberSettingTypeEnum.READONLY, varValues, templateModel.getModelId());
            }
            if(MapUtils.isEmpty(rowColReadOnlySettingMap))
                return;
            IEBook ebook = ebSpreadManager.getEbook();
            if(ebook == null)
                return;
            ISheet sheet = ebook.getSheet(0);
            if(sheet == null)
                return;
            // Both scans run from the value-area start up to the real maximum, exclusive. If the
            // start is not below the maximum, that scan locks nothing.
            int maxrowInt = sheet.getRealMaxRows();
            int maxcolInt = sheet.getRealMaxCols();
            int startrowInt = sheet.getValueAreaRowStart();
            int startcolInt = sheet.getValueAreaColStart();
            //判断是否包含行维度或列维度相关只读
            boolean containRowBoolean = false;
            boolean containColBoolean = false;
            // Keys are partition numbers. Any key containing "r" enables the row scan and any key
            // containing "c" enables the column scan, so keys {"r0", "c1"} enable both.
            for(String partNumberString : rowColReadOnlySettingMap.keySet()) {
                if(!containRowBoolean && partNumberString.contains("r")) {
                    containRowBoolean = true;
                }
                if(!containColBoolean && partNumberString.contains("c")) {
                    containColBoolean = true;
                }
            }
            if(!containRowBoolean && !containColBoolean)
                return;
          //处理行维度
            IPartitionSetting partitionSetting = templateModel.getPartitionSetting();
            List<RowColPartition> rowPartitionList = partitionSetting.getRowPartition();
            if(containRowBoolean && CollectionUtils.isNotEmpty(rowPartitionList)) {
                Map<Integer,Set<Integer>> rowLockCellMap = new HashMap<>(16);
                List<Integer> rowIntegerList = new LinkedList<Integer>();
                Set<Integer> colIntegerSet = null;
                // For each row, the first member whose partition starts with "r" names the row
                // partition. Every "r" is stripped to get its index, so "r2" gives 2, and that
                // entry is looked up in the row partition list. The row is skipped when no member,
                // index or partition is found.
                for(int row = startrowInt; row < maxrowInt; row++) {
                    //分区
                    Map<String,CellDimMember> rowDimMap = ebSpreadManager.getRowpartitionDimMemsByRow(row);
                    if(MapUtils.isEmpty(rowDimMap))
                        continue;
                    CellDimMember cellDimMember = LambdaUtils.getTarget(rowDimMap.values(), item -> item != null 
                        && StringUtils.isNotBlank(item.getPartition())
                        && item.getPartition().startsWith("r"));
                    if(cellDimMember == null)
                        continue;
                    Integer indexInteger = Convert.toInt(cellDimMember.getPartition().replace("r", ""));
                    RowColPartition rowColPartition = LambdaUtils.getIndexTarget(rowPartitionList, indexInteger);
                    if(rowColPartition == null)
                        continue;
                    //判断是否包含
                    boolean isMatch = TemplateRowColReadOnlyHelper.containMemberBoolean(rowColReadOnlySettingMap, 
                        rowColPartition.getRowColNumber(), rowDimMap);
                    if(!isMatch)
                        continue;
                    rowIntegerList.add(row);
                    // The full column range is built once, on the first matching row, and then
                    // reused for every matching row. For example, a start of 3 and a maximum of 8
                    // give {3, 4, 5, 6, 7}. It is added into a fresh set per row, so the rows do
                    // not share it.
                    if(colIntegerSet== null) {
                        colIntegerSet = Sets.newHashSetWithExpectedSize(maxcolInt-startcolInt);
                        for(int colInt = startcolInt ; colInt < maxcolInt; colInt++) {
                            colIntegerSet.add(colInt);
                        }
                    }
                    //设置只读
                    rowLockCellMap.computeIfAbsent(row, t -> new HashSet<>(16)).addAll(colIntegerSet);
                }
                // Row locks are collected locally and then merged into the context's lock cells.
                // Columns are added to any existing set for that row rather than replacing it, so
                // locks from other controllers survive.
                if(MapUtils.isNotEmpty(rowLockCellMap)) {
                    for(Map.Entry<Integer,Set<Integer>> entry : rowLockCellMap.entrySet()) {
                        spreadLockContext.getLockCells().computeIfAbsent(entry.getKey(), t -> new HashSet<>(16)).addAll(entry.getValue());
                    }
                    log.info("locked by ReadOnlyRowColCellLockController.row: " + rowIntegerList);
                }
            }
            List<RowColPartition> colPartitionList = partitionSetting.getColPartition();
            if(containColBoolean && CollectionUtils.isNotEmpty(colPartitionList)) {
                List<Integer> colIntegerList = new LinkedList<Integer>();
                // Columns use the same partition lookup as rows, but with the "c" prefix, so "c1"
                // gives index 1 in the column partition list.
                for(int col = startcolInt ; col < maxcolInt ; col++) {
                    //分区
                    Map<String,CellDimMember> colDimMap = ebSpreadManager.getColpartitionDimMemsByCol(col);
                    if(MapUtils.isEmpty(colDimMap))
                        continue;
                    CellDimMember cellDimMember = LambdaUtils.getTarget(colDimMap.values(), item -> item != null 
                        && StringUtils.isNotBlank(item.getPartition())
                        && item.getPartition().startsWith("c"));
                    if(cellDimMember == null)
                        continue;
                    Integer indexInteger = Convert.toInt(cellDimMember.getPartition().replace("c", ""));
                    RowColPartition rowColPartition = LambdaUtils.getIndexTarget(colPartitionList, indexInteger);
                    if(rowColPartition== null)
                        continue;
                    //判断是否包含
                    boolean isMatch = TemplateRowColReadOnlyHelper.containMemberBoolean(rowColReadOnlySettingMap,
                        rowColPartition.getRowColNumber(), colDimMap);
                    if(!isMatch)
                        continue;
                    colIntegerList.add(col);
                    // A matching column is locked in every value-area row through the same
                    // row-keyed map. For example, a match on column 5 with rows 2 to 4 adds 5 to
                    // the sets for rows 2, 3 and 4, creating those sets if absent.
                    for(int row = startrowInt ; row < maxrowInt; row++) {
                        spreadLockContext.getLockCells().computeIfAbsent(row, t -> new HashSet<>(16)).add(col);
                    }
                }
                if(CollectionUtils.isNotEmpty(colIntegerList)) {
                    log.info("locked by ReadOnlyRowColCellLockController.col: " + colIntegerList);
                }
            }
	    }catch(Exception e) {
            // The full stack trace is logged here because the rethrown business exception carries
            // only the original message.
            log.error(CommonServiceHelper.getStackTraceStr(e));
            throw new KDBizException(e.getMessage());
	    }
	}

}
