// Stand-in for the platform's ImportLogger: the log lines of an import.
package kd.bos.entity.plugin;

public class ImportLogger {
    public static class ImportLog {
        private final String rowIndex;
        private final String message;

        public ImportLog(String rowIndex, String message) {
            this.rowIndex = rowIndex;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
