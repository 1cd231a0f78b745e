package kd.bos.ai.model;

public class AICommandType {
}
