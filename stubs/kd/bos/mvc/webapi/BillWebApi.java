// Stand-in for the platform's bill web API: the host's way in for an AI command on a form: each web API plug-in the form's metadata names ("plugins") gets doAICommand, and the result it sets is the answer.
package kd.bos.mvc.webapi;

import java.util.Map;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormMetadataCache;

public class BillWebApi {
    public static ApiResult doAICommand(String formId, Map<String, Object> parameter) {
        AICommandEvent e = new AICommandEvent(new AICommand(parameter));
        for (Plugin p : FormMetadataCache.getFormConfig(formId).getPlugins()) {
            try {
                Object plugin = Class.forName(p.getClassName()).getDeclaredConstructor().newInstance();
                if (plugin instanceof AbstractBillWebApiPlugin) {
                    ((AbstractBillWebApiPlugin) plugin).doAICommand(e);
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return e.getResult();
    }
}
