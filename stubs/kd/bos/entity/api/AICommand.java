// Stand-in for the platform's AICommand.
package kd.bos.entity.api;

public class AICommand {
}
