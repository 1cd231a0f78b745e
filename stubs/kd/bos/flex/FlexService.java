// Stand-in for the platform's FlexService.
package kd.bos.flex;

public class FlexService {
}
