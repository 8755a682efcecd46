/*
 * Runs one report from the host's side: the rows of a JSON data file are saved into the store, a
 * template with Account on the rows and Period on the columns is built and saved with a read-only
 * setting, then read back by id and given to the spread library. The style and lock controllers
 * run on contexts tied to the report manager. Locked cells and area styles are queued on a
 * SpreadCellStyleProxy over a ClientViewProxy, and the recorded actions are printed after the
 * report's spread JSON. The template must be saved before it is read back, so the store calls come
 * first.
 */
package kd.epm.eb.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.orm.EbTemplateVersionEnum;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.lockcell.ReadOnlyRowColCellLockController;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.proxy.SpreadCellStyleProxy;
import kd.epm.eb.spread.command.stylecontroller.styleset.AlignAndFontController;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.DefaultTemplateModel;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.PartitionInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerHelper;

/**
 * The example does the host's part and no more: it fills the host stand-in store with the model of
 * {@code example/model.json}, stores a V2 template that quotes it, builds the report, runs the style and
 * read-only lock controllers, sends their commands through {@link SpreadCellStyleProxy} to a recording client
 * view proxy, and prints the report's spread JSON and what was sent.
 */
public class ReportExample {

    /**
     * These ids tie the saved rows together: MODEL_ID goes into the template, the read-only
     * setting and the template row, and TEMPLATE_ID is both the saved row's id and the key the
     * template is read back by.
     */
    private static final long MODEL_ID = 1L;
    private static final long DATASET_ID = 501L;
    private static final long TEMPLATE_ID = 900L;

    public static void main(String[] args) throws IOException {
        // Without an argument the data file path is relative to the working directory; a missing
        // file ends the run with the IOException from readAllBytes.
        String dataFile = args.length > 0 ? args[0] : "example/model.json";
        fillStore(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));

        // The template: Account (all members) on the rows, Period (the members below it) on the columns.
        DefaultTemplateModel template = new DefaultTemplateModel();
        BgTemplate baseInfo = new BgTemplate();
        template.setTemplateBaseInfo(baseInfo);
        baseInfo.setId(TEMPLATE_ID);
        baseInfo.setNumber("T001");
        baseInfo.setName("Revenue by quarter");
        baseInfo.setModelID(MODEL_ID);
        baseInfo.setDatasetID(DATASET_ID);
        // The version is stored as the enum constant's name, not its index.
        baseInfo.setTempversionString(EbTemplateVersionEnum.V2.name());
        baseInfo.setMergeCell(true);
        template.setModelId(MODEL_ID);
        // Builds the area and partitions on the template; it must run before toJson below, or the
        // saved template would have no axes.
        axis(template, "Account", "Account", RangeEnum.ALL, "Period", "Period", RangeEnum.CHILDREN);
        // A read-only setting: the rows of the Services member are locked.
        store("eb_dyntempl_readonlymems", "model", MODEL_ID, "template", TEMPLATE_ID, "partition", "r0",
                "settingtype", "READONLY",
                "memberconditions", "{\"Account\":[{\"number\":\"Services\",\"range\":\"0\"}]}");
        // The "data" field holds the template's JSON at this point, so all setters above must
        // already have run.
        store("eb_templatemodel", "id", TEMPLATE_ID, "number", baseInfo.getNumber(), "name", baseInfo.getName(),
                "model", MODEL_ID, "stylenumber", "STYLE1", "data", template.toJson());

        // The host loads the stored template and asks the library for the report.
        ITemplateModel stored = TemplateModelHelper.getTemplateModel(String.valueOf(TEMPLATE_ID)).getLeft();
        // Builds the manager from the stored template, not from the local one, so the report
        // reflects what was saved.
        IEbSpreadManager manager = EbSpreadManagerHelper.getSpreadManager(stored, null, null);
        manager.buildReportManager(stored);

        // The style context gets the same manager and stored template, so the controller styles
        // the cells the report just built.
        SpreadStyleControlContext styleContext = new SpreadStyleControlContext(manager);
        styleContext.setTemplateModel(stored);
        IPageCache pageCache = new PageCache();
        // The form view is a lambda whose one abstract method returns the shared page cache, which
        // is all this example gives the controller.
        IFormView formView = () -> pageCache;
        styleContext.setFormView(formView);
        new AlignAndFontController().control(styleContext);

        // The lock controller fills the context's lock cells as row index to the set of column
        // indexes.
        SpreadLockContext lockContext = new SpreadLockContext(manager, stored);
        new ReadOnlyRowColCellLockController().control(lockContext);

        ClientViewProxy clientViewProxy = new ClientViewProxy();
        SpreadCellStyleProxy proxy = new SpreadCellStyleProxy("spreadap", clientViewProxy);
        List<CellArea> locks = new ArrayList<>();
        // Each locked cell becomes a 1x1 area; for example, row 3 with columns {1, 2} gives the
        // areas (3,1,1,1) and (3,2,1,1).
        for (Map.Entry<Integer, Set<Integer>> row : lockContext.getLockCells().entrySet()) {
            for (Integer col : row.getValue()) {
                locks.add(new CellArea(row.getKey(), col, 1, 1));
            }
        }
        // Locks are queued before styles, and nothing reaches the client view proxy until
        // executeCommand runs.
        proxy.proxyCommand(SpreadCellStyleProxy.LOCK_KEY, locks);
        proxy.proxyCommand(SpreadCellStyleProxy.STYLE_KEY, styleContext.getAreasStyles());
        proxy.executeCommand();

        System.out.println("== report spread JSON ==");
        // The real row and column form of the report is printed so it can be compared with the
        // areas sent below.
        System.out.println(manager.getEbook().toJsonWithRealRowCol());
        System.out.println("== sent to the spread control ==");
        // Each recorded action is printed as its first two elements, with the third as JSON.
        for (Object[] action : clientViewProxy.getActions()) {
            System.out.println(action[0] + " " + action[1] + " " + JSON.toJSONString(action[2]));
        }
    }

    /** Saves the rows of the data file: {entity: [{field: value, ...}, ...], ...}. */
    static void fillStore(String json) {
        // The file's top-level keys are entity names and each value must be an array of row
        // objects; a key whose value is not an array fails at getJSONArray or at rows.size().
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                // Flattens one row object into alternating field names and values, e.g.
                // {"id":1,"number":"Account"} gives ["id",1,"number","Account"], the form store
                // expects.
                List<Object> fields = new ArrayList<>();
                for (Map.Entry<String, Object> field : rows.getJSONObject(i).entrySet()) {
                    fields.add(field.getKey());
                    fields.add(field.getValue());
                }
                store(entity, fields.toArray());
            }
        }
    }

    /**
     * Saves one new row of the entity per call; the arguments must alternate a String field name
     * and its value.
     */
    private static void store(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Steps by two over name and value pairs; an odd count fails at i + 1, and a name that is
        // not a String fails the cast.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /** One row partition and one column partition, each quoting one member of one dimension with a scope. */
    private static void axis(DefaultTemplateModel template, String rowDim, String rowMember, RangeEnum rowScope,
                             String colDim, String colMember, RangeEnum colScope) {
        // The row and column dimensions are added to this area's own lists by partition, so both
        // partitions and the area share the same dimension objects.
        DefaultAreaRangeEntry area = new DefaultAreaRangeEntry();
        DefaultPartitionSetting partitions = new DefaultPartitionSetting();
        // The data partition starts at the spreadsheet cell "A1".
        partitions.setPartitionInfo(new PartitionInfo("A1"));
        // The row partition's number "r0" is the one the read-only setting in main refers to.
        partitions.setRowPartition(Collections.singletonList(partition("r0", area.getRowdimensions(), rowDim, rowMember, rowScope)));
        partitions.setColPartition(Collections.singletonList(partition("c0", area.getColdimensions(), colDim, colMember, colScope)));
        // The headers are wrapped in an ArrayList so the lists stay mutable after they are set.
        area.setRowHeaders(new ArrayList<>(Collections.singletonList(new HeaderInfo("Dimension", rowDim))));
        area.setColHeaders(new ArrayList<>(Collections.singletonList(new HeaderInfo("Dimension", colDim))));
        template.setAreaRangeEntry(area);
        template.setPartitionSetting(partitions);
    }

    private static RowColPartition partition(String partNumber, List<kd.epm.eb.spread.template.dimension.IDimension> dims,
                                             String dimNumber, String memberNumber, RangeEnum scope) {
        // The dimension's index is the list size before it is added, so the first dimension on an
        // axis gets 0.
        DefaultDimension dimension = new DefaultDimension(null, dimNumber, dimNumber, dims.size());
        dims.add(dimension);
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(dimension);
        // The member's scope is stored as the RangeEnum index, the same form that
        // IModelCacheHelper takes scopes in.
        entry.addOneMember(new DefaultDimMember(null, memberNumber, memberNumber, scope.getIndex()));
        RowColPartition partition = new RowColPartition();
        partition.setRowColNumber(partNumber);
        partition.getRowColDimensionEntries().add(entry);
        return partition;
    }
}
