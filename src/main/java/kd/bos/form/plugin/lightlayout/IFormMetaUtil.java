package kd.bos.form.plugin.lightlayout;

import kd.bos.metadata.form.FormMetadata;

/**
 * 获取最后一层 和第一层以前的元数据工具类
 */
interface IFormMetaUtil {
    /**
     * 获取最后一层元数据
     *
     * @param formId 表单号
     * @return 元数据
     */
    FormMetadata getFormMetadata(String formId) ;

    /**
     * 获取基础界面元数据
     *
     * @param formId 表单号
     * @return 元数据
     */
    FormMetadata getLightFormMetadata(String formId);

    /**
     * 是否作为最后一次的插件
     *
     * @param formId 表单号
     * @return boolean
     */
    default boolean isLastExtMetdata(String formId) {
        // Implementations without layered metadata treat every form as the last layer.
        return true;
    }
}
