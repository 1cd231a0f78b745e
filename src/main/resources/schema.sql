-- The tables (and only the columns) that the given SQL of the slice reads and writes, for the stand-in's H2 database.

-- FormMetaUtil and LightLayoutListPlugin (light layouts): the design rows of forms, their names, apps, clouds and runtime forms.
CREATE TABLE t_meta_formdesign (fid VARCHAR(64), fnumber VARCHAR(100), fmasterid VARCHAR(64), fisv VARCHAR(50), finheritpath VARCHAR(500),
    fparentid VARCHAR(64), ftype VARCHAR(10), fentityid VARCHAR(64), fmodeltype VARCHAR(50), fbizappid VARCHAR(64));
CREATE TABLE t_meta_formdesign_l (fid VARCHAR(64), flocaleid VARCHAR(20), fname VARCHAR(200));
CREATE TABLE t_meta_bizapp (fid VARCHAR(64), fmasterid VARCHAR(64), ftype VARCHAR(10), fbizcloudid VARCHAR(64), fdeploystatus VARCHAR(10), fvisible VARCHAR(10));
CREATE TABLE t_meta_bizcloud (fid VARCHAR(64));
CREATE TABLE t_meta_form (fnumber VARCHAR(100));
-- DatalockListPlugin (getAbnormalDataLock) reads the lock table; the DataMutex stand-in writes it.
CREATE TABLE t_mutex_datalock (
    fid BIGINT PRIMARY KEY,
    fentitykey VARCHAR(100),
    foperationkey VARCHAR(100),
    fobjectid VARCHAR(100),
    fgroupid VARCHAR(100)
);
-- AduitLogListPlugin (entities of an app or a cloud for the tree filter); also t_meta_bizapp and t_meta_bizcloud above.
CREATE TABLE t_meta_mainentityinfo (fid VARCHAR(64), fbizappid VARCHAR(64), fmodeltype VARCHAR(50));

-- IsvImportPlugin (existIsv, delIsv) reads and empties the ISV table; the ISV service stand-ins read and keep the identifier there.
CREATE TABLE T_BAS_ISV (
    FISVID VARCHAR(50)
);

-- IsvImportPlugin (delIsv) removes the ISV registration's user configuration.
CREATE TABLE T_BAS_USERCONFIG (
    FKEY VARCHAR(100)
);

-- Cooperation (getGroupId) reads the chat group of a bill.
CREATE TABLE T_BAS_BILLYZJGROUP (FFORMID VARCHAR(100), FPKID VARCHAR(100), FGROUPID VARCHAR(100));
-- ManagePlugin, GLangDDLCommand and GenCommentSqlCommand read the entity metadata (fdata: the entity as JSON) and the
-- design and runtime tables (with t_meta_formdesign above) that join an entity to its app and cloud.
CREATE TABLE t_meta_entity (
    fid VARCHAR(36),
    fnumber VARCHAR(100),
    ftype INT,
    fdata CLOB
);

ALTER TABLE t_meta_bizapp ADD COLUMN fnumber VARCHAR(100);

CREATE TABLE t_meta_entitydesign (
    fid VARCHAR(36),
    fbizappid VARCHAR(36),
    fnumber VARCHAR(100)
);

CREATE TABLE t_meta_appruntime (
    fid VARCHAR(36),
    fappid VARCHAR(36),
    fcloudid VARCHAR(36)
);

-- GLangDDLCommand reads the columns of the user's tables through the platform's catalogue view.
CREATE VIEW KSQL_USERCOLUMNS AS
    SELECT LOWER(TABLE_NAME) KSQL_COL_TABNAME, LOWER(COLUMN_NAME) KSQL_COL_NAME FROM INFORMATION_SCHEMA.COLUMNS;
-- TreeListBizApps (checkDeleteResource): the apps whose runtime menus open a form.
CREATE TABLE T_META_MENURUNTIME (
    FAPPID VARCHAR(64),
    FFORMID VARCHAR(100)
);
