// Stand-in for the platform's MetadataDao: the one in-memory metadata store: design metadata of forms and entities by id (each read is a copy; a form of forms/<id>.json not in the store has its form id as id and number, and its entity metadata built from its entity type), the form rows of t_meta_formdesign, and the runtime forms built from a form's deepest layer. Writes inside a transaction are undone when it rolls back.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;

public class MetadataDao {
    private final Map<String, AbstractMetadata> forms = new LinkedHashMap<>();
    private final Map<String, AbstractMetadata> entities = new LinkedHashMap<>();
    private final Map<String, FormMetadata> runtime = new HashMap<>();

    private static MetadataDao store() {
        return ServiceFactory.getService(MetadataDao.class);
    }

    private static Map<String, AbstractMetadata> metas(MetaCategory category) {
        return category == MetaCategory.Entity ? store().entities : store().forms;
    }

    /** The id of the master (not an extension layer) with this number. */
    public static String getIdByNumber(String number, MetaCategory category) {
        for (AbstractMetadata meta : metas(category).values()) {
            if (meta.getKey() != null && meta.getKey().equals(number) && StringUtils.isBlank(meta.getMasterId())) {
                return meta.getId();
            }
        }
        return FormMetadataCache.readMeta(number) == null ? null : number;
    }

    public static String getNumberById(String id) {
        AbstractMetadata meta = store().forms.get(id);
        return meta == null ? (FormMetadataCache.readMeta(id) == null ? null : id) : meta.getKey();
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        AbstractMetadata meta = id == null ? null : metas(category).get(id);
        if (meta == null && category == MetaCategory.Entity && FormMetadataCache.readMeta(id) != null) {
            return new EntityMetadata(EntityMetadataCache.getDataEntityType(id));
        }
        if (meta == null && category == MetaCategory.Form && FormMetadataCache.readMeta(id) != null) {
            return formOfFile(id);
        }
        return meta == null ? null : meta.copy();
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (category == MetaCategory.Entity) {
            return readMeta(id, category);
        }
        FormMetadata meta = id == null ? null : store().runtime.get(id);
        if (meta == null && id != null && !store().forms.containsKey(id) && FormMetadataCache.readMeta(id) != null) {
            return formOfFile(id);
        }
        return meta == null ? null : meta.copy();
    }

    /** Deletes a form's design (and its entity's, when they share the id); refused while another layer extends it. */
    public static Map<String, Object> delFormMetadata(String id) {
        Map<String, Object> result = new HashMap<>();
        for (AbstractMetadata meta : store().forms.values()) {
            if (id.equals(meta.getParentId()) && !id.equals(meta.getId())) {
                result.put("success", false);
                return result;
            }
        }
        put(MetaCategory.Form, id, null);
        put(MetaCategory.Entity, id, null);
        result.put("success", true);
        return result;
    }

    /** Drops the runtime forms of these masters and of every layer built on them. */
    public static void clearSubRuntimeMeta(List<String> formIds) {
        for (String id : new ArrayList<>(store().runtime.keySet())) {
            AbstractMetadata meta = store().forms.get(id);
            if (formIds.contains(id) || meta != null && formIds.contains(meta.getMasterId())) {
                setRuntime(id, null);
            }
        }
    }

    /** Builds the runtime form of a master from its deepest layer, under the master's id and number. */
    public static void rebuildRuntimeMetaById(String id) {
        AbstractMetadata master = store().forms.get(id);
        if (!(master instanceof FormMetadata)) {
            setRuntime(id, null);
            return;
        }
        AbstractMetadata deepest = master;
        for (AbstractMetadata meta : store().forms.values()) {
            if (id.equals(meta.getMasterId()) && depth(meta) > depth(deepest)) {
                deepest = meta;
            }
        }
        FormMetadata built = deepest.copy();
        built.setId(id);
        built.setKey(master.getKey());
        setRuntime(id, built);
    }

    private static int depth(AbstractMetadata meta) {
        return StringUtils.isBlank(meta.getInheritPath()) ? 0 : meta.getInheritPath().split(",").length;
    }

    /** Stores a copy of the metadata (MetadataWriter), then rebuilds the runtime form of its master. */
    static void save(AbstractMetadata meta) {
        MetaCategory category = meta instanceof FormMetadata ? MetaCategory.Form : MetaCategory.Entity;
        put(category, meta.getId(), meta.copy());
        if (meta instanceof FormMetadata) {
            rebuildRuntimeMetaById(StringUtils.isBlank(meta.getMasterId()) ? meta.getId() : meta.getMasterId());
        }
    }

    private static void put(MetaCategory category, String id, AbstractMetadata meta) {
        AbstractMetadata old = write(category, id, meta);
        TX.onRollback(() -> write(category, id, old));
    }

    private static AbstractMetadata write(MetaCategory category, String id, AbstractMetadata meta) {
        AbstractMetadata old = meta == null ? metas(category).remove(id) : metas(category).put(id, meta);
        if (category == MetaCategory.Form) {
            DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign WHERE fid = ?", new Object[] {id});
            DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign_l WHERE fid = ?", new Object[] {id});
            if (meta != null) {
                FormMetadata form = (FormMetadata) meta;
                DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (fid, fnumber, fmasterid, fisv, finheritpath, fparentid, ftype, fentityid, "
                        + "fmodeltype, fbizappid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {id, form.getKey(), blank(form.getMasterId()),
                        blank(form.getIsv()), blank(form.getInheritPath()), blank(form.getParentId()), form.getDevType(), form.getEntityId(),
                        form.getModelType(), form.getBizappId()});
                if (form.getName() != null) {
                    for (Map.Entry<String, String> name : form.getName().entrySet()) {
                        DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname) VALUES (?, ?, ?)",
                                new Object[] {id, name.getKey(), name.getValue()});
                    }
                }
            }
        }
        return old;
    }

    private static String blank(String value) {
        return StringUtils.isBlank(value) ? " " : value;
    }

    private static void setRuntime(String id, FormMetadata meta) {
        FormMetadata old = writeRuntime(id, meta);
        TX.onRollback(() -> writeRuntime(id, old));
    }

    /** Sets a runtime form and the t_meta_form rows of its number and of its mobile form's number. */
    private static FormMetadata writeRuntime(String id, FormMetadata meta) {
        FormMetadata old = meta == null ? store().runtime.remove(id) : store().runtime.put(id, meta);
        for (String number : runtimeNumbers(old)) {
            DB.execute(DBRoute.meta, "DELETE FROM t_meta_form WHERE fnumber = ?", new Object[] {number});
        }
        for (String number : runtimeNumbers(meta)) {
            DB.execute(DBRoute.meta, "INSERT INTO t_meta_form (fnumber) VALUES (?)", new Object[] {number});
        }
        return old;
    }

    private static List<String> runtimeNumbers(FormMetadata meta) {
        List<String> numbers = new ArrayList<>();
        if (meta != null) {
            numbers.add(meta.getKey());
            if (meta.getRootAp() instanceof BillFormAp && ((BillFormAp) meta.getRootAp()).getMobMeta() != null) {
                numbers.add(((BillFormAp) meta.getRootAp()).getMobMeta().getKey());
            }
        }
        return numbers;
    }

    private final Map<String, List<String>> deployed = new HashMap<>();

    /** Deploys a metadata file (dcxml): a form's design goes into the store; a language file names the form in its language. */
    public static void deployMetadata(String content) {
        store().deployed.computeIfAbsent("metadata", k -> new ArrayList<>()).add(content);
        kd.bos.metadata.deploy.DeployMetadata d = (kd.bos.metadata.deploy.DeployMetadata) new kd.bos.dataentity.serialization.DcxmlSerializer(
                kd.bos.metadata.deploy.DeployMetadata.getDCBinder()).deserializeFromString(content, null);
        AbstractMetadata form = store().forms.get(d.getId());
        if (d.isMultilanguage()) {
            if (form != null) {
                form = form.copy();
                kd.bos.dataentity.entity.LocaleString name = form.getName() == null ? new kd.bos.dataentity.entity.LocaleString() : form.getName();
                name.setItem(d.getLang(), d.getName());
                form.setName(name);
                put(MetaCategory.Form, d.getId(), form);
            }
            return;
        }
        FormMetadata meta = form instanceof FormMetadata ? form.copy() : new FormMetadata();
        meta.setId(d.getId());
        meta.setKey(d.getNumber());
        meta.setMasterId(d.getMasterId() != null && d.getMasterId().equals(d.getId()) ? null : d.getMasterId());
        put(MetaCategory.Form, d.getId(), meta);
    }

    public static void deployScript(String content) {
        store().deployed.computeIfAbsent("script", k -> new ArrayList<>()).add(content);
    }

    public static void deployCard(String content) {
        store().deployed.computeIfAbsent("card", k -> new ArrayList<>()).add(content);
    }

    /** The contents deployed of a kind ("metadata", "script", "card"), in order. */
    public static List<String> getDeployed(String kind) {
        return store().deployed.getOrDefault(kind, new ArrayList<>());
    }

    /** The design of a form of forms/<id>.json not in the store: a control for each head field, and for each entry a control holding one for each of its fields (with the split flags its metadata gives a flex field); all shown in every status. */
    private static FormMetadata formOfFile(String id) {
        FormMetadata form = new FormMetadata();
        form.setId(id);
        form.setKey(id);
        form.setEntityId(FormMetadataCache.readMeta(id).getString("entity"));
        kd.bos.metadata.form.ContainerAp<Object> root = new kd.bos.metadata.form.ContainerAp<>();
        root.setId(id);
        root.setKey(id);
        kd.bos.entity.MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        kd.bos.form.FormConfig config = FormMetadataCache.getFormConfig(id);
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                kd.bos.metadata.form.control.EntryAp entry = designOf(new kd.bos.metadata.form.control.EntryAp(), p);
                for (kd.bos.dataentity.metadata.IDataEntityProperty f : ((kd.bos.entity.property.EntryProp) p).getDynamicCollectionItemPropertyType().getProperties()) {
                    if (!(f instanceof kd.bos.entity.property.EntryProp) && !java.util.Arrays.asList("id", "seq", "pid").contains(f.getName())) {
                        kd.bos.metadata.form.control.EntryFieldAp field = designOf(new kd.bos.metadata.form.control.EntryFieldAp(), f);
                        com.alibaba.fastjson.JSONObject fieldMeta = config.getFieldMeta(f.getName());
                        field.setNeedSplit(fieldMeta != null && fieldMeta.getBooleanValue("needSplit"));
                        field.setDefaultSplit(fieldMeta != null && fieldMeta.getBooleanValue("defaultSplit"));
                        entry.getItems().add(field);
                    }
                }
                root.getItems().add(entry);
            } else if (p != type.getPrimaryKey()) {
                root.getItems().add(designOf(new kd.bos.metadata.form.control.FieldAp(), p));
            }
        }
        form.setRootAp(root);
        form.createIndex();
        return form;
    }

    private static <T extends kd.bos.metadata.form.ControlAp<?>> T designOf(T ap, kd.bos.dataentity.metadata.IDataEntityProperty p) {
        ap.setId(p.getName());
        ap.setKey(p.getName());
        ap.setName(p.getDisplayName());
        ap.setVisible("init,new,edit,view,submit,audit");
        return ap;
    }

    /** Clears the cached metadata of the forms: the stand-in's one cache of built entity types is cleared, so they are built again. */
    public static void clearCache(java.util.List<kd.bos.metadata.BuildFormDesignMeta> metas) {
        EntityMetadataCache.clear();
    }
}
