// Stand-in for the platform's UploadListener: told of files uploaded into a control.
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent e) {
    }
}
