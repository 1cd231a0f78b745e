// Stand-in for the platform's BosErrorCode: the platform's error codes the files raise; each message is the format of its arguments.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
    public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");
    public static final ErrorCode downloadFailed = new ErrorCode("bos.downloadFailed", "%s");
    public static final ErrorCode deleteFailed = new ErrorCode("bos.deleteFailed", "%s");
    public static final ErrorCode actionClassNotFound = new ErrorCode("bos.actionClassNotFound", "%s");
}
