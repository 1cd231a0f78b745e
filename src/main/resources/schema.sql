-- The tables (and only the columns) that the given SQL of the slice reads and writes, for the stand-in's H2 database.

-- DatalockListPlugin (getAbnormalDataLock) reads the lock table; the DataMutex stand-in writes it.
CREATE TABLE t_mutex_datalock (
    fid BIGINT PRIMARY KEY,
    fentitykey VARCHAR(100),
    foperationkey VARCHAR(100),
    fobjectid VARCHAR(100),
    fgroupid VARCHAR(100)
);
