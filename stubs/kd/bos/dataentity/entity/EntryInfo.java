// Stand-in for the platform's EntryInfo.
package kd.bos.dataentity.entity;

public class EntryInfo {
}
