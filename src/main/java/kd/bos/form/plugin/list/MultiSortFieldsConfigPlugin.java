/*
 * Reuses the list sort-setting form as a lookup dialog. OK returns the setting built by
 * saveSortSetting(null) to the parent and closes; Cancel only closes. The overrides resolve sort
 * fields directly on the main entity type and key the stored setting by the billFormId custom
 * parameter rather than by scheme id.
 */
package kd.bos.form.plugin.list;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class MultiSortFieldsConfigPlugin extends ListSortSettingPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
		this.addClickListeners("btncancel");
		super.registerListener(e);
	}
	
	@Override
	public void click(EventObject evt) {
		String key = ((Control)evt.getSource()).getKey();
        // The key is lowercased with Locale.ENGLISH, so the match ignores case and no
        // locale-specific casing rules apply.
        switch (key.toLowerCase(Locale.ENGLISH)){
        case "btnok" : 
        	this.closeAndreturnData();
        	break;
        case "btncancel" : 
        	this.getView().close();
        	break;
        default:break;        
        }
	}
	
	private void closeAndreturnData() {
		// The data is returned before closing so that the parent receives it.
		this.getView().returnDataToParent(this.saveSortSetting(null));
		this.getView().close();
	}

	@Override
	IDataEntityProperty getDataEntityProperty(MainEntityType dataEntityType, String multiSortField) {
		return dataEntityType.getProperty(multiSortField);
	}

	@Override
	protected boolean isLookup() {
		return true;
	}

	@Override
	protected String getMSFKey(String schemeId) {
		// The schemeId argument is ignored. For example, billFormId "abc" gives "abc_msf".
		return this.getView().getFormShowParameter().getCustomParam("billFormId") + "_msf";
	}
}
