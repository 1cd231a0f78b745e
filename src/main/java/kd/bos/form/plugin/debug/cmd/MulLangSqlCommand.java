package kd.bos.form.plugin.debug.cmd;

/**
 * The multi-language SQL command of the debug console. The general-language DDL and column comment commands log under
 * its name.
 */
public class MulLangSqlCommand {
}
