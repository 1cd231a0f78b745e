package kd.bos.form.plugin.debug.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command of the debug console, typed as "name -option arg1 arg2 ..." (or "name ?" for its help): the option without
 * its dash is the command parameter, the words after it are the parameters. A command returns its output as text and
 * may also offer files to download.
 */
public abstract class DebugCommand {
    private final DebugCommandContext ctx;
    private String cmdParam = "";
    private String[] parameter = new String[0];
    private String outType = "text";
    private final List<String> downLoadUrls = new ArrayList<>();

    protected DebugCommand(DebugCommandContext ctx) {
        this.ctx = ctx;
    }

    public abstract String exec();

    /** Reads the typed words: the command name, then its option ("-t" or "?"), then the parameters. */
    protected void initCmd(String[] cmdStrings) {
        // With the name alone, the option stays "" and the parameters stay empty. "cmd -t a b"
        // gives option "t" and parameters [a, b]; a word without a dash is taken as the option
        // too.
        if (cmdStrings.length > 1) {
            cmdParam = cmdStrings[1].startsWith("-") ? cmdStrings[1].substring(1) : cmdStrings[1];
            parameter = Arrays.copyOfRange(cmdStrings, 2, cmdStrings.length);
        }
    }

    public String getCmdParam() {
        return cmdParam;
    }

    public String[] getParameter() {
        return parameter;
    }

    public String getOutType() {
        return outType;
    }

    protected void setOutType(String outType) {
        this.outType = outType;
    }

    public List<String> getDownLoadUrls() {
        return downLoadUrls;
    }

    protected void addDownLoadUrls(String url) {
        downLoadUrls.add(url);
    }
}
