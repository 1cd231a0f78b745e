package kd.bos.ai.model;

public class UiNameModel {
}
