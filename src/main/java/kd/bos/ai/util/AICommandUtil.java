package kd.bos.ai.util;

public class AICommandUtil {
}
