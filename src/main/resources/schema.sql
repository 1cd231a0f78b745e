-- The tables (and only the columns) that the given SQL of the slice reads and writes, for the stand-in's H2 database.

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
