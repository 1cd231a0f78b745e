package kd.bos.form.plugin.debug.Impl;

public class ManagePlugInDebug {
}
