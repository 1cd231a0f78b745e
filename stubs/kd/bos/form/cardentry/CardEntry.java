// Stand-in for the platform's CardEntry.
package kd.bos.form.cardentry;

public class CardEntry {
}
