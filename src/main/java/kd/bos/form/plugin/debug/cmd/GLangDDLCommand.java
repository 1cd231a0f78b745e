/*
 * Implements a debug command that builds a SQL script for adding general-language columns to
 * basedata tables and filling them with Chinese values from their multi-language tables. The
 * constructor parses the options into the instance fields. exec then reads entity metadata rows,
 * deserializes them and groups them by DB route key. It collects multi-language text fields per
 * physical table, reads each table's existing columns from KSQL_USERCOLUMNS in batches, and emits
 * an ALTER TABLE (or a note when the column already exists) followed by an UPDATE for each field.
 * The row and field windows, the table or app filter and the ksql/mysql dialect all come from the
 * parsed fields, which every step shares.
 */
package kd.bos.form.plugin.debug.cmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jetbrains.annotations.NotNull;

/**
 * start and end bound a running count of emitted fields, while dbStart and dbEnd bound the
 * metadata row number; in both pairs an end of 0 turns the window off. sqlType stays ksql unless
 * parsing picks mysql.
 */
class GLangDDLCommand extends DebugCommand {

	//流解析的命令
	private static String[] cmdtoken = {"t", "a","all","ot","oa","oall"};

	//启动索引号
	private int start = 0;
	//结束索引号
	private int end = 0;
    //起始DB数据库索引号
	private int dbStart = 0;
	//结束DB数据库索引号
	private int dbEnd = 0;
	//指定表
	private String specifiedTable = "";
	//指定元数据所属应用appid
	private String appid = "";
	
	//生成sql类型
	private String sqlType = "ksql";

	private final static Log log = LogFactory.getLog(MulLangSqlCommand.class);
	
	/**
	 * 命令处理
	 */
	public GLangDDLCommand(DebugCommandContext ctx , String[] cmdStrings){
		// Parsing runs inside the constructor, so a malformed command throws KDException before
		// exec is ever called.
		super(ctx);
		//初始化命令参数
		initCmd(cmdStrings);
	}
	
	@Override
	public String exec() {

    	// A lone ? option returns the usage text as a JSON array of strings instead of generating
    	// SQL.
    	if("?".equals(this.getCmdParam())) {
    		List<String> list = new ArrayList<String>(16);
    		list.add("glangddl -t table | -a appid | -all from to | -ot table | -oa appid | oall from to");
    		list.add("-t    Generates a general-language DDL for the specified table. e.g. glangddl -t t_bos_user mysql ");
    		list.add("-a    Generates a general-language DDL for all tables specified appid. e.g. glangddl -a sys ");
    		list.add("-all   Generates a general-language DDL for all tables. e.g. glangddl -all db:1 db:1000 ");
    		list.add("o    Open(enable) general-language. e.g. glangddl -oall 1 1000 ");
    		return SerializationUtils.toJsonString(list);
    	}
 	   return genGLangDDLSql();
	}
	
	@Override
    @SuppressWarnings("unchecked")
	protected void initCmd(String[] cmdStrings){
		// checkCmd reads getCmdParam and getParameter, so it runs after the base initialization.
		super.initCmd(cmdStrings);
		checkCmd(cmdStrings);
	}	
	
	
	/**
	 * 命令检查
	 */
	@SuppressWarnings("unchecked")
	private void checkCmd(String[] cmdStrings){
		// The help request needs no parameters, so validation stops here.
		if( getCmdParam().equals("?")){
			return;
		}
		
		// Fewer than three raw tokens are rejected before the parameters are looked at.
		if(cmdStrings.length<3){
			throw new KDException(BosErrorCode.bOS, new Object[] {"debug command error."});
		}
		String[] parameter = getParameter();
		if(parameter.length<1)
			throw new KDException(BosErrorCode.bOS, new Object[] {"debug command parameter error. e.g.'glangddl -t t_bos_user mysql'"});
		String par1 = parameter[0];	
		if( getCmdParam().equals("all")||getCmdParam().equals("oall")) {
			if(parameter.length<2)
				throw new KDException(BosErrorCode.bOS, new Object[] {"debug command parameter error. e.g.'glangddl -all 1 1000'"});
			
			String par2 = parameter[1];	
			// With a db: prefix the pair sets the metadata row window instead of the field window.
			// Both values have their first three characters cut, so 'db:1 db:1000' gives dbStart 1
			// and dbEnd 1000. A non-numeric value throws NumberFormatException.
			if(par1.startsWith("db:")) {
				this.dbStart = Integer.parseInt(par1.substring(3));
				this.dbEnd =Integer.parseInt(par2.substring(3));
			}
			else {
				// Plain numbers set the field window, e.g. '1 1000' gives start 1 and end 1000.
				this.start = Integer.parseInt(parameter[0]);
				this.end = Integer.parseInt(parameter[1]);
			}
			// For all and oall, any third parameter switches to mysql, whatever its text.
			if(parameter.length>2)
				this.sqlType = "mysql";
		}
		else if(getCmdParam().equals("t")||getCmdParam().equals("ot")) {
			this.specifiedTable = par1;
			if(parameter.length>1) {
				String par2 = parameter[1];
				// Only the word mysql, in any case, selects mysql; any other second parameter
				// keeps ksql.
				this.sqlType = "mysql".equalsIgnoreCase(par2)?"mysql":"ksql";			
			}
		}
		else if(getCmdParam().equals("a")||getCmdParam().equals("oa")) {
			this.appid = par1;
			if(parameter.length>1) {
				String par2 = parameter[1];
				this.sqlType = "mysql".equalsIgnoreCase(par2)?"mysql":"ksql";
			}
		}
		
	}	
	
	/**
	 * 生成多语数据库表字段DDL语句
	 */
    private String genGLangDDLSql() {
		String[] parameter = getParameter();
		 // Without parameters nothing is generated, and a message is returned as the result.
		 if(parameter == null || parameter.length ==0) {
			 return "parameter is null";
		 }
		// Bound to the single ? placeholder of the app-filtered query.
		Object[] appIds = {appid};
		
		Map<String, List<MainEntityType>> dbRouteEntityMap = new HashMap<String, List<MainEntityType>>(20);
		if(StringUtils.isNotBlank(this.appid)) {
			// Only rows with ftype 11 are read, limited to forms whose business app number equals
			// appid. Ordering by fnumber gives the row window of getMetHandle a fixed order.
			String sql = "select a.fnumber, a.fdata from t_meta_entity a where a.ftype = 11 and exists (select 1 from t_meta_formdesign b inner join t_meta_bizapp c on b.fbizappid = c.fid where b.fid = a.fid and c.fnumber = ?) order by fnumber";
			DB.query(DBRoute.meta, sql, appIds, getMetHandle(dbRouteEntityMap));
		}
		else {
			String sql = "select fnumber, fdata from t_meta_entity where ftype = 11 order by fnumber";
			DB.query(DBRoute.meta, sql, getMetHandle(dbRouteEntityMap));
		}
        
        boolean openGL= false;
        String cmdParam = getCmdParam();
    	// Any command starting with o (ot, oa, oall) restricts the collected fields to those
    	// flagged as general-language.
    	if(cmdParam.startsWith("o")) {
    		openGL = true;
    	}

        //<dbkey,<tablename, fieldList> >
        Map<String, Object> dbTableMap = new HashMap<String, Object>(20);
        boolean fillSpecifiedTable = false;
        // When a table is given, only the first basedata entity whose alias matches it, ignoring
        // case, is collected, and both loops stop right after. Without a table, every basedata
        // entity of every route is collected; non-basedata entities are always skipped.
        for (Map.Entry<String, List<MainEntityType>> entry : dbRouteEntityMap.entrySet()) {
        	if(fillSpecifiedTable) {
        		break;
        	}
        	for(MainEntityType met : entry.getValue()) {
        		//只生成基础资料的别名
        		if(!(met instanceof BasedataEntityType))
        			continue;
        		if(StringUtils.isNotBlank(specifiedTable)) {
        			if(specifiedTable.equalsIgnoreCase(met.getAlias())) {
        				String routeKey = entry.getKey();
        				this.fillTableMuliLangField(openGL, routeKey, met, dbTableMap);
        				fillSpecifiedTable = true;
        				break;
        			}
        			else {
        				continue;
        			}
        		}
    			String routeKey = entry.getKey();
    			this.fillTableMuliLangField(openGL, routeKey, met, dbTableMap);
        	}
        }
        // The entities are no longer needed once their fields are in dbTableMap.
        dbRouteEntityMap.clear();
        // i counts fields across all routes and tables, so the start/end window is global rather
        // than per database.
        int i=1;
        StringBuilder sb= new StringBuilder(100);
        for (Map.Entry<String, Object> entry : dbTableMap.entrySet()) {
        	String dbkey = entry.getKey();
        	//<tablename, fieldList>
        	Map<String, Object> tableFieldMap= (Map<String, Object>)entry.getValue();
        	//构造指定数据库的表及其字段信息
        	//Map<String, List<String>> = <表名,字段名集合>
            Map<String, List<String>> dbTableColumnMap = new HashMap<String, List<String>>(16);
            StringBuilder tabNameSB = new StringBuilder(100);
            int idx = 0;
        	for(String tableName : tableFieldMap.keySet()) {
        		// Table names are spliced into the IN list as quoted literals, and any name that
        		// is not a Java identifier aborts the whole command.
        		if(!StringUtils.isJavaIdentifier(tableName)) {
    				throw new KDException(BosErrorCode.variableNotValid,
    						new Object[] { tableName, "table name error." });
        		}
				tabNameSB.append("'").append(tableName).append("',");
				idx++;
				// Column lookups go out in batches of 500 names, with the trailing comma removed
				// before each query; e.g. 1,200 tables on one route give queries of 500, 500 and
				// 200. A failed batch is written into the script as a ---- comment line, and
				// generation carries on.
				if(idx==500) {
					tabNameSB.deleteCharAt(tabNameSB.length()-1);
	        		try {
	    				this.fillTableColumnMap(dbkey, tabNameSB.toString(), dbTableColumnMap);
	            	}catch(Exception e) {
	            		sb.append("---- Read a field error that already exists in the table. dbkey:").append(dbkey).append(",error:").append(e.getMessage());
	            		sb.append(System.lineSeparator());
	            	}
	        		idx = 0;
	        		tabNameSB.delete(0, tabNameSB.length());
				}
			}
			// Sends the last partial batch, if any names are left over.
			if (idx>0) {
				tabNameSB.deleteCharAt(tabNameSB.length() - 1);
				try {
					this.fillTableColumnMap(dbkey, tabNameSB.toString(), dbTableColumnMap);
				} catch (Exception e) {
					sb.append("---- Read a field error that already exists in the table. dbkey:").append(dbkey)
							.append(",error:").append(e.getMessage());
					sb.append(System.lineSeparator());
				}
        		tabNameSB.delete(0, tabNameSB.length());
			}
        	// Writes a route header once the counter is past start, but only when a field window
        	// is set.
        	if(i>start&&end!=0){
        		sb.append("---- use DBKey = ").append(dbkey).append(" table count:").append(tableFieldMap.size());
        		sb.append(System.lineSeparator());
        	}
        	
        	
        	for(Map.Entry<String, Object> tableField : tableFieldMap.entrySet()) {
        		String tableName = tableField.getKey();
        		if(StringUtils.isBlank(tableName))
        			continue;
            	List<MuliLangTextProp> fields = (List<MuliLangTextProp>)tableField.getValue();
            	for(MuliLangTextProp field : fields) {
            		if(StringUtils.isBlank(field.getAlias()))
            			continue;
                	// Fields before start are counted but skipped, and once i passes end the rest
                	// of this table's fields are skipped. E.g. start 3 and end 4 emit only the
                	// third and fourth counted fields.
                	if(i>end && end!=0) {
                		break;
                	}
                	if(end!=0&&i<start) {
                		i++;
                		continue;
                	}
                	boolean fieldExists = false;
                	List<String> columns = dbTableColumnMap.get(tableName);
                	// A table with no rows in KSQL_USERCOLUMNS, or whose name differs from the
                	// returned name as an exact map key, produces no statements for any field.
                	if(columns == null){
                		continue;
                	}
                	for(String column : columns) {
                		if(column.equalsIgnoreCase(field.getAlias())) {
                			fieldExists = true;
                			break;
                		}
                	}
                	// An existing column gets only a comment line; the UPDATE below is still
                	// written.
                	if(fieldExists) {
                			sb.append("-- table '").append(tableName).append("' not exists. Or field '").append(field.getAlias()).append("' of table '").append(tableName).append("' already exists.");
                	}
                	else {
                		// Column width comes from the field's max length, with 50 used when it is
                		// zero or negative.
                		int length = field.getMaxLenth();
	                	if(length<=0)
	                		length =50;
	            		sb.append("ALTER TABLE ").append(tableName).append(" ADD (");
	            		sb.append(field.getAlias());
	            		sb.append(" NVARCHAR(").append(length).append(") DEFAULT ' ' NOT NULL );");
                	}
            		sb.append(System.lineSeparator());
					// The UPDATE joins the table to the parent's multi-language table on the
					// parent's primary-key column and copies the Chinese locale value.
					String eName = field.getParent().getAlias();
					String mainPKName = field.getParent().getPrimaryKey().getAlias();
					String mulTableName = ((DynamicObjectType)field.getParent()).getLocaleProperty().getDynamicCollectionItemPropertyType().getAlias();
					// When the window starts at this field, a route header is written after its
					// ALTER line.
					if (i == start) {
						sb.append("---- use DBKey = ").append(dbkey).append(" table count:").append(tableFieldMap.size());
						sb.append(System.lineSeparator());
					}
					// mysql uses a join update and fills only rows whose column is null or a
					// single space. ksql uses a correlated subquery, limited by exists to rows
					// that have a Chinese row.
					if("mysql".equals(this.sqlType)){
						sb.append("update ").append(tableName).append(" A inner join ").append(mulTableName).append(" B on A.").append(mainPKName).append("=B.").append(mainPKName);
						sb.append(" and B.FLOCALEID = 'zh_CN' set A.").append(field.getAlias()).append(" = B.").append(field.getAlias()).append(" where A.").append(field.getAlias()).append(" is null OR ").append("A.").append(field.getAlias()).append(" = ' ';");
					}
					else {
				        sb.append("update ").append(tableName).append(" a set ");
						sb.append(field.getAlias());
						sb.append(" = (select ");
						sb.append(field.getAlias()).append(" from ").append(mulTableName).append(" where ");
						sb.append(mainPKName).append("= a.").append(mainPKName).append(" and flocaleid = 'zh-CN') where exists ");
						sb.append("(select 1 from ").append(mulTableName).append(" where ").append(mainPKName).append(" = a.").append(mainPKName);
						sb.append(" and flocaleid = 'zh-CN');");
					} 
					sb.append(System.lineSeparator());
					i++;
            	}
			
        	}
        	

        }
		String str = sb.toString();
		sb.setLength(0);
    	return str;
    }
    /**
     * Adds an entity's multi-language text fields to the per-route map, keyed by the alias of each
     * field's parent, and creates the route and table entries on first use. Fields are
     * de-duplicated by alias, with two blank aliases counting as the same field.
     */
    private void fillTableMuliLangField(boolean openGL, String routeKey, MainEntityType met,  Map<String, Object> dbTableMap) {
    	
    	Map<String, Object> tableFieldMap = null;
        tableFieldMap = (Map<String, Object>)dbTableMap.get(routeKey);
        if (tableFieldMap == null) {
        	tableFieldMap = new HashMap<String, Object>();
        	dbTableMap.put(routeKey, tableFieldMap);
        }

        Collection<IDataEntityProperty> allFields = met.getAllFields().values();
    
        for (IDataEntityProperty field : allFields) {
            if (field instanceof MuliLangTextProp) {
                boolean isGl = ((MuliLangTextProp)field).isGL();
            	// For the o variants, fields not flagged as general-language are left out.
            	if(openGL && !isGl)
            		continue;	
                    String fieldName = field.getName();
                    String tableName = field.getParent().getAlias();
                    if (StringUtils.isBlank(tableName))
                        continue;
                    List<MuliLangTextProp> fields = (List<MuliLangTextProp>)tableFieldMap.get(tableName);
                    if (fields == null) {
                        fields = new ArrayList<MuliLangTextProp>();
                        tableFieldMap.put(tableName, fields);
                    }
                    boolean isExist = false;
                    for (MuliLangTextProp mulProp : fields) {
                    	//alias相同或者都为空时为相同字段名
                        if (StringUtils.isBlank(mulProp.getAlias()) ? StringUtils.isBlank(field.getAlias()) : mulProp.getAlias().equals(field.getAlias())) {
                        	isExist= true;
                        }
                    }

                    if (!isExist) {
                        fields.add((MuliLangTextProp)field);
                    }
                
            }
        }
    }
    
    /**
     * 填充指定表中的字段集
     */
    private void fillTableColumnMap(final String dbkey, final String tables, 
    		final Map<String, List<String>> dbTableColumnMap) {
  	  	  // tables is an already quoted, comma-separated list; each result row adds a column name
  	  	  // to the list of its table.
  	  	  String columnExistsSql = "SELECT KSQL_COL_TABNAME, KSQL_COL_NAME FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME in ("+tables+")";
            DB.query(DBRoute.of(dbkey), columnExistsSql, rs ->{
            while (rs.next()) {
                String tn = rs.getString(1);
                String cn = rs.getString(2);
                final List<String> cols = dbTableColumnMap.computeIfAbsent(tn, k -> new ArrayList<String>());
                cols.add(cn);
            }
            return null;
            });
    }	
      
    @NotNull
	private ResultSetHandler<String> getMetHandle(final Map<String, List<MainEntityType>> dbRouteEntityMap) {
		// Reads metadata rows and applies the dbStart/dbEnd window to the 1-based row number; e.g.
		// dbStart 3 and dbEnd 5 deserialize only rows 3 to 5. With dbEnd 0, every row is used.
		return rs -> {

		    int i = 0;
		    while (rs.next()) {
		    	i++;
		    	if(i>dbEnd && dbEnd!=0) {
		    		break;
		    	}
		    	if(dbEnd!=0&&i<dbStart) {
		    		continue;
		    	}
		    	try {
		            MainEntityType dt = (MainEntityType)EntityItemTypes.fromJsonString(rs.getString(2));
		            String dbRoute = dt.getDBRouteKey();
		            List<MainEntityType> list = dbRouteEntityMap.computeIfAbsent(dbRoute, k -> new ArrayList<MainEntityType>());
		            list.add(dt);
	            
		    	}catch (Exception e) {
	        		// A row that fails to deserialize is logged with its form number and skipped,
	        		// so one bad entity does not stop the scan.
	        		log.error("EntityItemTypes.fromJsonString error. formnumber:"+rs.getString(1), e);
		    	}

		    }
		    return null;
        };
	}	
 
    
    
}
