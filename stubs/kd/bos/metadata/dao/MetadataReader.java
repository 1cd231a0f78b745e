// Stand-in for the platform's MetadataReader: in the stand-in a metadata id is its number (the form id of forms/<id>.json).
package kd.bos.metadata.dao;

import kd.bos.form.FormMetadataCache;

public class MetadataReader {
    /** The id of the metadata with this number, or null when there is none. */
    public String loadIdByNumber(String number, MetaCategory category) {
        return FormMetadataCache.readMeta(number) == null ? null : number;
    }
}
