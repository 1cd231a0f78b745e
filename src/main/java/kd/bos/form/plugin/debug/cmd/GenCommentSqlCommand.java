/*
 * Reads form metadata from the metadata database, collects per-table column titles, and either
 * returns them as JSON or turns them into column-comment SQL for MySQL or PostgreSQL. The
 * constructor runs initCmd, which checks the arguments and stores dbType, the start/end window and
 * the app/form filter in fields that exec and its helpers read later. exec sends "?" to help text
 * and "comment" to getCommentInfo. "sql" and "sql2file" go to genSql, which groups the collected
 * titles by database instance. genSql then builds statements per instance with
 * genDBInstanceColumnSql and hands each script to exportFile as a downloadable temp file.
 */
package kd.bos.form.plugin.debug.cmd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.SqlBuilder;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GenCommentSqlCommand extends DebugCommand {
    /**
     * exec relies on this order: index 1 must stay "sql2file" and index 2 must stay "comment".
     */
    private static String[] cmdtoken = new String[] {"sql", "sql2file", "comment"};// 支持的命令
    private String dbType;// 导出的数据库类型
    /**
     * start and end become the paging clause of the metadata query as "top (end - start), start",
     * so arguments 1000 2000 give "select top 1000,1000".
     */
    private int start = 0;// 开始数量，用于分批导出
    private int end = 0;// 结束数量，用于分批导出
    /**
     * Keys whose value is null are app ids and are filtered on c.fappid; values (a string or a
     * collection) are form numbers filtered on a.fnumber. initCmd may replace the whole map with
     * the parsed JSON.
     */
    private Map<String, Object> procAppFormMap = new HashMap<>();// 指定应用或表单导出 {"gl":["cas_agentpaybill","gl_voucher"]} 只指定应用：
                                                                 // {"gl","ar"} 只指定表单： {"":["cas_agentpaybill","gl_voucher"]}
    private final static Log log = LogFactory.getLog(MulLangSqlCommand.class);

    /**
     * 构造GenCommentSqlCommand
     * 
     * @param ctx
     * @param cmdStrings
     */
    public GenCommentSqlCommand(DebugCommandContext ctx, String[] cmdStrings) {
        // initCmd runs here, so a malformed command throws KDException while the object is being
        // built, before exec can run.
        super(ctx);
        this.initCmd(cmdStrings);
    }

    @Override
    public String exec() {
        // Help needs no parameters, so initCmd skips every check for "?".
        if ("?".equals(getCmdParam())) {
            StringBuilder helpStrBuilder = new StringBuilder(20);
            helpStrBuilder.append("genCommentSql -comment dbtype start end specifyform").append(System.lineSeparator());
            helpStrBuilder.append(String.format(
                ResManager.loadKDString("  -sql    生成注释(标题)sql%s", "GenCommentSqlCommand_15", "bos-form-business", new Object[0]),
                System.lineSeparator()));
            helpStrBuilder.append(String.format(
                ResManager.loadKDString("  -sql2file  生成注释(标题)sql文件%s", "GenCommentSqlCommand_16", "bos-form-business", new Object[0]),
                System.lineSeparator()));
            helpStrBuilder.append(String
                .format(ResManager.loadKDString("  -comment   取对象标题%s", "GenCommentSqlCommand_17", "bos-form-business", new Object[0]),
                    System.lineSeparator()));
            helpStrBuilder.append(
                String.format(ResManager.loadKDString("  dbtype  数据库类型，如：Oracle SQLServer PostgreSQL MySQL%s", "GenCommentSqlCommand_18",
                    "bos-form-business", new Object[0]), System.lineSeparator()));
            helpStrBuilder.append(
                String.format(ResManager.loadKDString("  start   开始记录号%s", "GenCommentSqlCommand_19", "bos-form-business", new Object[0]),
                    System.lineSeparator()));
            helpStrBuilder
                .append(String.format(
                    ResManager.loadKDString("  end     结束记录号%s", "GenCommentSqlCommand_20", "bos-form-business",
                        new Object[0]), System.lineSeparator()));
            helpStrBuilder
                .append(String
                    .format(ResManager.loadKDString(
                        "  specifyform  指定应用或表单。可选参数，未指定输出全部，输出全部时请控制start和end分批取数，建议end-start<2000。 指定应用和表单 {\"gl\":[\"cas_agentpaybill\",\"gl_voucher\"]} 只指定应用： {\"gl\",\"ar\"} 只指定表单： {\"\":[\"cas_agentpaybill\",\"gl_voucher\"]}%s",
                        "GenCommentSqlCommand_21", "bos-form-business", new Object[0]), System.lineSeparator()))
                .append("e.g. ").append(System.lineSeparator())
                .append("     genCommentSql -comment MySQL 0 10 {\"gl\":[\"cas_agentpaybill\",\"gl_voucher\"]}")
                .append(System.lineSeparator()).append("     genCommentSql -comment MySQL 1000 2000")
                .append(System.lineSeparator());

            // The help text is returned with a "::" prefix in front of it.
            return "::" + helpStrBuilder.toString();
        }

        // The JSON maps each database instance name to the list of CommentInfo tables found for
        // it.
        if (getCmdParam().equals(cmdtoken[2])) {
            // Entity metadata carries only a DB route key, so route keys of the current account
            // are mapped to physical instance names here, and results are grouped by those names.
            Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
            List<DBInstance> dbs = account.getDBInstanceList();
            Map<String, String> dbRouteInstanceMap = new HashMap<>(dbs.size());
            for (DBInstance dbInstance : dbs) {
                dbRouteInstanceMap.put(dbInstance.getRouteKey(), dbInstance.getDBInsatnce());
            }

            return SerializationUtils.toJsonString(getCommentInfo(dbRouteInstanceMap));
        }

        // After only marking the output type, "sql2file" runs the same genSql path as "sql".
        if (getCmdParam().equals(cmdtoken[1])) {
            this.setOutType("file");
        }

        return genSql();
    }

    @Override
    protected void initCmd(String[] cmdStrings) {
        // The base class sets the command parameter and the parameter array, which the checks
        // below read.
        super.initCmd(cmdStrings);
        if (this.getCmdParam().equals("?")) {// 打印参数，不需检查
            return;
        }
        // The command name, the sub-command and at least one more token must be present.
        if (cmdStrings.length < 3) {
            throw new KDException(BosErrorCode.bOS, new Object[] {"debug command error."});
        }
        // The sub-command must exactly match one of the entries in cmdtoken.
        boolean isMatch = false;
        for (String str : cmdtoken) {
            if (str.equals(this.getCmdParam())) {
                isMatch = true;
                break;
            }
        }
        if (!isMatch) {
            throw new KDException(BosErrorCode.bOS, new Object[] {"debug command does not match."});
        }
        String[] parameter = this.getParameter();
        // dbType, start and end are required; the filter in position 3 is optional.
        if (parameter.length < 3) {
            throw new KDException(BosErrorCode.bOS,
                new Object[] {"debug command parameter error. e.g.'genCommentSql -comment MySQL 1000 2000'"});
        }
        dbType = parameter[0];
        // 判断是否有对应的数据库类型
        DBType currDBType = DB.getDBType(DBRoute.base);
        // This is an exact, case-sensitive compare with the DBType constant name of the base
        // route. Statements for one database dialect therefore cannot be generated against a
        // database of another type.
        if (!dbType.equals(currDBType.name())) {
            throw new KDException(BosErrorCode.bOS, new Object[] {
                String.format(ResManager.loadKDString("请求类型%1$s与数据库类型%2$s不匹配。", "GenCommentSqlCommand_7",
                    "bos-form-business", new Object[0]), dbType, currDBType.name())});
        }

        // Non-numeric start or end makes parseInt throw NumberFormatException; there is no check
        // that end is greater than start.
        this.start = Integer.parseInt(parameter[1]);
        this.end = Integer.parseInt(parameter[2]);

        if (parameter.length > 3) {
            String formJson = parameter[3];
            if (StringUtils.isNotBlank(formJson)) {
                // A JSON array is read as a list of app ids, each stored with a null value.
                // Anything else must parse as a JSON object and replaces the map.
                if (formJson.startsWith("[")) {
                    List<String> listApp = (List<String>)SerializationUtils.fromJsonString(formJson, List.class);
                    for (String appId : listApp) {
                        procAppFormMap.put(appId, null);
                    }
                } else {
                    procAppFormMap = (Map<String, Object>)SerializationUtils.fromJsonString(formJson, Map.class);
                }
            }
        }
    }

    /**
     * getCommentInfo yields the titles grouped by instance. Each instance gets a banner, a "use"
     * statement and its column statements, and every instance is both exported as its own file and
     * appended to the returned text.
     */
    private String genSql() {
        Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
        List<DBInstance> dbs = account.getDBInstanceList();
        Map<String, String> dbRouteInstanceMap = new HashMap<>(dbs.size());
        for (DBInstance dbInstance : dbs) {
            dbRouteInstanceMap.put(dbInstance.getRouteKey(), dbInstance.getDBInsatnce());
        }
        // 生成SQL
        Map<String, List<CommentInfo>> dbTableMap = getCommentInfo(dbRouteInstanceMap);
        StringBuilder sql = new StringBuilder(20);
        for (Map.Entry<String, List<CommentInfo>> entry : dbTableMap.entrySet()) {
            StringBuilder outFileSql = new StringBuilder(20);
            String dbInstance = entry.getKey();
            List<CommentInfo> tableColumnCommentList = entry.getValue();
            outFileSql.append("---------------- ").append(dbInstance).append(" ----------------")
                .append(System.lineSeparator());
            // Switching to the instance lets the generated statements run against the schema they
            // were built for.
            outFileSql.append("use ").append(dbInstance).append(";").append(System.lineSeparator());
            outFileSql.append(genDBInstanceColumnSql(dbInstance, tableColumnCommentList));
            // An export happens for every instance, so a run over three instances registers three
            // download URLs.
            exportFile(dbInstance, outFileSql.toString());
            sql.append(outFileSql);
        }
        return sql.toString();
    }

    /**
     * The header line is always emitted. For any dbType other than MySQL or PostgreSQL, that
     * header is the whole result.
     */
    private String genDBInstanceColumnSql(String dbInstance, List<CommentInfo> tableColumnCommentList) {
        StringBuilder outSql = new StringBuilder(20);
        outSql.append("-- DBKey = ").append(dbInstance).append(" table count:").append(tableColumnCommentList.size())
            .append(System.lineSeparator());
        if ("MySQL".equals(dbType)) {
            // Keys are "table.column" in lower case, so a table t_a with column fname becomes
            // "t_a.fname". The information_schema results are matched against them regardless of
            // case, and if a key repeats, the later comment wins.
            Object[] tables = new Object[tableColumnCommentList.size()];
            Map<String, String> columnCommentMap = new HashMap<>();
            for (int i = 0; i < tableColumnCommentList.size(); i++) {
                CommentInfo commentInfo = tableColumnCommentList.get(i);
                tables[i] = commentInfo.tableName;
                for (int j = 0; j < commentInfo.getFieldNames().size(); j++) {
                    String key = String.format("%s.%s", tables[i], commentInfo.getFieldNames().get(j));
                    columnCommentMap.put(key.toLowerCase(), commentInfo.getFieldComments().get(j));
                }
            }
            Object[] params = new Object[1];
            params[0] = dbInstance;
            SqlBuilder sql = new SqlBuilder();
            // A MySQL comment can only be changed by redefining the column in MODIFY COLUMN. So
            // the existing type, nullability, default and extra attributes are rebuilt from
            // information_schema, and the text ends with " comment '" for the title to be
            // appended.
            sql.append(
                "/*dialect*/SELECT table_name, column_name, concat('alter table ', table_schema, '.', table_name, ' modify column ', "
                    + "column_name, ' ', column_type, ' ', if(is_nullable = 'YES', ' ', 'not null '), "
                    + "if(column_default IS NULL, '', ",
                new Object[0]);
            // Because AND binds tighter than OR, a default is quoted when the type is
            // char/varchar, or a date type whose default is not CURRENT_TIMESTAMP. Every other
            // default, including CURRENT_TIMESTAMP, is written unquoted.
            sql.append(
                " if(data_type IN ('char', 'varchar') OR data_type IN ('date', 'datetime', 'timestamp') AND column_default != 'CURRENT_TIMESTAMP', concat(' default ''', column_default,''''), concat(' default ', column_default))), ",
                new Object[0]);
            sql.append(" if(extra is null or extra='','',concat(' ',extra)), ' comment ''') s "
                + "FROM information_schema.columns WHERE table_schema = ? and ", params).appendIn("table_name", tables);
            DB.query(DBRoute.base, sql, (ResultSet rs) -> {
                while (rs.next()) {
                    // A column is given a statement only when a non-blank title was collected for
                    // it. Other columns of the same tables produce no output.
                    String key = String.format("%s.%s", rs.getString(1), rs.getString(2));
                    String comment = columnCommentMap.get(key.toLowerCase());
                    if (StringUtils.isNotBlank(comment)) {
                        // 注释中的单引号需转义
                        outSql.append(rs.getString(3)).append(comment.replace("'", "''")).append("';")
                            .append(System.lineSeparator());
                    }
                }
                return null;
            });
        }

        else if ("PostgreSQL".equals(dbType)) {
            // PostgreSQL accepts COMMENT ON COLUMN directly, so no information_schema lookup is
            // needed. Each collected field becomes one statement built from the metadata names.
            for (CommentInfo commentInfo : tableColumnCommentList) {
                for (int j = 0; j < commentInfo.getFieldNames().size(); j++) {
                    String columnName = commentInfo.getFieldNames().get(j);
                    String columnComment = commentInfo.getFieldComments().get(j);
                    // 注释中的单引号需转义
                    if (columnComment == null) {
                        continue;
                    }
                    columnComment = columnComment.replace("'", "''");
                    outSql.append("COMMENT ON COLUMN ").append(commentInfo.tableName).append(".").append(columnName)
                        .append(" is '").append(columnComment).append("';").append(System.lineSeparator());
                }
            }
        }

        return outSql.toString();
    }

    // 从单据元数据生成数据库对应列
    private Map<String, List<CommentInfo>> getCommentInfo(Map<String, String> dbRouteInstanceMap) {
        // The filter map is split into app ids and form numbers. For example,
        // {"gl":["gl_voucher"]} gives formParams [gl_voucher] and no app ids, because a key with a
        // value is not used as an app filter.
        List<Object> appParams = new ArrayList<>();
        List<Object> formParams = new ArrayList<>();
        for (Map.Entry<String, Object> entry : this.procAppFormMap.entrySet()) {
            if (entry.getValue() == null && StringUtils.isNotBlank(entry.getKey())) {
                appParams.add(entry.getKey());
                continue;
            }
            if (entry.getValue() != null && entry.getValue() instanceof String) {
                formParams.add(entry.getValue().toString());
                continue;
            }
            if (entry.getValue() != null && entry.getValue() instanceof Collection) {
                formParams.addAll((Collection<?>)entry.getValue());
            }
        }
        SqlBuilder sql = new SqlBuilder();
        // The window comes from the start and end fields parsed in initCmd, and no bounds are
        // checked here.
        sql.append("select top ").append(String.valueOf(this.end - this.start)).append(",")
            .append(String.valueOf(this.start)).append(" a.fnumber, a.fdata from t_meta_entity a ");
        sql.append(
            " inner join t_meta_entitydesign b on a.fid = b.fid inner join t_meta_appruntime c on b.fbizappid = c.fid ");
        sql.append(" where a.ftype = 11");
        if (formParams.size() > 0) {
            // When both lists are present, the two IN conditions are joined with AND, so a form
            // must also belong to one of the listed apps.
            sql.append(" and ").appendIn("a.fnumber", formParams);
        }
        if (appParams.size() > 0) {
            sql.append(" and ").appendIn("c.fappid", appParams);
        }
        // Ordering by cloud, app and form number keeps each start/end batch over the same ordered
        // list, so windows such as 0-2000 and 2000-4000 can be run in turn.
        sql.append(" order by c.fcloudid, b.fbizappid, b.fnumber");
        Map<String, List<MainEntityType>> dbRouteEntityMap = new HashMap<>(20);

        // Each row's fdata is deserialized into a MainEntityType and grouped by the instance its
        // route key maps to.
        DB.query(DBRoute.meta, sql, (ResultSet rs) -> {
            while (rs.next()) {
                try {
                    MainEntityType dt = (MainEntityType)EntityItemTypes.fromJsonString(rs.getString(2));
                    String dbInstance = dbRouteInstanceMap.get(dt.getDBRouteKey());
                    // An unknown route key is only logged. The entity is still grouped under the
                    // resulting null or blank instance key.
                    if (StringUtils.isBlank(dbInstance)) {
                        log.error("GenCommentSqlCommand error -- dbInstance is null, dboute:" + dt.getDBRouteKey());
                    }

                    List<MainEntityType> list = dbRouteEntityMap.computeIfAbsent(dbInstance, k -> new ArrayList<>());
                    list.add(dt);
                } catch (Exception e) {
                    log.error(
                        "GenCommentSqlCommand error -- EntityItemTypes.fromJsonString error. formnumber:"
                            + rs.getString(1),
                        e);
                }
            }
            return null;
        });
        // 生成列备注信息
        Map<String, List<CommentInfo>> dbTableMap = new HashMap<>(20);
        for (Map.Entry<String, List<MainEntityType>> entry : dbRouteEntityMap.entrySet()) {
            for (MainEntityType met : entry.getValue()) {
                // Main entities without an alias are skipped together with all of their
                // sub-entities.
                if (StringUtils.isBlank(met.getAlias())) {
                    continue;
                }
                String dbInstance = entry.getKey();
                List<CommentInfo> commentTableList =
                    dbTableMap.computeIfAbsent(dbInstance, k -> new ArrayList<>());

                // getAllEntities covers the main entity and its sub-entities. Each sub-entity with
                // an alias becomes its own table entry, titled with that entity's display name.
                Collection<EntityType> entityTypes = met.getAllEntities().values();
                for (EntityType entityType : entityTypes) {
                    if (StringUtils.isBlank(entityType.getAlias())) {
                        continue;
                    }
                    CommentInfo commentTable = new CommentInfo(entityType.getAlias(), entityType.getDisplayName().getLocaleValue());
                    // Holds one extension table per table group within this entity type. Fields
                    // sharing a group are collected into the same CommentInfo.
                    Map<String, CommentInfo> extTable = new HashMap<>(2);
                    
                    // The table entry is added before its fields, so it is listed even if none of
                    // its fields has a usable title.
                    commentTableList.add(commentTable);

                    Collection<IDataEntityProperty> allFields = entityType.getFields().values();
                    for (IDataEntityProperty field : allFields) {
                        // A field with a table group lives in a separate table named parent alias
                        // + "_" + group. A parent alias t_x with group "a" gives t_x_a.
                        String extTableGroup = field.getTableGroup();
                        if (StringUtils.isNotBlank(extTableGroup)) {
                            // 扩展属性生成分库扩展表
                            IDataEntityType dt = field.getParent();
                            // Extension fields whose parent is null or has no alias produce no
                            // entry.
                            if (dt != null && StringUtils.isNotBlank(dt.getAlias())) {
                                String extTableName = String.format("%s_%s", dt.getAlias(), extTableGroup);
                                CommentInfo extCommentInfo = extTable.get(extTableGroup);
                                if (extCommentInfo == null) {
                                    extCommentInfo = new CommentInfo(extTableName, entityType.getDisplayName().getLocaleValue());
                                    commentTableList.add(extCommentInfo);
                                    extTable.put(extTableGroup, extCommentInfo);
                                }
                                // Unlike main-table fields, extension fields are added without
                                // checking for a blank alias; a missing display name is skipped.
                                if (field.getDisplayName() != null
                                    && StringUtils.isNotBlank(field.getDisplayName().getLocaleValue())) {
                                    extCommentInfo.addField(field.getAlias(), field.getDisplayName().getLocaleValue());
                                }
                            }
                        } else {
                            // A main-table field needs a non-blank alias and a non-blank localized
                            // display name; otherwise it gets no comment.
                            if (StringUtils.isNotBlank(field.getAlias())
                                && StringUtils.isNotBlank(field.getDisplayName())
                                && StringUtils.isNotBlank(field.getDisplayName().getLocaleValue())) {
                                commentTable.addField(field.getAlias(), field.getDisplayName().getLocaleValue());
                            }
                        }
                    }
                }
            }
        }
        // Only the grouped titles are returned; the parsed entity types are not needed after this
        // point.
        dbRouteEntityMap.clear();
        return dbTableMap;
    }

    private void exportFile(String fileNamePrefix, String content) {
        // The instance name plus a yyyyMMddHHmmss timestamp makes up the file name. The content is
        // turned into bytes with the platform default charset.
        String fileName = String.format("%s_%s.sql", fileNamePrefix,
            new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        try (InputStream ins = new ByteArrayInputStream(content.getBytes())) {
            // The script is stored in the common temp-file cache, and the returned URL is
            // registered as a download for the command result.
            String url =
                CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, ins, 5000);
            addDownLoadUrls(url);
        } catch (Exception e) {
            // Any failure while storing the file surfaces as a downloadFailed KDException carrying
            // the cause's message.
            throw new KDException(e, BosErrorCode.downloadFailed,
                new Object[] {String.format("GenCommentSqlCommand error:%s.", e.getMessage())});
        }
    }

    /**
     * One target table's column titles. fieldNames and fieldComments are parallel lists, and index
     * j of each refers to the same column.
     */
    static class CommentInfo {
        String tableName;
        String tableComment;
        List<String> fieldNames = new ArrayList<>(10);
        List<String> fieldComments = new ArrayList<>(10);

        public String getTableName() {
            return tableName;
        }

        public String getTableComment() {
            return tableComment;
        }

        public List<String> getFieldNames() {
            return fieldNames;
        }

        public List<String> getFieldComments() {
            return fieldComments;
        }

        /**
         * Adding to both lists together keeps them the same length, which the index loops in
         * genDBInstanceColumnSql depend on.
         */
        public void addField(String fieldName, String comment) {
            this.fieldNames.add(fieldName);
            this.fieldComments.add(comment);
        }

        CommentInfo(String tableName, String comment) {
            this.tableName = tableName;
            this.tableComment = comment;
        }
    }
}
