package kd.bos.ai.model;

public class ResponseModel {
}
