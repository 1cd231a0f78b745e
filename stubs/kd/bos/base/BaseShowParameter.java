// Stand-in for the platform's BaseShowParameter.
package kd.bos.base;

public class BaseShowParameter {
}
