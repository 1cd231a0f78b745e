/*
 * Hides the isshowzero field unless the form was opened with custom parameter sourceType equal to
 * "report".
 */
package kd.bos.form.plugin;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 列表高级设置模板插件
 */
public class GridOptiontplPlugin extends AbstractFormPlugin {

	@Override
	public void initialize() {
		String sourceType = (String) this.getView().getFormShowParameter().getCustomParam("sourceType");
		if (!StringUtils.equals(sourceType, "report")) {
			getView().setVisible(false, new String[] { "isshowzero" });
		}

	}


}
