/*
 * Builds and holds the single Jackson mapper used for fixed templates, and offers a string entry
 * point that parses a whole template with it. The mapper's module maps each template interface to
 * its default class, so abstract-typed fields can be read back. A mix-in exposes the base info's
 * merge-cell flag. Parsing turns any Jackson processing failure into a KDBizException.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.bos.exception.KDBizException;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.headerarea.HeaderInfo;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * The Jackson form of a fixed template (a JSON object without the fastjson class-name map),
 * written by {@link FixTemplateSerializer} and read by {@link FixtemplateDeserializer}.
 */
public class FixtemplateSerializerUtil {

    /**
     * Mapper for the parts of a fixed template: interfaces are read as their default
     * implementations, and properties that are only derived (no setter) are skipped on read.
     */
    static final ObjectMapper MAPPER = createMapper();

    /**
     * Private because the class only holds the mapper and static helpers.
     */
    private FixtemplateSerializerUtil() {
    }

    /**
     * Parses the Jackson form of a fixed template.
     */
    public static ITemplateModel read(String json) {
        try {
            // Each call parses the text again; nothing is cached here.
            return MAPPER.readValue(json, FixTemplateModel.class);
        } catch (JsonProcessingException e) {
            // Only the message is passed on, so callers get a KDBizException in place of the
            // checked Jackson exception.
            throw new KDBizException(e.getMessage());
        }
    }

    private static ObjectMapper createMapper() {
        // The mappings apply on read: a field declared as an interface is built as the class on
        // the right. Every mapped class therefore needs a constructor Jackson can use, such as the
        // no-argument constructors of the default classes.
        SimpleModule module = new SimpleModule("fixTemplateModule");
        module.addAbstractTypeMapping(IDimension.class, DefaultDimension.class);
        module.addAbstractTypeMapping(IDimensionMember.class, DefaultDimMember.class);
        module.addAbstractTypeMapping(IMetricDimMmeber.class, DefaultMetricDimMmeber.class);
        module.addAbstractTypeMapping(IViewPointDimensionEntry.class, DefaultViewPointDimensionEntry.class);
        module.addAbstractTypeMapping(IPageDimensionEntry.class, DefaultPageDimensionEntry.class);
        module.addAbstractTypeMapping(IRowColDimensionEntry.class, DefaultRowColDimensionEntry.class);
        module.addAbstractTypeMapping(IHeaderInfo.class, HeaderInfo.class);
        module.addAbstractTypeMapping(IMultiAreaSetting.class, MultiAreaSetting.class);
        // Sheets read through this mapper become ESheet, matching what SheetCodec builds.
        module.addAbstractTypeMapping(ISheet.class, ESheet.class);
        // The mix-in adds annotations to BgTemplate without changing that class.
        module.setMixInAnnotation(BgTemplate.class, BgTemplateMixIn.class);
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(module);
        // Unknown JSON properties are ignored instead of failing. This is how derived values such
        // as areaRangeStart, which are written on output but have no setter, are skipped on read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * The merge-cell flag of the base info has a Boolean "is" getter, which Jackson does not
     * detect by itself.
     */
    abstract static class BgTemplateMixIn {
        @JsonProperty("mergeCell")
        abstract Boolean isMergeCell();
    }
}
