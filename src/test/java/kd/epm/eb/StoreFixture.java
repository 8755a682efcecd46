/*
 * Writes a fixed model into the store through the platform's save service, so tests read it as
 * real rows. clear() deletes from every listed entity and drops the cached model. standardModel()
 * calls clear() and then saves the dimension, member, view, dataset and property rows. varModel()
 * builds on it with a Version dimension, an Entity view and template variables with their process
 * values. Every id is fixed, so a fixture must always start from clear() to avoid saving the same
 * id twice.
 */
package kd.epm.eb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * Fills the host stand-in store the way the platform's database would hold a model, for the tests.
 *
 * The standard model (id 1): dimensions Entity(11), Account(12), Period(13), Metric(14);
 * Entity: Entity(101) > E1(102) > {E11(103), E12(104)}, Entity > E2(105);
 * Account: Account(201) > A1(202) > {A11(203), A12(204)}, Account > A2(205);
 * Period: Period(301) > {P1(302), P2(303)}; Metric: Metric(401) > {Amount(402), Qty(403)}.
 * View 501 of Account: A1 > A12, and A2. Dataset 601 (business model 602) binds view 501 to Account.
 * Property Type(701) of Account with values Cost(711) on A11 and Income(712) on A2.
 */
public final class StoreFixture {

    /**
     * Every fixture row points at this model id, and clear() drops the cache kept under it.
     */
    public static final long MODEL = 1L;
    public static final long ACCOUNT_VIEW = 501L;
    public static final long DATASET = 601L;

    /**
     * Only these entities are emptied by clear(). Rows of an entity missing from this list would
     * survive into the next test.
     */
    private static final String[] ENTITIES = {"epm_model", "epm_dimension", "epm_member", "eb_dimensionview",
            "eb_viewmember", "eb_dataset", "eb_datasetview", "eb_customproperty", "eb_custompropertyvalue",
            "eb_memberpropertyvalue", "eb_dimrelation", "eb_dimrelationentry", "eb_templatemodel", "eb_templatestyle",
            "eb_dyntempl_readonlymems", "eb_templatetitle_lang", "eb_templatevar", "eb_processvarvalue",
            "eb_taskprocess", "eb_tasklistvarvalue"};

    private StoreFixture() {
    }

    /** Saves one row: field, value, field, value, ... Returns its id. */
    public static long row(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // The values must come in name/value pairs with String names. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1, and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        // For callers that pass an "id" field, this returns that id.
        return row.getLong("id");
    }

    /** Empties the store and drops the model cache. */
    public static void clear() {
        for (String entity : ENTITIES) {
            DeleteServiceHelper.delete(entity, null);
        }
        // Dropping the cached model keeps data cached by an earlier test from being served after
        // the rows change.
        ModelCacheContext.remove(MODEL);
    }

    /** Clears the store and saves the standard model. */
    public static void standardModel() {
        // This clears first because every id below is fixed.
        clear();
        row("epm_model", "id", MODEL, "number", "M1", "shownumber", "M1", "name", "Model 1");
        dimension(11L, "Entity", 1);
        dimension(12L, "Account", 2);
        dimension(13L, "Period", 3);
        dimension(14L, "Metric", 4);
        // Parent 0 marks a dimension root. The last argument orders siblings, so E1 comes before
        // E2.
        member(101L, 11L, "Entity", 0L, 1);
        member(102L, 11L, "E1", 101L, 1);
        member(103L, 11L, "E11", 102L, 1);
        member(104L, 11L, "E12", 102L, 2);
        member(105L, 11L, "E2", 101L, 2);
        member(201L, 12L, "Account", 0L, 1);
        member(202L, 12L, "A1", 201L, 1);
        member(203L, 12L, "A11", 202L, 1);
        member(204L, 12L, "A12", 202L, 2);
        member(205L, 12L, "A2", 201L, 2);
        member(301L, 13L, "Period", 0L, 1);
        member(302L, 13L, "P1", 301L, 1);
        member(303L, 13L, "P2", 301L, 2);
        member(401L, 14L, "Metric", 0L, 1);
        member(402L, 14L, "Amount", 401L, 1);
        member(403L, 14L, "Qty", 401L, 2);
        row("eb_dimensionview", "id", ACCOUNT_VIEW, "model", MODEL, "dimension", 12L, "number", "V1", "name", "View 1", "usage", "1");
        // The view lists A1 and A2 at top level and puts only A12 under A1. A11 is left out of the
        // view.
        row("eb_viewmember", "view", ACCOUNT_VIEW, "memberid", 202L, "parent", 0L, "seq", 1);
        row("eb_viewmember", "view", ACCOUNT_VIEW, "memberid", 204L, "parent", 202L, "seq", 1);
        row("eb_viewmember", "view", ACCOUNT_VIEW, "memberid", 205L, "parent", 0L, "seq", 2);
        // Business model 602 is stored only as a field value, and no row with that id is saved
        // here.
        row("eb_dataset", "id", DATASET, "model", MODEL, "businessmodel", 602L);
        row("eb_datasetview", "dataset", DATASET, "dimension", 12L, "view", ACCOUNT_VIEW);
        row("eb_customproperty", "id", 701L, "model", MODEL, "dimension", 12L, "number", "Type", "name", "Type");
        row("eb_custompropertyvalue", "id", 711L, "property", 701L, "number", "Cost", "name", "Cost");
        row("eb_custompropertyvalue", "id", 712L, "property", 701L, "number", "Income", "name", "Income");
        // Only A11 and A2 carry a Type value, so every other Account member has none.
        row("eb_memberpropertyvalue", "member", 203L, "property", 701L, "propertyvalue", 711L);
        row("eb_memberpropertyvalue", "member", 205L, "property", 701L, "propertyvalue", 712L);
    }

    public static final long ENTITY_VIEW = 502L;
    public static final long VAR_PROCESS = 801L;

    /**
     * The standard model plus: dimension Version(15): Version(1501) > {V1(1502), V2(1503)}; view 502 of Entity: E1 > E12;
     * template variables @PER (Period), @VER (Version), @ACC (Account), @MET (Metric); in report process 801 their
     * values P2, V1, A1, Amount.
     */
    public static void varModel() {
        // This starts from standardModel(), so it also clears the store first.
        standardModel();
        dimension(15L, "Version", 5);
        member(1501L, 15L, "Version", 0L, 1);
        member(1502L, 15L, "V1", 1501L, 1);
        member(1503L, 15L, "V2", 1501L, 2);
        row("eb_dimensionview", "id", ENTITY_VIEW, "model", MODEL, "dimension", 11L, "number", "EV", "name", "Entity view", "usage", "1");
        // The Entity view holds E1 with only E12 under it, so E11 and E2 are left out.
        row("eb_viewmember", "view", ENTITY_VIEW, "memberid", 102L, "parent", 0L, "seq", 1);
        row("eb_viewmember", "view", ENTITY_VIEW, "memberid", 104L, "parent", 102L, "seq", 1);
        // Each triple is a dimension number, a variable number and the member number stored as its
        // value. For example, @PER takes P2, which is member 303.
        String[][] vars = {{"Period", "@PER", "P2"}, {"Version", "@VER", "V1"}, {"Account", "@ACC", "A1"}, {"Metric", "@MET", "Amount"}};
        for (String[] var : vars) {
            row("eb_templatevar", "model", MODEL, "dimnumber", var[0], "number", var[1], "name", var[1] + " name");
            // Values are keyed by process type "report" and process 801, so other processes have
            // no values.
            row("eb_processvarvalue", "processtype", "report", "process", VAR_PROCESS, "model", MODEL,
                    "dimnumber", var[0], "varnumber", var[1], "value", var[2]);
        }
    }

    private static void dimension(long id, String number, int seq) {
        row("epm_dimension", "id", id, "model", MODEL, "number", number, "name", number, "seq", seq);
    }

    private static void member(long id, long dimension, String number, long parent, int seq) {
        // The name is the number plus " name", while shownumber and simplename equal the number,
        // so lookups by either text find the member.
        row("epm_member", "id", id, "model", MODEL, "dimension", dimension, "number", number, "name", number + " name",
                "parent", parent, "seq", seq, "shownumber", number, "simplename", number);
    }
}
