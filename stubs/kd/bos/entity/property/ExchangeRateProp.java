// Stand-in for the platform's ExchangeRateProp: an exchange rate field (a decimal).
package kd.bos.entity.property;

public class ExchangeRateProp extends DecimalProp {
}
