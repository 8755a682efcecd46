/*
 * Loads stored templates and answers questions about their models. getTemplateModel reads one
 * stored row, parses its data, and stamps the row's id onto the parsed model, along with its
 * number, name and model id where these are missing. getDimensionViewIds merges the views cached
 * for the template's dataset with those kept in the template.
 */
package kd.epm.eb.spread.template;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Static helpers around stored templates and their models.
 */
public class TemplateModelHelper {

    /**
     * The stored templates: id, number, name, model (the model id) and data (the template JSON
     * written by TemplateModelJSONUtil).
     */
    public static final String TEMPLATE_ENTITY = "eb_templatemodel";

    private TemplateModelHelper() {
    }

    /**
     * The view id of each dimension of the template: the views bound to the template's dataset,
     * replaced by the template's own views (which may also hold area keys "dim_area"). Never null.
     */
    public static Map<String, Long> getDimensionViewIds(ITemplateModel templateModel) {
        Map<String, Long> viewIds = new HashMap<>(16);
        Long modelId = templateModel.getModelId();
        Long datasetId = templateModel.getDatasetIdLong();
        // Dataset views are read only when both the model id and the dataset id are set; otherwise
        // only the template's own views count.
        if (IDUtils.isNotNull(modelId) && IDUtils.isNotNull(datasetId)) {
            Map<String, Long> datasetViews = ModelCacheContext.getOrCreate(modelId).getViewsByDataSet(datasetId);
            if (datasetViews != null) {
                viewIds.putAll(datasetViews);
            }
        }
        Map<String, Long> templateViews = templateModel.getDimemsionViews();
        if (templateViews != null) {
            // These are added last, so a template view replaces a dataset view with the same key;
            // for example, dataset {Entity=1, Account=2} and template {Account=5} give {Entity=1,
            // Account=5}.
            viewIds.putAll(templateViews);
        }
        return viewIds;
    }

    /**
     * Loads the stored template with that id. Left: its parsed model; right: the stored template
     * JSON. Throws when no template has that id.
     */
    public static Pair<ITemplateModel, String> getTemplateModel(String templateId) {
        // A non-numeric id skips the load, leaving row and data null.
        DynamicObject row = StringUtils.isNumeric(templateId)
                ? BusinessDataServiceHelper.loadSingle(Long.valueOf(templateId), TEMPLATE_ENTITY) : null;
        String data = row == null ? null : row.getString("data");
        ITemplateModel templateModel = TemplateModelJSONUtil.parseITemplateModel(data);
        // Any null model ends here, in an exception that names the requested id.
        if (templateModel == null) {
            throw new KDBizException(ResManager.loadResFormat("模板不存在：%1", "TemplateModelHelper_0", "epm-eb-spread", templateId));
        }
        // The stored row is the authority for the template's identity and model.
        BgTemplate baseInfo = templateModel.getTemplateBaseInfo();
        // Number and name come from the row only when the parsed model has no base info at all; an
        // existing base info keeps its own.
        if (baseInfo == null) {
            baseInfo = new BgTemplate();
            baseInfo.setNumber(row.getString("number"));
            baseInfo.setName(row.getString("name"));
            templateModel.setTemplateBaseInfo(baseInfo);
        }
        // The id is always taken from the row, while the model id is filled from the row only when
        // IDUtils reports the parsed one as null.
        baseInfo.setId(row.getLong("id"));
        if (IDUtils.isNull(baseInfo.getModelID())) {
            baseInfo.setModelID(row.getLong("model.id"));
        }
        return Pair.of(templateModel, data);
    }

    /**
     * True when the template has dimensions that take part in system "current" variable handling.
     */
    public static boolean hasSysCur(ITemplateModel templateModel) {
        // False for a null template, and for a null or empty list of such dimensions.
        return templateModel != null && CollectionUtils.isNotEmpty(templateModel.getSysCurVarDims());
    }
}
