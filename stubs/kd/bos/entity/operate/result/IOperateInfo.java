// Stand-in for the platform's IOperateInfo: a message of an operation's result, with its level.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {
    String getMessage();

    ErrorLevel getLevel();
}
