// Stand-in for the platform's OperationServiceImpl.
package kd.bos.service.operation;

public class OperationServiceImpl {
}
