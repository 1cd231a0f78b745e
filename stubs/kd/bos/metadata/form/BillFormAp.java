// Stand-in for the platform's BillFormAp: the root control of a bill form, carrying the form's mobile, list and mobile list designs.
package kd.bos.metadata.form;

public class BillFormAp extends ContainerAp<BillFormAp> {
    private static final long serialVersionUID = 1L;
    private FormMetadata mobMeta;
    private FormMetadata listMeta;
    private FormMetadata mobListMeta;

    public FormMetadata getMobMeta() {
        return mobMeta;
    }

    public void setMobMeta(FormMetadata mobMeta) {
        this.mobMeta = mobMeta;
    }

    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }

    public FormMetadata getMobListMeta() {
        return mobListMeta;
    }
}
