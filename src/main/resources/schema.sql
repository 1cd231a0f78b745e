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
