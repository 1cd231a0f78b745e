// Stand-in for the platform's ApiResult.
package kd.bos.entity.api;

public class ApiResult {
}
