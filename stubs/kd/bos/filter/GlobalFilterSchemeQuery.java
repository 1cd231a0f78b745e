// Stand-in for the platform's GlobalFilterSchemeQuery.
package kd.bos.filter;

public class GlobalFilterSchemeQuery {
}
