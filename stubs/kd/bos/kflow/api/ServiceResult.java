// Stand-in for the platform's ServiceResult.
package kd.bos.kflow.api;

public class ServiceResult {
}
