/*
 * Locates and loads form metadata from t_meta_formdesign rows tied to a form's master id.
 * getFormMetadata takes the first non-kdprod row and getLightFormMetadata the first kdprod row,
 * both in descending finheritpath order. getMetadata reads the chosen design, copies key and name
 * from the master design when the ids differ, and binds the entity metadata. isLastExtMetdata
 * scans the form's type '2' rows to see whether a non-kdprod design shares a kdprod design's
 * parent.
 */
package kd.bos.form.plugin.lightlayout;

import java.sql.Types;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

import org.jetbrains.annotations.Nullable;

/**
 * 获取最后一层 和第一层以前的元数据工具类
 */
class FormMetaUtil implements IFormMetaUtil {

    /**
     * 获取最后一层元数据
     *
     * @param formId 表单号
     * @return 元数据
     */
    @Override
    public FormMetadata getFormMetadata(String formId) {
        return getMetadata(formId, getLastExtId(formId));
    }


    /**
     * 获取 平台最后一层的id
     *
     * @param formId 界面number
     * @return id
     */
    private String getLastExtId(String formId) {
        // Matches the master row itself or any row whose master it is, skips kdprod rows, and
        // returns the fid of the first row in descending finheritpath order, or null when none
        // match.
        String masterId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        String sql =
                "select fid from t_meta_formdesign where (fmasterid  =? or fid = ?)\n" +
                        "and fisv <> 'kdprod'\n" +
                        "order by finheritpath desc ";
        SqlParameter[] parameter = {new SqlParameter("masterid", Types.VARCHAR, masterId),
                new SqlParameter("masterid", Types.VARCHAR, masterId)};

        return (String) DB.query(DBRoute.meta, sql, parameter, rs -> {
            if (rs.next()) {
                return rs.getString("fid");
            }
            return null;
        });

    }

    /**
     * 获取 基础界面id
     *
     * @param formId 界面number
     * @return id
     */
    private String getLightExtId(String formId) {
        // Same lookup as getLastExtId, but keeping only kdprod rows.
        String masterId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        String sql =
                "select fid from t_meta_formdesign where (fmasterid  =? or fid = ?)\n" +
                        "and fisv = 'kdprod'\n" +
                        "order by finheritpath desc ";
        SqlParameter[] parameter = {new SqlParameter("masterid", Types.VARCHAR, masterId),
                new SqlParameter("masterid", Types.VARCHAR, masterId)};

        return (String) DB.query(DBRoute.meta, sql, parameter, rs -> {
            if (rs.next()) {
                return rs.getString("fid");
            }
            return null;
        });
    }

    @Nullable
    private static FormMetadata getMetadata(String formId, String id) {
        // A null id yields null without any reads, which is how a form with no matching row
        // reaches the caller.
        if (id != null) {
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
            String masterId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
            // A design other than the master is read by its own id but takes the master design's
            // key and name.
            if (!id.equals(masterId)) {
                FormMetadata masterFormMetadata = (FormMetadata) MetadataDao.readMeta(masterId, MetaCategory.Form);
                formMetadata.setKey(masterFormMetadata.getKey());
                formMetadata.setName(masterFormMetadata.getName());
            }
            // The entity metadata is read by the design's entity id and bound, so the returned
            // form metadata carries its entity.
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formMetadata.getEntityId(),
                    MetaCategory.Entity);
            formMetadata.bindEntityMetadata(entityMetadata);
            return formMetadata;
        }
        return null;
    }

    /**
     * 获取基础界面元数据
     *
     * @param formId 表单号
     * @return 元数据
     */
    @Override
    public FormMetadata getLightFormMetadata(String formId) {
        return getMetadata(formId, getLightExtId(formId) );
    }


    /**
     * 是否作为最后一次的插件
     *
     * @param formId 表单号
     * @return boolean
     */
    @Override
    public boolean isLastExtMetdata(String formId) {
        String masterId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        // A blank master id leaves no rows to check, so the result is true.
        if (StringUtils.isNotBlank(masterId)) {
            String sql =
                    " select fid,fisv,fparentid from t_meta_formdesign where  fmasterid  =?  and ftype = '2'" +
                    "order by finheritpath desc ";
            SqlParameter[] parameter = {new SqlParameter("masterid", Types.VARCHAR, masterId)};
            return (Boolean) DB.query(DBRoute.meta, sql, parameter, rs -> {
                String parentId = "";
                // Rows come in descending finheritpath order; each kdprod row records its parent
                // id, and a later non-kdprod row with that parent returns false. For example, a
                // kdprod row with parent P followed by a non-kdprod row with parent P gives false,
                // while a non-kdprod row seen before any kdprod row is not compared.
                while (rs.next()) {
                    if ("kdprod".equals(rs.getString("fisv"))) {
                        parentId = rs.getString("fparentid");
                    } else if (StringUtils.isNotBlank(parentId) && parentId.equals(rs.getString("fparentid"))) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            });
        }
        return true;
    }
}
