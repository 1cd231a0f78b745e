// Stand-in for the platform's ExchangeRateProp.
package kd.bos.entity.property;

public class ExchangeRateProp {
}
