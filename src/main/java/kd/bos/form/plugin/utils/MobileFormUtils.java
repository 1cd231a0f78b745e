/*
 * Helpers for mobile form configuration that read from two sources: the bos_mobileformconfig
 * table, queried by bill type with status "C", and entity metadata looked up by entity number.
 * getItems flattens the root entity's fields and the fields of its entry entities into one
 * key-to-name map. getBillSummarys returns the number and name of each matching configuration row,
 * while checkHasBillSummary only tests whether such a row exists.
 */
package kd.bos.form.plugin.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 移动表单配置通用类，提供常见的方法
 *
 */
public class MobileFormUtils {

    /**
     * 判断是否存在当前单据标识的单据汇总配置信息
     */
    @Deprecated
    public static boolean checkHasBillSummary(String formNumber) {
        QFilter billFormFilter = new QFilter("billtype", "=", formNumber);
        QFilter usedFilter = new QFilter("status", "=", "C");
        return QueryServiceHelper.exists("bos_mobileformconfig", new QFilter[]{billFormFilter, usedFilter});
    }


    /**
     * 获取实体主表字段及分录字段的标识与名称
     */
    public static Map<String, String> getItems(String number) {
        // LinkedHashMap keeps metadata order, so each entry's fields appear at the position where
        // that entry sits among the root items.
        Map<String, String> itemMaps = new LinkedHashMap<>();
        // A blank or null number returns the empty map without reading any metadata.
        if (StringUtils.isNotBlank(number)) {
            MetadataReader metadataReader = new MetadataReader();
            String fid = metadataReader.loadIdByNumber(number, MetaCategory.Entity);
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(fid, MetaCategory.Entity);
            for (EntityItem<?> entity : entityMetadata.getRootEntity().getItems()) {
                // Root items that are neither fields nor entry entities are skipped, but every
                // item inside an entry is added whatever its type; a repeated key overwrites the
                // earlier name and keeps its first position.
                if (entity instanceof Field) {
                    itemMaps.put(entity.getKey(), entity.getName().toString());
                } else if (entity instanceof EntryEntity) {
                    EntryEntity entry = (EntryEntity) entity;
                    for (EntityItem<?> item : entry.getItems()) {
                        itemMaps.put(item.getKey(), item.getName().toString());
                    }
                }
            }
        }
        return itemMaps;

    }


    public static Map<String, String> getBillSummarys(String formNumber) {
        ORM orm = ORM.create();
        QFilter billFormFilter = new QFilter("billtype", "=", formNumber);
        QFilter usedFilter = new QFilter("status", "=", "C");
        // This uses the same filter as checkHasBillSummary: bill type equal to formNumber and
        // status "C".
        DynamicObjectCollection dynamicObjectCollection = orm.query("bos_mobileformconfig", new QFilter[]{billFormFilter, usedFilter});
        // HashMap gives no order, and when two rows share a number, the name from the later row
        // wins.
        Map<String, String> returnData = new HashMap<>();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String number = dynamicObject.getString("number");
            String name = dynamicObject.getString("name");
            returnData.put(number, name);
        }
        return returnData;
    }

}
