// Stand-in for the platform's MCApi.
package kd.bos.logorm.datasource.dc;

public class MCApi {
}
