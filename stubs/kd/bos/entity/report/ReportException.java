// Stand-in for the platform's ReportException: a report's error, with the ways a message is shown.
package kd.bos.entity.report;

public class ReportException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public enum ShowType {
        SHOW_NOTIFICATION_MSG(1), SHOW_MESSAGE(2);

        private final int type;

        ShowType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
