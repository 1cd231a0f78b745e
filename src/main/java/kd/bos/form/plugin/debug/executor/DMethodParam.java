package kd.bos.form.plugin.debug.executor;

public class DMethodParam {
}
